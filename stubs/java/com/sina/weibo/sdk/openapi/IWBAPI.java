/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, whose calls are kept here. Members the app calls, no more.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {
    /**
     * Registers the app.
     */
    void registerApp(Context context, AuthInfo authInfo);

    /**
     * Starts authorization.
     */
    void authorize(WbAuthListener listener);

    /**
     * Hands an activity result of the authorization over.
     */
    void authorizeCallback(int requestCode, int resultCode, Intent data);

    /**
     * Shares a message, in the client or on the web.
     */
    void shareMessage(WeiboMultiMessage message, boolean clientOnly);

    /**
     * Hands the result intent of a share over.
     */
    void doResultIntent(Intent intent, WbShareCallback callback);
}
