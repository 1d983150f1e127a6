/*
 * Runs a Weibo OAuth sign-in from a host activity and passes the signed-in user's profile on to
 * the rest of the app. The constructor registers the app with the Weibo SDK, and authorize()
 * starts the flow. The host must forward its activity results to handleActivityResult so the SDK
 * can call back into the inner listener. With a valid token, the listener asks SinaAuthService for
 * the profile and sends it as a local broadcast. The host activity is finished on every outcome.
 */
package com.welnelin.vendor.auth.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnelin.vendor.auth.AuthConst;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import org.json.JSONObject;

import timber.log.Timber;

public class SinaAuthHandler {
    private IWBAPI wbApi;
    private Activity activity;
    /**
     * One listener is shared by every authorize() call, and its callbacks use the activity field
     * as their context.
     */
    private AuthListener authListener = new AuthListener();

    /**
     * This registers the app key, redirect URL and scope once, so authorize() can be called later
     * without repeating setup.
     */
    public SinaAuthHandler(Activity activity) {
        this.activity = activity;
        AuthInfo mAuthInfo = new AuthInfo(activity, AuthConst.SINA_APP_KEY, AuthConst.SINA_REDIRECT_URL,
                AuthConst.SINA_SCOPE);
        wbApi = WBAPIFactory.createWBAPI(activity);
        wbApi.registerApp(activity, mAuthInfo);
    }

    /**
     * The host's onActivityResult has to call this. Without it, the SDK never reports the sign-in
     * result to AuthListener.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (wbApi != null) {
            wbApi.authorizeCallback(requestCode, resultCode, intent);
        }
    }

    public void authorize() {
        if (wbApi != null) {
            wbApi.authorize(authListener);
        }
    }

    private class AuthListener implements WbAuthListener {

        @Override
        public void onComplete(Oauth2AccessToken oauth2AccessToken) {
            // An invalid session skips the profile fetch and only finishes the activity.
            if (oauth2AccessToken.isSessionValid()) {
                Timber.tag("vendor.auth").d("uid: " + oauth2AccessToken.getUid());
                Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
                // The request runs in the background, so its callbacks arrive after
                // activity.finish() below has already been called.
                new SinaAuthService().fetchUserInfo(oauth2AccessToken.getUid(), oauth2AccessToken.getAccessToken(), new SinaAuthService.DataListener() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject result) {
                        // Receivers get the profile as a JSON string under this action and extra
                        // key, not as a JSONObject.
                        Intent intent = new Intent("action.auth.weibo.notification");
                        intent.putExtra("result.auth.data", result.toString());
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(activity, "用户信息获取失败:" + error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        Toast.makeText(activity, "获取用户信息", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // This finishes the activity whether or not the token was valid, and it does not wait
            // for the profile request.
            activity.finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
            activity.finish();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(activity, "授权失败(" + uiError.errorCode + ")", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
