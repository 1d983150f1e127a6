/*
 * Gson-mapped, Serializable holder for two CityItem lists: the JSON "hotlist" array fills hot and
 * "zonelist" fills list.
 */
package com.welnelin.mishifeng.city.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CityListModel implements Serializable {
    /**
     * A key absent from the response leaves its field null, and the matching getter then returns
     * null.
     */
    @SerializedName("hotlist")
    private ArrayList<CityItem> hot;
    @SerializedName("zonelist")
    private ArrayList<CityItem> list;

    public ArrayList<CityItem> getHot() {
        return hot;
    }

    public ArrayList<CityItem> getList() {
        return list;
    }

    public void setHot(ArrayList<CityItem> hot) {
        this.hot = hot;
    }

    public void setList(ArrayList<CityItem> list) {
        this.list = list;
    }
}
