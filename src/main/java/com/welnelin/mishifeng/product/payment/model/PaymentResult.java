/*
 * Read-only and filled by Gson. amount is an Integer, so it stays null rather than 0 when the
 * reply omits it, while savedAmount arrives as a string and is not parsed here.
 */
package com.welnelin.mishifeng.product.payment.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A paid order as the payment result page shows it; amounts are in fen.
 */
public class PaymentResult {
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("amount")
    private Integer amount;
    @SerializedName("saved_amount")
    private String savedAmount;
    @SerializedName("book_tel")
    private String bookTel;
    @SerializedName("honey_limit")
    private boolean honeyLimit;
    /**
     * Empty rather than null when the key is missing, because the initializer runs before Gson
     * fills the object.
     */
    @SerializedName("cat_names")
    private List<String> catNames = new ArrayList<>();
    @SerializedName("result")
    private String result;

    public String getOrderId() {
        return orderId;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getSavedAmount() {
        return savedAmount;
    }

    public String getBookTel() {
        return bookTel;
    }

    public boolean isHoneyLimit() {
        return honeyLimit;
    }

    public List<String> getCatNames() {
        return catNames;
    }

    public String getResult() {
        return result;
    }
}
