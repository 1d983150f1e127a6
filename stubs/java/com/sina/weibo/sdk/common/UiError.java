/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the served 11.11.1 does not match the calls of
 * the app, which uses the short member names kept here. Members the app calls, no more.
 */
package com.sina.weibo.sdk.common;

public class UiError {
    /**
     * The error code.
     */
    public int a;
    /**
     * The error message.
     */
    public String b;

    public UiError(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
