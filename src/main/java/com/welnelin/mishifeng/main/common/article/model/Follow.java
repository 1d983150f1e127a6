/*
 * Wraps the toggle answer's one number. result is an Integer, so it is null, not 0, when the key
 * is absent.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of a follow toggle. result: 1 followed, 2 followed each other, 3 not followed (any more).
 */
public class Follow implements Serializable {
    @SerializedName("result")
    private Integer result;

    public Integer getResult() {
        return result;
    }
}
