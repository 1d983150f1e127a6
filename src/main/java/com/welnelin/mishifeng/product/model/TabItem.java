/*
 * A Serializable category tab that Gson fills from id and name. Both fields also have setters, so
 * tabs can be built in code as well as parsed from a reply.
 */
package com.welnelin.mishifeng.product.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One product category tab ("全部", 火锅, ...). id 0 stands for all categories.
 */
public class TabItem implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
