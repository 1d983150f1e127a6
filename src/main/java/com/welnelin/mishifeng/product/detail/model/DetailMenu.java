/*
 * Gson fills the title and the dish list, and the class has no setters. items stays null, not
 * empty, when the reply has no items key.
 */
package com.welnelin.mishifeng.product.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One menu of a product's detail (e.g. a set meal): a title and its dishes.
 */
public class DetailMenu implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("items")
    private ArrayList<DetailMenuItem> items;

    public String getName() {
        return name;
    }

    public ArrayList<DetailMenuItem> getItems() {
        return items;
    }
}
