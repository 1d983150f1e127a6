/*
 * Gson fills result from the answer's "result" key, and getResult returns it as is: null when the
 * key is missing.
 */
package com.welnelin.mishifeng.user.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the account actions (logout, bind, unbind, password and mobile changes):
 * result is "success" when the action was done.
 */
public class Result {
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}
