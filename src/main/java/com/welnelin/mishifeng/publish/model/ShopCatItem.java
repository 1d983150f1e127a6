/*
 * Read-only and Serializable, so it can go into an Intent extra. Gson fills id, name and weight,
 * and each missing number reads as 0.
 */
package com.welnelin.mishifeng.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One shop category of the category list, handed back from the type picker as "shop_cat".
 */
public class ShopCatItem implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("weight")
    private int weight;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }
}
