/*
 * Top-level payload for the boost list screen, parsed by Gson: a background ad and color plus two
 * lists of FriendsBoostModel, one read from "more_list" and one from "supporting_list". Nothing is
 * computed; getters return the stored references.
 */
package com.welnelin.mishifeng.product.boost.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FriendsBoostListInitData implements Serializable {
    @SerializedName("bg_ad")
    private FriendsBoostListBgAd bgAd;
    @SerializedName("bg_color")
    private String bgColor;
    /**
     * The JSON key "more_list" differs from the field name, so renaming modelList is harmless but
     * changing this annotation stops the list from being filled.
     */
    @SerializedName("more_list")
    private List<FriendsBoostModel> modelList;
    @SerializedName("supporting_list")
    private List<FriendsBoostModel> supportingList;

    public FriendsBoostListBgAd getBgAd() {
        return bgAd;
    }

    public String getBgColor() {
        return bgColor;
    }

    public List<FriendsBoostModel> getModelList() {
        return modelList;
    }

    public List<FriendsBoostModel> getSupportingList() {
        return supportingList;
    }

    public void setBgAd(FriendsBoostListBgAd bgAd) {
        this.bgAd = bgAd;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setModelList(List<FriendsBoostModel> modelList) {
        this.modelList = modelList;
    }

    public void setSupportingList(List<FriendsBoostModel> supportingList) {
        this.supportingList = supportingList;
    }
}
