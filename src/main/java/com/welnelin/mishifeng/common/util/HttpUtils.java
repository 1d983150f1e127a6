/*
 * Configures the app's OkHttp/Retrofit stack and supplies the common query parameters and
 * signature attached to API calls. initClient stores the app version in a static field and builds
 * an OkHttpClient whose CommonInterceptor is given an ApiHeaderProvider for a User-Agent header
 * and a per-path parameter map. It then passes the client and base URL to RetrofitService.Builder.
 * getParams gathers device, account and location values and ends by calling signParams, which
 * reads the same static version, so initClient must run before any request is signed. The
 * remaining helpers build method-style request bodies, create service interfaces and start
 * uploads.
 */
package com.welnelin.mishifeng.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.welnelin.android.arch.cookie.OkCookieProvider;
import com.welnelin.android.arch.http.HeaderProvider;
import com.welnelin.android.arch.http.RetrofitService;
import com.welnelin.android.arch.http.interceptor.CommonInterceptor;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DeviceUtil;
import com.welnelin.android.common.utils.DigestUtil;
import com.welnelin.android.common.utils.NetUtil;
import com.welnelin.android.common.utils.Screen;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.helper.UploadHelper;
import com.welnelin.mishifeng.common.model.Account;
import com.welnelin.mishifeng.common.model.City;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class HttpUtils {
    /**
     * Set only by initClient and read by signParams; until initClient runs it is null, and
     * StringBuilder.append then writes the text "null" into the signed string.
     */
    private static String version;

    /**
     * Builds "msf_app_id=<id>&timestamp=<t>[&token=<token>]&version=<v>" plus the secret appended
     * directly, then sends the uppercase MD5 as msf_sign. The server must rebuild the same string,
     * so keep the key order and separators unchanged.
     */
    public static HashMap<String, String> signParams(HashMap<String, String> params) {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder values = new StringBuilder();
        values.append("msf_app_id=").append("YOUR_MSF_APP_ID");
        // Only the timestamp is taken from params, so callers must put it there first; getParams
        // does so before calling this method.
        values.append("&timestamp=").append(params.get("timestamp"));
        // The token comes from AccountUtils rather than params, and the whole "&token=" segment is
        // dropped when it is empty, so a signed-out signature has just three keys before the
        // secret.
        if (!TextUtils.isEmpty(AccountUtils.getToken())) {
            values.append("&token=").append(AccountUtils.getToken());
        }
        values.append("&version=").append(version).append("YOUR_MSF_APP_SECRET");
        String md5 = DigestUtil.md5(values.toString());
        headers.put("msf_app_id", "YOUR_MSF_APP_ID");
        // Both values are returned as a separate map; getParams merges them into its parameter map
        // rather than sending them as HTTP headers.
        headers.put("msf_sign", md5.toUpperCase());
        return headers;
    }

    /**
     * Supplies the header and parameter maps handed to CommonInterceptor; appVersion is fixed at
     * construction from the version given to initClient.
     */
    static class ApiHeaderProvider implements HeaderProvider {
        private String appVersion;

        public ApiHeaderProvider(String version) {
            appVersion = version;
        }

        @Override
        public HashMap<String, String> getHeaders(String path) {
            HashMap<String, String> headers = new HashMap<>();
            // Example: version 3.2.0 on model X1 running Android 13 with density 2.75 gives
            // "MiShiFeng/3.2.0 (X1; Android 13; Scale/2.75)".
            headers.put("User-Agent", String.format("MiShiFeng/%s (%s; Android %s; Scale/%s)",
                    appVersion, Build.MODEL, Build.VERSION.RELEASE, Screen.getInstance().density));
            return headers;
        }

        @Override
        public HashMap<String, String> getParams(String path) {
            HashMap<String, String> params = new HashMap<>();
            params.put("platform", "android");
            params.put("version", appVersion);
            params.put("img_type", "webp");
            // Uses the clock from TimeManager in whole seconds, e.g. 1234567890123 ms becomes
            // 1234567890; this is the value signParams signs.
            long timestamp = TimeManager.getInstance().getServerTime() / 1000L;
            params.put("timestamp", String.valueOf(timestamp));
            try {
                params.put("udid", AccountUtils.getDeviceUdid());
            } catch (Exception e) {
                e.printStackTrace();
                params.put("udid", AccountUtils.getDeviceUdid());
            }
            params.put("device", Build.MODEL);
            params.put("swidth", String.valueOf(Screen.getInstance().screenWidth));
            params.put("sheight", String.valueOf(Screen.getInstance().screenHeight));
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("net", NetUtil.getNetworkType(BaseApplication.getInstance()));
            params.put("channel", ChannelUtils.getChannel());
            // stat_id is sent only while READ_PHONE_STATE is granted; otherwise the key is absent.
            if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                params.put("stat_id", DeviceUtil.getDeviceId(BaseApplication.getInstance()));
            }
            params.put("spm", Tracker.getPageName());
            // user_id and token come from the stored account and are omitted when nobody is signed
            // in.
            Account account = AccountUtils.getAccount();
            if (account != null) {
                params.put("user_id", account.getId());
                params.put("token", account.getToken());
            }
            // getLocatedCity may start a background location refresh when its value is missing or
            // expired, and returns the current value without waiting for it.
            City selectedCity = LocateUtils.getSelectedCity();
            City locatedCity = LocateUtils.getLocatedCity();
            // When both cities share a name, the located one wins so the device's own coordinates
            // are sent; when no city was ever selected, the located city is the fallback.
            if (locatedCity != null && selectedCity != null
                    && locatedCity.getName() != null && locatedCity.getName().equals(selectedCity.getName())) {
                selectedCity = locatedCity;
            }
            if (selectedCity == null) {
                selectedCity = locatedCity;
            }
            if (selectedCity != null) {
                // A zone id of zero or below is replaced by the city id on the City object itself,
                // so later readers of that object see the change; e.g. zoneId 0 and id 310 send
                // zone_id 310.
                if (selectedCity.getZoneId() <= 0) {
                    selectedCity.setZoneId(selectedCity.getId());
                }
                params.put("lng", String.valueOf(selectedCity.getLongitude()));
                params.put("lat", String.valueOf(selectedCity.getLatitude()));
                params.put("zone_id", String.valueOf(selectedCity.getZoneId()));
            }
            params.put("requestId", UUID.randomUUID().toString());
            // Must run last: it reads the timestamp put above, and its msf_app_id and msf_sign
            // entries are merged into the same map.
            HashMap<String, String> headers = signParams(params);
            params.putAll(headers);
            return params;
        }
    }

    /**
     * Builds a TLS SSLContext from the platform default X509TrustManager (a null KeyStore selects
     * the system trust store) and installs it on the builder; a key store failure or a missing
     * X509 manager is raised as KeyManagementException.
     */
    private static void trustAllCertificates(OkHttpClient.Builder builder)
            throws KeyManagementException, NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            tmf.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        X509TrustManager tm = null;
        // The factory may return several managers; the first X509 one is kept because OkHttp's
        // sslSocketFactory needs the X509TrustManager together with the socket factory.
        for (TrustManager manager : tmf.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                tm = (X509TrustManager) manager;
                break;
            }
        }
        if (tm == null) {
            throw new KeyManagementException("No X509TrustManager available");
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{tm}, null);
        builder.sslSocketFactory(sslContext.getSocketFactory(), tm);
    }

    /**
     * Call once before createService or any request: it stores version for signParams, initializes
     * the cookie store with the application context, and hands the finished client to
     * RetrofitService.
     */
    public static void initClient(String baseUrl, String version, boolean trustAllCert) {
        HttpUtils.version = version;
        Context context = BaseApplication.getInstance().getApplicationContext();
        OkCookieProvider.init(context, null);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new CommonInterceptor(new ApiHeaderProvider(version)))
                .cookieJar(OkCookieProvider.getCookieJar());

        // Errors from the SSL setup are only printed, leaving the builder's default TLS settings
        // in place.
        if (trustAllCert) {
            try {
                trustAllCertificates(builder);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // Every URI gets Proxy.NO_PROXY, so system or user proxy settings are ignored and
            // connections go direct; connectFailed does nothing because there is no other proxy to
            // try.
            builder.proxySelector(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
        }

        RetrofitService.Builder apiBuilder = new RetrofitService.Builder();
        apiBuilder.baseUrl(baseUrl);
        apiBuilder.httpClient(builder.build());
        apiBuilder.build();
    }

    /**
     * Builds a body for method-dispatched APIs; unlike getParams, the timestamp is the device
     * clock in seconds, version comes from AppConst.versionName, and bizContent is stored as the
     * JSONObject itself.
     */
    public static HashMap<String, Object> buildParams(String method, JSONObject bizContent) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("method", method);
        params.put("version", AppConst.versionName);
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params.put("platform", "android");
        params.put("biz_content", bizContent);
        return params;
    }

    public static <T> T createService(Class<T> service) {
        return RetrofitService.create(service);
    }

    /**
     * A new UploadHelper is created for each upload, so uploads share no helper state here; the
     * outcome arrives through the listener.
     */
    public static void uploadFile(String url, File file, int type, UploadHelper.OnFileUploadedListener listener) {
        UploadHelper helper = new UploadHelper();
        helper.upload(url, file, type, listener);
    }
}
