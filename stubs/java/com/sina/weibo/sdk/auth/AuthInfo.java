/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, whose calls are kept here. Members the app calls, no more.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
