/*
 * Answers account bridge calls from web pages. "login" either runs an authorize flow and posts its
 * result to the "user" plugin's "bindWeixin" method, or opens the native login screen. "logout"
 * clears the account, and "getUserInfo" returns account JSON. A login callback is parked in the
 * callbacks map under "login" and answered later by onNotifyEvent when an event of type -201
 * arrives, so the constructor's EventBus registration has to happen before any login is requested.
 * Each call returns a fresh Result whose handled flag is set only for recognised names.
 */
package com.welnelin.android.browser.bridge.handler;

import android.text.TextUtils;

import com.welnelin.android.arch.cookie.OkCookieProvider;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.browser.bridge.Callback;
import com.welnelin.android.browser.bridge.Message;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Account;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.vendor.auth.AuthConst;
import com.welnelin.vendor.auth.AuthHandler;

import java.util.HashMap;
import java.util.Map;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class AccountHandler implements MethodHandler {

    public AccountHandler() {
        // Registers this instance on the default EventBus so that onNotifyEvent receives the -201
        // events that complete a pending login.
        EventBus.getDefault().register(this);
    }

    @Override
    public Result handleMessage(final Message message, final Callback callback) {
        Result result = new Result();
        switch (message.getHandlerName()) {
            case "login":
                // Dropping any earlier entry keeps one pending login callback, so after two login
                // requests only the latest caller is answered by onNotifyEvent.
                callbacks.remove(message.getHandlerName());
                callbacks.put(message.getHandlerName(), callback);
                // A missing data object and a missing authType both yield an empty string, which
                // falls through to the native login screen.
                String authType = message.data != null ? message.data.optString("authType", "") : "";
                if ("weixin".equals(authType)) {
                    final AuthHandler authHandler = new AuthHandler();
                    authHandler.setAppCredentials(AuthConst.APP_ID, AuthConst.APP_SECRET);
                    // The listener returns silently on any code other than 200, and the parked
                    // callback then waits for a -201 event.
                    authHandler.authorize(BaseApplication.getInstance(), (code, json) -> {
                        if (code != 200) {
                            return;
                        }
                        // Request body for the plugin: bind_type goes as the string "2", and the
                        // whole JSON returned by authorize is sent as auth_code via toString().
                        Map<String, String> body = new HashMap<>();
                        body.put("bind_type", String.valueOf(2));
                        body.put("platform", "android");
                        body.put("auth_scope", "auth_user");
                        body.put("auth_code", json.toString());
                        try {
                            // The retrofit callback answers the page directly, with "success" and
                            // the raw response body, or with "fail" and no data.
                            PluginUtils.invokePlugin("user", "bindWeixin", BaseApplication.getInstance(), body, new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    callback.onCallback("success", response.body());
                                    result.handled = true;
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {
                                    callback.onCallback("fail", null);
                                    result.handled = true;
                                }
                            });
                        } catch (PluginException e) {
                            // A plugin error is only logged, so this path sends the page no reply.
                            e.printStackTrace();
                        }
                    }, 0);
                } else {
                    // Nothing is answered here; the callback saved above is answered later by
                    // onNotifyEvent.
                    JumpService.startLogin(null);
                    result.handled = true;
                }
                break;
            case "logout":
                AccountUtils.logout();
                result.handled = true;
                break;
            case "getUserInfo":
                try {
                    // Without request data the stored account JSON is returned as is, and the
                    // token sync below is skipped.
                    if (message.data == null) {
                        callback.onCallback("success", AccountUtils.getAccountJson());
                        result.handled = true;
                        break;
                    }
                    // sync the account token with the one held in the cookie store
                    Account account = AccountUtils.getAccount();
                    String cookie = OkCookieProvider.getInstance().getToken(null);
                    // Only a non-empty cookie token that differs from the account's replaces it.
                    // Any exception here is logged, and the account JSON is still returned below.
                    if (!TextUtils.isEmpty(cookie) && !cookie.equals(account.getToken())) {
                        account.setToken(cookie);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCallback("success", AccountUtils.getAccountJson());
                result.handled = true;
                break;
        }
        return result;
    }

    @Subscribe
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == -201) {
            // Removing the callback before answering means each login request gets at most one
            // reply, and a null account JSON is reported as "fail".
            Callback loginCallback = callbacks.remove("login");
            if (loginCallback != null) {
                String userInfo = AccountUtils.getAccountJson();
                if (userInfo != null) {
                    loginCallback.onCallback("success", userInfo);
                } else {
                    loginCallback.onCallback("fail", null);
                }
            }
        }
    }

}
