/*
 * Serializable Gson model for an order with an integer id, an item name and an integer source
 * type, mapped from the JSON keys id, item_name and source_type onto camelCase fields. Setters
 * replace values directly without any checks.
 */
package com.welnelin.mishifeng.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("item_name")
    private String itemName;
    @SerializedName("source_type")
    private int sourceType;

    public int getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
