/*
 * Wraps the answer's one unread count; it is 0 when the key is missing.
 */
package com.welnelin.mishifeng.main.message.model;

import com.google.gson.annotations.SerializedName;

/**
 * The number of the user's unread messages, shown as the badge of the messages tab.
 */
public class Count {
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
