/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, whose calls are kept here. Members the app calls, no more.
 * Authorization and share go through the Weibo app, which this stand-in never reaches: it answers
 * as the SDK does on a device without Weibo, with an error, and a result that comes back
 * without a share is a cancel.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static final int ERROR_NOT_INSTALLED = -1;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * Creates the API for a context.
     */
    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;
            private WbAuthListener authListener;
            private boolean sharing;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                this.authInfo = authInfo;
            }

            @Override
            public void authorize(WbAuthListener listener) {
                authListener = listener;
                if (authInfo == null) {
                    listener.onError(new UiError(ERROR_NOT_INSTALLED, "app not registered"));
                } else if (!isInstalled()) {
                    listener.onError(new UiError(ERROR_NOT_INSTALLED, "Weibo is not installed"));
                }
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
                if (authListener != null) {
                    authListener.onCancel();
                    authListener = null;
                }
            }

            @Override
            public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
                sharing = message != null;
            }

            @Override
            public void doResultIntent(Intent intent, WbShareCallback callback) {
                if (!sharing) {
                    return;
                }
                sharing = false;
                if (isInstalled()) {
                    callback.onCancel();
                } else {
                    callback.onError(new UiError(ERROR_NOT_INSTALLED, "Weibo is not installed"));
                }
            }

            private boolean isInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
