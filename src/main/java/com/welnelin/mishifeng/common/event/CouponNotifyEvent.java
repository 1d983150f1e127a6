/*
 * Event with a coupon type fixed at construction and a message that stays null until
 * setCouponMessage is called.
 */
package com.welnelin.mishifeng.common.event;

public class CouponNotifyEvent {
    private int couponType;
    private String couponMessage;

    public CouponNotifyEvent(int couponType) {
        this.couponType = couponType;
    }

    public String getCouponMessage() {
        return couponMessage;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponMessage(String couponMessage) {
        this.couponMessage = couponMessage;
    }
}
