/*
 * Holds one answer to the page as three strings fixed at construction. of is the only way to build
 * one, and the getters return the values as given with no check, so null or blank values pass
 * through unchanged, e.g. data {"granted":"true"} with status success.
 */
package com.welnelin.android.browser.model;

/**
 * An answer for the page: the id of the call or event it answers, its status ("success", "fail")
 * and its data as JSON text, or null for none.
 */
public class Result {
    private final String callbackId;
    private final String status;
    private final String data;

    private Result(String callbackId, String status, String data) {
        this.callbackId = callbackId;
        this.status = status;
        this.data = data;
    }

    /**
     * Builds a result; the view model's name for the constructor.
     */
    public static Result of(String callbackId, String status, String data) {
        return new Result(callbackId, status, data);
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
