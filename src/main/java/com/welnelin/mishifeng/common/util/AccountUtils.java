/*
 * Keeps the signed-in account, the user config and the device id in static state, with Settings as
 * the backing store so the account survives restarts. saveAccount parses a login JSON into an
 * Account, stores it under "user.login", puts its token into the session cookie for two hosts and
 * posts a notify event. logout clears the account and config held in memory, empties the push
 * client id, removes those cookies and posts a second event carrying the old user id. getAccount
 * reloads the stored JSON lazily when the static field is null, but getToken, getUserId and
 * isLoggedIn read only the field, so they return null or false until getAccount or saveAccount has
 * run in this process.
 */
package com.welnelin.mishifeng.common.util;

import android.text.TextUtils;

import com.welnelin.android.arch.cookie.OkCookieProvider;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.common.utils.DeviceUtil;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Account;
import com.welnelin.mishifeng.common.model.UserConfig;
import com.welnelin.mishifeng.common.provider.Settings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 用户帐号工具类
 *
 */
public class AccountUtils {

    /**
     * Current account: null before login, after logout, and until getAccount or saveAccount fills
     * it in this process.
     */
    private static Account account;
    /**
     * Server-supplied config; while null, getUserConfig builds a default instead.
     */
    private static UserConfig userConfig;
    /**
     * Guards only the lazy reload in getAccount; saveAccount and logout assign the account field
     * without taking it.
     */
    private static final Object lock = new Object();

    public static void setUserConfig(UserConfig userConfig) {
        AccountUtils.userConfig = userConfig;
    }

