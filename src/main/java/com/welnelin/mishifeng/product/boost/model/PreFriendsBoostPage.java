/*
 * Extends the generic Page with FriendsBoostModel items and adds the background ad and color that
 * go with a page of boost entries.
 */
package com.welnelin.mishifeng.product.boost.model;

import com.welnelin.mishifeng.common.model.Page;
import com.google.gson.annotations.SerializedName;

public class PreFriendsBoostPage extends Page<FriendsBoostModel> {
    @SerializedName("bg_ad")
    private FriendsBoostListBgAd bgAd;
    private String bgColor;

    public FriendsBoostListBgAd getBgAd() {
        return bgAd;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgAd(FriendsBoostListBgAd bgAd) {
        this.bgAd = bgAd;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
