/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, whose calls are kept here. Members the app calls, no more.
 */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String accessToken;
    private final long expiresAt;

    public Oauth2AccessToken(String uid, String accessToken, long expiresAt) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }

    /**
     * The access token.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The user id.
     */
    public String getUid() {
        return uid;
    }

    /**
     * Whether the token is there and not expired.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresAt;
    }
}
