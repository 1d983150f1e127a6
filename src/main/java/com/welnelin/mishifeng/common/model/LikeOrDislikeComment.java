/*
 * Wraps the single likes_num count from a JSON response in a Serializable holder with a getter and
 * a setter.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LikeOrDislikeComment implements Serializable {

    @SerializedName("likes_num")
    private int likesNum;

    public int getLikesNum() {
        return likesNum;
    }

    public void setLikesNum(int likesNum) {
        this.likesNum = likesNum;
    }
}
