/*
 * Holds the answer's two City lists, near and hot. Either is null when its key is missing, so a
 * reader must check each before use.
 */
package com.welnelin.mishifeng.main.discover.model;

import com.welnelin.mishifeng.common.model.City;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The business areas offered for the selected city: those near the user and the popular ones.
 */
public class CBDList {
    @SerializedName("near")
    private List<City> near;
    @SerializedName("hot")
    private List<City> hot;

    public List<City> getNear() {
        return near;
    }

    public List<City> getHot() {
        return hot;
    }
}
