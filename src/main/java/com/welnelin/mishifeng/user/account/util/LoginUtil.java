/*
 * Produces the parameter maps for third-party login and sets up a one-time new-user dialog.
 * authorizeWechat runs AuthHandler authorization and passes a filled map to the listener;
 * parseAlipayResult builds the same kind of map from an Alipay result and toasts the outcome.
 * registerNewUserDialog hooks the application lifecycle callbacks so the next resumed activity can
 * show the dialog, then removes the hook.
 */
package com.welnelin.mishifeng.user.account.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.auth.AuthConst;
import com.welnelin.vendor.auth.AuthHandler;

import java.util.HashMap;
import java.util.Map;

import org.cn.plugin.PluginException;

public class LoginUtil {

    /**
     * Returns at once; the listener fires later, and only when the callback code is 200, so
     * callers get no call at all on failure.
     */
    public static void authorizeWechat(Context context, final OnWechatAuthListener listener) {

        final  HashMap<String, String> map = new HashMap<>();
        AuthHandler authHandler = new AuthHandler();
        authHandler.setAppCredentials(AuthConst.APP_ID, AuthConst.APP_SECRET);

        authHandler.authorize(context, (code, data) -> {
            if (code != 200) {
                return;
            }
            // login_type 2 marks this path, as 3 marks the Alipay map.
            map.put("login_type", String.valueOf(2));
            map.put("auth_scope", "auth_user");
            map.put("app_id", AuthConst.APP_ID);
            map.put("auth_code", data.toString());

            if (listener != null) {
                listener.onAuthCompleted(map);
            }

        }, 0);
    }

    public interface OnWechatAuthListener {

        void onAuthCompleted(HashMap<String, String> map);
    }

    /**
     * Instance method, so a LoginUtil object is needed. The map stays empty unless resultStatus is
     * "9000" and result_code is "200", so callers can test isEmpty() for failure.
     */
    public HashMap<String, String> parseAlipayResult(Map<String, String> result) {

        HashMap<String, String> map = new HashMap<>();

        // The result entry is a query string; result_code and auth_code are read from its parsed
        // form.
        Map<String, String> authMap = StringUtils.parseQuery(result.get("result"));

        if (TextUtils.equals(result.get("resultStatus"), "9000")
                && TextUtils.equals(authMap.get("result_code"), "200")) {
            ToastUtils.showToast("授权成功");
                 map.put("login_type", String.valueOf(3));
                 map.put("auth_code", authMap.get("auth_code"));

        } else if ("4000".equals(result.get("resultStatus"))) {
            ToastUtils.showToast("未安装支付宝App");
        } else {
            ToastUtils.showToast(String.format("授权失败(%s,%s)", authMap.get("result_code"), result.get("resultStatus")));
        }

        return map;
    }

    /**
     * The callback removes itself as soon as its first onActivityResumed returns, before the
     * delayed dialog runs, so only one resume is ever checked.
     */
    public void registerNewUserDialog() {
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks(){

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                try {

                    // A null window token means the content view is not yet attached to a window.
                    if (!activity.isDestroyed() && activity.findViewById(android.R.id.content).getWindowToken() != null) {
                        if(activity instanceof FragmentActivity) {
                            // Only a FragmentActivity gets the dialog, since it supplies the
                            // fragment manager passed to the plugin; the call runs on the main
                            // thread 200 ms later.
                            RpcEngine.postToMainDelayed(() -> {

                                try {
                                    // 弹出dialog
                                    PluginUtils.invokePlugin("main", "showNewUserDialog", ((FragmentActivity) activity).getSupportFragmentManager());
                                } catch (PluginException e) {
                                    e.printStackTrace();
                                }

                            }, 200);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
            }

        });

    }
}
