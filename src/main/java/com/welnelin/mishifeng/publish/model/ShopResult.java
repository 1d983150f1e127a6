/*
 * Gson fills the single id from the reply, and it reads 0 when the key is absent.
 */
package com.welnelin.mishifeng.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer to creating a shop: the id of the new (not yet reviewed) shop, which the article
 * carries as its branch_tmp_id.
 */
public class ShopResult implements Serializable {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
