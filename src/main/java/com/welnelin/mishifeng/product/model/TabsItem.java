/*
 * Serializable list tab that pairs a name with a list type taken from "list_type". It also carries
 * a selection flag that starts false and is changed through setSelected.
 */
package com.welnelin.mishifeng.product.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TabsItem implements Serializable {

    @SerializedName("list_type")
    private int listType;
    private String name;
    private boolean isSelected = false;

    public int getListType() {
        return listType;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
