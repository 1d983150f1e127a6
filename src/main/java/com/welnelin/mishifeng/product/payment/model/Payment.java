/*
 * Read-only and filled by Gson from the key named on each field. orderId and tradeNo identify the
 * order, paySignData matters only when needPay is true, and the two amounts are plain ints.
 */
package com.welnelin.mishifeng.product.payment.model;

import com.google.gson.annotations.SerializedName;

/**
 * An order placed for payment. When need_pay is true, pay_sign_data is what the chosen channel's
 * SDK takes (WeChat: a JSON object; Alipay: an order string); amounts are in fen.
 */
public class Payment {
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("trade_no")
    private String tradeNo;
    /**
     * False when the key is missing, because Gson leaves the primitive at its default.
     */
    @SerializedName("need_pay")
    private boolean needPay;
    @SerializedName("pay_sign_data")
    private String paySignData;
    /**
     * Fen, so 2990 is 29.90 yuan. An int holds up to 2147483647 fen, about 21.4 million yuan.
     */
    @SerializedName("amount")
    private int amount;
    @SerializedName("saved_amount")
    private int savedAmount;
    @SerializedName("book_tel")
    private String bookTel;
    @SerializedName("result")
    private String result;

    public String getOrderId() {
        return orderId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public String getPaySignData() {
        return paySignData;
    }

    public int getAmount() {
        return amount;
    }

    public int getSavedAmount() {
        return savedAmount;
    }

    public String getBookTel() {
        return bookTel;
    }

    public String getResult() {
        return result;
    }
}
