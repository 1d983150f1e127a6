/*
 * A Gson-mapped data holder for the honey-deduction part of a payment response. Each field is
 * bound to a JSON key by @SerializedName and is read and written only through plain getters and
 * setters, with no logic. It implements Serializable, so a PrePayment that holds it can be
 * serialized with it.
 */
package com.welnelin.mishifeng.product.payment.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description    蜜蜂抵扣兑换
 */
public class PaymentHoneyDeduction implements Serializable {
    /**
     * If the key is missing from the JSON, the int and boolean fields keep their Java defaults of
     * 0 and false.
     */
    @SerializedName("usable_honey")
    private int usableHoney;

    @SerializedName(value = "honey_limit")
    private boolean honeyLimit;

    @SerializedName(value = "optional")
    private boolean optional;

    /**
     * This field is a boxed Integer, so a missing or null JSON value stays null rather than 0;
     * callers that unbox it must check for null first.
     */
    @SerializedName("dec_amount")
    private Integer decAmount;

    @SerializedName("deducted")
    private boolean deducted;

    @SerializedName("honey_spend")
    private int honeySpend;

    @SerializedName("message")
    private String message;

    /**
     * Returns the boxed value as it is, which may be null.
     */
    public Integer getDecAmount() {
        return decAmount;
    }

    public int getHoneySpend() {
        return honeySpend;
    }

    public String getMessage() {
        return message;
    }

    public int getUsableHoney() {
        return usableHoney;
    }

    public boolean isDeducted() {
        return deducted;
    }

    public boolean isHoneyLimit() {
        return honeyLimit;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setDecAmount(Integer decAmount) {
        this.decAmount = decAmount;
    }

    public void setDeducted(boolean deducted) {
        this.deducted = deducted;
    }

    public void setHoneyLimit(boolean honeyLimit) {
        this.honeyLimit = honeyLimit;
    }

    public void setHoneySpend(int honeySpend) {
        this.honeySpend = honeySpend;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setUsableHoney(int usableHoney) {
        this.usableHoney = usableHoney;
    }
}
