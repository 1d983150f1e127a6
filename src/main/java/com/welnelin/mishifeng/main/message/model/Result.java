/*
 * Gson model of the push client id report's reply, holding only the server's result text.
 */
package com.welnelin.mishifeng.main.message.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to reporting the device's push client id: the server's word on it.
 */
public class Result {
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}
