/*
 * Gson fills it from JSON, and the setters let code build one locally. Only name can be read back
 * here; id and weight are stored but have no getter.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A named grouping of a branch: its business district (cbd_info) or its category (cat_info).
 * Serializable because BranchLocation, which holds it, travels in intents.
 */
public class CBDInfo implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("weight")
    private int weight;

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
