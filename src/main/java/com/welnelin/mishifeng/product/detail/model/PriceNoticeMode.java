/*
 * Gson fills the single id. An absent id reads as 0, which is not positive and so means the
 * reminder was not saved.
 */
package com.welnelin.mishifeng.product.detail.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to setting a low-price reminder: the reminder's id, positive once it is saved.
 */
public class PriceNoticeMode {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
