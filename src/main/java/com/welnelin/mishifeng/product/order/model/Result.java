/*
 * Gson fills the one message string from the result key, and it is null when the reply omits it.
 */
package com.welnelin.mishifeng.product.order.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to an order action (cancel, redeem): a message for the user.
 */
public class Result {
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}
