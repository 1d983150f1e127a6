/*
 * Gson fills the refund amount and the reason list. Each reason carries a transient selected flag
 * that neither Gson nor Java serialization touches, so every parsed reason starts unselected and
 * the screen toggles it in place.
 */
package com.welnelin.mishifeng.product.order.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What a refund of an order gives back (amount in fen) and the reasons to choose from.
 */
public class OrderRefundEntity {
    /**
     * In fen, so 1250 means 12.50 yuan.
     */
    @SerializedName("amount")
    private int amount;
    @SerializedName("refund_reasons")
    private ArrayList<RefundReasonsEntity> refundReasons;

    public int getAmount() {
        return amount;
    }

    /**
     * Null, not empty, when the reply has no refund_reasons key.
     */
    public ArrayList<RefundReasonsEntity> getRefundReasons() {
        return refundReasons;
    }

    /**
     * One reason; selected is the screen's own state.
     */
    public static class RefundReasonsEntity {
        @SerializedName("id")
        private int id;
        @SerializedName("reason")
        private String reason;
        private transient boolean selected;

        public int getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
