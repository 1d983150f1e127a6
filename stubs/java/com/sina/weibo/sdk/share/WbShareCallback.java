/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, whose calls are kept here. Members the app calls, no more.
 */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    /**
     * Failed.
     */
    void onError(UiError error);

    void onCancel();
}
