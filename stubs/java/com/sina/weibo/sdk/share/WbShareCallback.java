/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, which uses the short member names kept here. Members the app calls, no more.
 */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    /**
     * Failed.
     */
    void a(UiError error);

    void onCancel();
}
