/*
 * Adds a list of CouponItem and a coupon bag code to the base popup. Neither field is annotated,
 * so Gson maps the keys "content" and "couponBagCode" by field name.
 */
package com.welnelin.mishifeng.popup.model;

import com.welnelin.mishifeng.coupon.model.CouponItem;

import java.util.ArrayList;

public class PopupCouponListModel extends PopupBaseModel {


    /**
     * This stays null, not an empty list, when the JSON has no content key.
     */
    private ArrayList<CouponItem> content;
    private String couponBagCode;

    public ArrayList<CouponItem> getContent() {
        return content;
    }

    public String getCouponBagCode() {
        return couponBagCode;
    }

    public void setContent(ArrayList<CouponItem> content) {
        this.content = content;
    }

    public void setCouponBagCode(String couponBagCode) {
        this.couponBagCode = couponBagCode;
    }
}
