/*
 * Stand-in for the JSON support of the Aliyun short-video SDK (com.aliyun.jasonparse), which no
 * registry serves: what the app hands to ProjectUtil to read and write project files. It maps
 * objects to JSON with Gson.
 */
package com.aliyun.jasonparse;

import com.google.gson.Gson;

public class JSONSupportImpl {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