    /**
     * 获取设备udid
     */
    public static synchronized String getDeviceUdid() {
        // The platform id wins and is written back whenever it is non-empty. The stored value is used only
        // when that lookup is empty or throws, and a random UUID is created and saved only when
        // both are empty. The method is synchronized so concurrent first calls cannot each save a
        // different random id.
        String udid = null;
        try {
            udid = DeviceUtil.getDeviceUuid(BaseApplication.getInstance());
            if (!TextUtils.isEmpty(udid)) Settings.putString("key_device_udid", udid);
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(udid)) return udid;
        udid = Settings.getString("key_device_udid");
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            Settings.putString("key_device_udid", udid);
        }
        return udid;
    }

    /**
     * Null or empty input is ignored. A malformed JSON string throws in the JSONObject
     * constructor, so it is only logged and the previous account, stored JSON and cookies stay as
     * they were.
     */
    public static void saveAccount(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            //解析JSON 结构
            JSONObject jsonObject = new JSONObject(json);
            Account account = new Account();
            // A missing "id" becomes "0" rather than empty, so {"token":"t"} still passes
            // isLoggedIn, while a missing token gives "" and fails it.
            account.setId(String.valueOf(jsonObject.optLong("id", 0)));
            account.setToken(jsonObject.optString("token"));
            account.setMobile(jsonObject.optString("mobile"));
            account.setNickname(jsonObject.optString("nickname"));
            account.setAvatar(jsonObject.optString("avatar"));
            // Read from the "identity" key; optInt gives 0 when the key is absent.
            account.setIdentify(jsonObject.optInt("identity"));
            // Assigned before the cookie sync, because syncCookies reads the token through
            // getToken.
            AccountUtils.account = account;

            // Persisted as Gson JSON, the same form that getAccount parses back.
            Settings.putString("user.login", new Gson().toJson(account));

            // false asks for the cookie to be saved; syncCookies still switches to removal if the
            // new token is blank.
            syncCookies(false);
            EventBus.getDefault().post(new NotifyEvent(-201));
        } catch (Throwable e) {
            e.printStackTrace();
            Timber.d(e, "save account error: %s", e.getMessage());
        }
    }

    public static String getToken() {
        // Reads only the field and does not trigger the lazy reload that getAccount does.
        return account != null ? account.getToken() : null;
    }

    /**
     * 根据当前用户ID生成上次数据的 Key
     *
     * @return Key
     */
    public static String getLastDataKey() {
        // One key per user, e.g. id "42" gives "key_last_data_42"; it goes through getAccount, so
        // the stored login is loaded first.
        return "key_last_data_" + getAccount().getId();
    }

    /**
     * @return 用户配置，未设置时返回默认配置
     */
    public static UserConfig getUserConfig(){
        // The default is not cached, so each call made while the config is unset returns a new
        // object.
        if(userConfig != null){
            return userConfig;
        }else{
            UserConfig defaultUserConfig = createDefaultUserConfig();
            return defaultUserConfig;
        }
    }

    public static String getUserId() {
        return account != null ? account.getId() : null;
    }


    public static String getAccountJson() {
        Account account = getAccount();
        // Returns null unless both the id and the token are non-empty, so callers get JSON only
        // for a usable login.
        return (account == null || TextUtils.isEmpty(account.getId()) || TextUtils.isEmpty(account.getToken())) ? null : new Gson().toJson(account);
    }

    /**
     * 创建默认的 User config
     * @return UserConfig
     */
    public static UserConfig createDefaultUserConfig() {
        // Defaults: video not permitted, with a network-error tip and a time range of 5 to 60; the
        // first-order benefit is an empty bean.
        UserConfig userConfig = new UserConfig();
        UserConfig.VideoBean video = new UserConfig.VideoBean();
        video.setPermission(false);
        video.setTips("网络异常");
        UserConfig.VideoTime videoTime = new UserConfig.VideoTime();
        videoTime.setMax(60);
        videoTime.setMin(5);
        video.setTime(videoTime);
        userConfig.setVideo(video);
        userConfig.setFirstOrderBenefit(new UserConfig.FirstOrderBenefitBean());
        return userConfig;
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean isLoggedIn() {
        // Both the id and the token must be non-empty; only the in-memory field is checked, not
        // the stored JSON.
        return account != null && !TextUtils.isEmpty(account.getId()) && !TextUtils.isEmpty(account.getToken());
    }

    public static void logout() {
        String userId = null;
        // The stored login and the config are cleared only when an account is already in memory;
        // the push id reset, cookie removal and event happen on every call.
        if (account != null) {
            userId = account.getId();
            Settings.putString("user.login", "");
            account.clear();
            account = null;
            //用户退出时清空用户全局configs
            userConfig = null;
        }
        setPushClientId("");
        // true forces removal; with the account already null, getToken returns null, so removal
        // would be chosen anyway.
        syncCookies(true);
        // Copied into an effectively final local so the anonymous map initializer can capture it;
        // it is null when no account was in memory.
        String finalUserId = userId;
        EventBus.getDefault().post(new NotifyEvent(-202, new HashMap<String, Object>() {
            {
                put("userId", finalUserId);
            }
        }));
    }

    public static Account getAccount() {
        // Double-checked lazy load: the outer check skips locking once an account is loaded, and
        // the inner check keeps two threads from both parsing the stored JSON. When nothing is
        // stored, null is returned and the next call tries again.
        if (account == null) {
            synchronized (lock) {
                if (account == null) {
                    String json = Settings.getString("user.login");
                    if (!TextUtils.isEmpty(json)) {
                        account = new Gson().fromJson(json, Account.class);
                    }
                }
            }
        }
        return account;
    }

    private static void syncCookies(boolean removeCookie) {
        // The same cookie is written or removed for each host in turn.
        String[] urls = {"topic.shop.example", "shop.example"};
        for (String url : urls) {
            HttpUrl httpUrl = HttpUrl.parse("https://" + url);
            if (httpUrl != null) {
                // The domain is the bare host and the path is "/", so the cookie covers every path
                // on that host.
                Cookie.Builder builder = new Cookie.Builder().domain(url).name("dwdus_sid");
                String token = getToken();
                // A null, empty or blank token sets the value "0" and overwrites the parameter, so
                // removal is forced for this host and for every host after it.
                if (token == null || token.isEmpty() || token.trim().isEmpty()) {
                    builder.value("0");
                    // 没有token，移除cookie
                    removeCookie = true;
                } else {
                    builder.value(token);
                }
                Cookie cookie = builder.path("/").build();

                if (removeCookie) {
                    // Removal is keyed by the host name; saving is keyed by the parsed HTTPS URL.
                    OkCookieProvider.getInstance().removeCookie(url, cookie);
                } else {
                    List<Cookie> list = new ArrayList<>();
                    list.add(cookie);
                    OkCookieProvider.getInstance().saveFromResponse(httpUrl, list);
                }
            }
        }
    }

    public static void setPushClientId(String clientId) {
        // logout passes "", so after logout the stored id is empty rather than absent.
        Settings.putString("key_push_client_id", clientId);
    }

    public static String getPushClientId() {
        return Settings.getString("key_push_client_id");
    }

    /**
     * 是否是当前用户
     */
    public static boolean isCurrentUser(String userId) {
        try {
            // Null or non-numeric input makes parseLong throw, and the result is false.
            return isCurrentUser(Long.parseLong(userId));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 是否是当前用户
     */
    public static boolean isCurrentUser(long userId) {
        try {
            // Compares the decimal form with the stored id string, so "042" parses to 42 and
            // matches id "42". With no account, getAccount returns null, the call throws, and the
            // result is false.
            return String.valueOf(userId).equals(getAccount().getId());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
