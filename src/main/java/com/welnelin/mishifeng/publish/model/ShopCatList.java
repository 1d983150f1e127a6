/*
 * Serializable wrapper around a list of ShopCatItem entries; without @SerializedName, Gson matches
 * the field to the JSON key list.
 */
package com.welnelin.mishifeng.publish.model;

import java.io.Serializable;
import java.util.List;

public class ShopCatList implements Serializable {

    private List<ShopCatItem> list;

    public List<ShopCatItem> getList() {
        return list;
    }

    public void setList(List<ShopCatItem> list) {
        this.list = list;
    }
}
