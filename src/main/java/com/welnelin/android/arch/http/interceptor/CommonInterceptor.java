/*
 * Rewrites every outgoing OkHttp request before passing it down the chain. Headers and extra
 * parameters come from the injected HeaderProvider, keyed by the full original URL string, and the
 * URL is rebuilt from scheme, host and port plus the path. For POST the extra parameters are
 * merged into form bodies or put ahead of the parts of multipart bodies, and the original query is
 * kept. For every other method they are merged with the original query parameters and written back
 * as the query. The scheme is then replaced by RetrofitService.scheme, and in debug mode the final
 * method, URL and form body are logged.
 */
package com.welnelin.android.arch.http.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.welnelin.android.arch.http.HeaderProvider;
import com.welnelin.android.arch.http.RetrofitService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonInterceptor implements Interceptor {
    private static final String logTag = "CommonInterceptor";
    /**
     * Source of per-request headers and parameters; it is asked once for each on every intercepted
     * request.
     */
    private final HeaderProvider headerProvider;

    public CommonInterceptor(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }

    /**
     * Joins the decoded path segments with '/' and no leading slash, e.g. [api, v1, user] gives
     * api/v1/user; a null or empty list yields null.
     */
    private String joinPathSegments(List<String> pathSegments) {
        if (pathSegments == null || pathSegments.isEmpty()) {
            return null;
        }

        StringBuilder path = new StringBuilder();
        int size = pathSegments.size();
        for (int i = 0; i < size; i++) {
            if (i > 0 && i <= size - 1) {
                path.append('/');
            }
            path.append(pathSegments.get(i));
        }

        return path.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        Request.Builder builder = originRequest.newBuilder();
        final HttpUrl originHttpUrl = originRequest.url();
        // The builder below copies only scheme, host and port plus the path; the query is added
        // back per method, and the fragment and user info of the original URL are not carried
        // over.
        final String originHttpUrlStr = originRequest.url().toString();

        // 重新构建新的HttpUrl
        HttpUrl.Builder httpUrlBuilder = new HttpUrl.Builder()
                .scheme(originHttpUrl.scheme())
                .host(originHttpUrl.host())
                .port(originHttpUrl.port())
                .addPathSegments(joinPathSegments(originHttpUrl.pathSegments()));

        // Merged parameters: a later put overrides an earlier one for the same key, and iteration
        // order is unspecified.
        Map<String, String> params = new HashMap<>();

        // 添加Header
        HashMap<String, String> headers = headerProvider.getHeaders(originHttpUrlStr);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                try {
                    // Null keys or values are skipped; a header that addHeader rejects, such as
                    // one with invalid characters, is logged and only that header is dropped.
                    if (e.getKey() == null || e.getValue() == null) {
                        continue;
                    }
                    // User-Agent replaces whatever the original request carried, while other
                    // headers are appended, so a header the original already has ends up with both
                    // values.
                    if ("User-Agent".equals(e.getKey())) {
                        builder.removeHeader("User-Agent")
                                .addHeader("User-Agent", e.getValue());
                        continue;
                    }

                    builder.addHeader(e.getKey(), e.getValue());
                } catch (Throwable ex) {
                    Log.e(logTag, ex.getMessage() + "", ex);
                }
            }
            headers.remove("User-Agent");
        }

        // Created only for form bodies and filled only when RetrofitService.debug is set; it feeds
        // the body log line at the end.
        StringBuilder builderText = null;
        HashMap<String, String> fields = headerProvider.getParams(originHttpUrlStr);

        if ("POST".equals(originRequest.method())) {
            // For POST the original encoded query is copied unchanged, since extra parameters go
            // into the body instead.
            httpUrlBuilder.encodedQuery(originHttpUrl.encodedQuery());
            RequestBody rBody = originRequest.body();
            if (rBody instanceof FormBody) {
                builderText = new StringBuilder();

                if (fields != null && !fields.isEmpty()) {
                    for (Map.Entry<String, String> e : fields.entrySet()) {
                        try {
                            String k = e.getKey(), v = e.getValue();
                            if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                                continue;
                            }
                            params.put(k, v);
                        } catch (Throwable ex) {
                            Log.e(logTag, ex.getMessage() + "", ex);
                        }
                    }
                }

                // Form fields are put after the provider values, so a field sent in the body wins
                // over a provider value with the same name; pairs with an empty key or value from
                // either source are dropped.
                FormBody formBody = (FormBody) originRequest.body();
                if (formBody != null && formBody.size() > 0) {
                    int bodySize = formBody.size();
                    for (int i = 0; i < bodySize; i++) {
                        try {
                            String k = formBody.name(i), v = formBody.value(i);
                            if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                                continue;
                            }
                            params.put(k, v);
                        } catch (Throwable ex) {
                            Log.e(logTag, ex.getMessage() + "", ex);
                        }
                    }
                }

                // The body is rebuilt from the merged map, so field order follows the map, and
                // repeated form fields with one name collapse to the last value put.
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                if (!params.isEmpty()) {
                    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> e = iterator.next();
                        String k = e.getKey(), v = e.getValue();
                        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                            continue;
                        }
                        // Builds a name=value& list, e.g. a=1 and b=2 give a=1&b=2&, and the
                        // trailing '&' is cut before logging.
                        if (RetrofitService.debug) {
                            builderText.append(e.getKey());
                            builderText.append('=');
                            builderText.append(v);
                            builderText.append('&');
                        }
                        bodyBuilder.add(k, v);
                    }
                }

                builder.post(bodyBuilder.build());
            } else if (originRequest.body() instanceof MultipartBody) {
                // The rebuilt body is always form-data: provider fields become its first parts
                // without empty checks, a field that addFormDataPart rejects is logged and
                // skipped, and each original part is appended after them.
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                if (fields != null && !fields.isEmpty()) {
                    for (Map.Entry<String, String> e : fields.entrySet()) {
                        try {
                            bodyBuilder.addFormDataPart(e.getKey(), e.getValue());
                        } catch (Throwable ex) {
                            Log.e(logTag, ex.getMessage() + "", ex);
                        }
                    }
                }

                MultipartBody multipartBody = (MultipartBody) originRequest.body();
                if (multipartBody == null || multipartBody.size() <= 0) {
                    builder.post(bodyBuilder.build());
                } else {
                    List<MultipartBody.Part> parts = multipartBody.parts();
                    if (parts == null || parts.size() <= 0) {
                        builder.post(bodyBuilder.build());
                    } else {
                        for (MultipartBody.Part part : parts) {
                            bodyBuilder.addPart(part);
                        }
                        builder.post(bodyBuilder.build());
                    }
                }
            } else if (rBody != null) {
                // Any other POST body type is sent unchanged, and provider parameters are not
                // applied to it.
                builder.post(rBody);
            }
        } else {
            // Every non-POST method, including ones that carry a body, sends the provider
            // parameters in the query string.
            if (fields != null && !fields.isEmpty()) {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    try {
                        if (TextUtils.isEmpty(e.getKey()) || TextUtils.isEmpty(e.getKey()) || TextUtils.isEmpty(e.getValue())) {
                            continue;
                        }
                        params.put(e.getKey(), e.getValue());
                    } catch (Throwable ex) {
                        Log.e(logTag, ex.getMessage() + "", ex);
                    }
                }
            }

            // URL query values are put after provider values, so the URL wins on a clash;
            // queryParameter returns the first value, so ?a=1&a=2 keeps a=1, and an empty value
            // such as ?flag= is dropped.
            Set<String> pKeySet = originHttpUrl.queryParameterNames();
            if (pKeySet != null && !pKeySet.isEmpty()) {
                for (String key : pKeySet) {
                    String value = originHttpUrl.queryParameter(key);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    params.put(key, value);
                }
            }

            if (!params.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> e = iterator.next();
                    String k = e.getKey();
                    String v = e.getValue();
                    if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                        continue;
                    }
                    httpUrlBuilder.addQueryParameter(k, v);
                }
            }
        }

        // Overrides the scheme copied at the start, so every request uses RetrofitService.scheme
        // whatever the original URL had.
        httpUrlBuilder.scheme(RetrofitService.scheme.toString());
        builder.url(httpUrlBuilder.build());
        Request modifiedRequest = builder.build();

        if (RetrofitService.debug) {
            Log.d(RetrofitService.TAG, "[" + modifiedRequest.method() + "] " + modifiedRequest.url());
            // Skips an empty body log; setLength drops the trailing '&'.
            if (builderText != null && builderText.length() > 1) {
                builderText.setLength(builderText.length() - 1);
                Log.d(RetrofitService.TAG, "[BODY] " + builderText.toString());
            }
        }
        Response response = chain.proceed(modifiedRequest);
        return response;
    }
}
