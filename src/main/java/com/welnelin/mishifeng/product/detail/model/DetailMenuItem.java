/*
 * A read-only record filled by Gson. Both values are kept as the strings sent, with no number
 * parsing here, so a missing key reads as null.
 */
package com.welnelin.mishifeng.product.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One dish of a DetailMenu. price is display text without the currency sign and may be empty.
 */
public class DetailMenuItem implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
