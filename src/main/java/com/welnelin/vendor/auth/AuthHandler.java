/*
 * Starts third-party login through WeChat, QQ or Weibo and reports each outcome to
 * OnAuthResultListener as an error code plus data. authorize chooses the provider by type 0, 1 or
 * 2. QQ results come straight from the SDK's IUiListener. WeChat and Weibo each register a local
 * broadcast receiver that waits for a result intent carrying result.auth.data and unregisters
 * itself when a matching one arrives. WeChat credentials live in static AuthConst fields, which
 * setAppCredentials writes.
 */
package com.welnelin.vendor.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import timber.log.Timber;

public class AuthHandler {

    public interface OnAuthResultListener {
        void onResult(int errorCode, Object data);
    }

    /**
     * 设置应用信息
     *
     * @param wxAppId     微信AppId
     * @param wxAppSecret 微信AppSecret
     */
    public void setAppCredentials(String wxAppId, String wxAppSecret) {
        // Only the app id is checked; a null or empty secret is accepted.
        if (TextUtils.isEmpty(wxAppId)) {
            throw new IllegalArgumentException("appId must not be null.");
        }
        AuthConst.wxAppId = wxAppId;
        AuthConst.wxAppSecret = wxAppSecret;
    }

    /**
     * Code 200 means success and -1 means a cancel or an empty WeChat code; QQ errors pass through
     * the SDK's UiError code. An unknown type does nothing and never calls the listener.
     */
    public void authorize(final Context context, final OnAuthResultListener listener, int type) {
        switch (type) {
            case 0:
                authWeChat(context, listener);
                break;
            case 1:
                // context is cast to Activity, so the QQ path requires an Activity and throws
                // ClassCastException otherwise.
                loginQq((Activity) context, new IUiListener() {
                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onResult(-1, null);
                        }
                    }

                    @Override
                    public void onComplete(Object o) {
                        if (listener != null) {
                            listener.onResult(200, o);
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if (listener != null) {
                            listener.onResult(uiError.errorCode, null);
                        }
                    }
                });
                break;
            case 2:
                authWeibo(context, listener);
                break;
            default:
                break;
        }
    }

    /**
     * qq登录
     */
    public void loginQq(Activity mActivity, IUiListener iUiListener) {
        Tencent mTencent = Tencent.createInstance(AuthConst.qqAppId, mActivity.getApplicationContext());
        try {
            // Any earlier session is logged out first; errors from logout are ignored.
            mTencent.logout(mActivity);
        } catch (Throwable e) {

        }
        // login runs only when no valid session remains; if one does, the listener is never
        // called.
        if (!mTencent.isSessionValid()) {
            mTencent.login(mActivity, "", iUiListener);
        }
    }

    /**
     * 微博登录
     */
    private void authWeibo(final Context context, final OnAuthResultListener listener) {
        // AuthActivity runs the Weibo flow; the result is expected as the local broadcast caught
        // below.
        Intent intent = new Intent(context, AuthActivity.class);
        intent.setAction("action.auth.weibo");
        context.startActivity(intent);
        // Registered even when listener is null; on the first matching broadcast the listener gets
        // 200 with the result.auth.data string, which may be null, and the receiver unregisters
        // itself.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        if ("action.auth.weibo.notification".equals(intent.getAction())) {
                            if (listener != null) {
                                listener.onResult(200, intent.getStringExtra("result.auth.data"));
                            }
                            //关闭掉
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        }
                    }
                }, new IntentFilter("action.auth.weibo.notification"));
    }

    /**
     * 微信登录
     */
    private void authWeChat(final Context context, final OnAuthResultListener listener) {
        // Uses the app id stored by setAppCredentials and registers it on every call.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, AuthConst.wxAppId, false);
        iwxapi.registerApp(AuthConst.wxAppId);
        // Returns after the toast without calling the listener.
        if (!iwxapi.isWXAppInstalled()) {
            // notify user not installed wechat
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_base,snsapi_userinfo";
        req.state = "wechat_sdk_state";
        // The transaction string equals the broadcast action the receiver below waits for.
        req.transaction = "action.auth.wx.sign";
        boolean success = iwxapi.sendReq(req);
        Timber.tag("vendor.auth").d("send request status: %s", success);
        // receive weixin reply
        if (listener == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (intent == null) {
                    return;
                }
                if ("action.auth.wx.sign".equals(intent.getAction())) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    String code = intent.getStringExtra("result.auth.data");
                    // A non-empty code reports 200; a null or empty code reports -1 and passes
                    // that code value through unchanged.
                    listener.onResult(!TextUtils.isEmpty(code) ? 200 : -1, code);
                }
            }
        }, new IntentFilter("action.auth.wx.sign"));
    }
}
