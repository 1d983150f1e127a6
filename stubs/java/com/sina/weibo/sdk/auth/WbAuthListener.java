/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, whose calls are kept here. Members the app calls, no more.
 */
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    /**
     * Authorized.
     */
    void onComplete(Oauth2AccessToken token);

    void onCancel();

    /**
     * Failed.
     */
    void onError(UiError error);
}
