/*
 * Gson fills mobile from the answer. There is no setter, so a missing key leaves it null.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a verification-code request: the mobile number the code was sent to.
 */
public class Result {
    @SerializedName("mobile")
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
