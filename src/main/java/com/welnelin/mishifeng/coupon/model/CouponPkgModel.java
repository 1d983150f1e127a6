/*
 * Gson model of a coupon package: a link, a bag code and the CouponItem list it holds.
 */
package com.welnelin.mishifeng.coupon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponPkgModel implements Serializable {

    private String link;

    /**
     * Has no SerializedName, so it maps to the key "list". It stays null when that key is absent,
     * and getList returns this same object, not a copy.
     */
    private ArrayList<CouponItem> list;

    //优惠券包编码
    @SerializedName("coupon_bag_code")
    private String couponBagCode;

    public String getCouponBagCode() {
        return couponBagCode;
    }

    public String getLink() {
        return link;
    }

    public ArrayList<CouponItem> getList() {
        return list;
    }

    public void setCouponBagCode(String couponBagCode) {
        this.couponBagCode = couponBagCode;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setList(ArrayList<CouponItem> list) {
        this.list = list;
    }
}
