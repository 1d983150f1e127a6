/*
 * Holds one step of an order's refund progress: a title, a detail text and process_time decoded as
 * a long. OrderDetailEntity keeps a list of these under "refund_process".
 */
package com.welnelin.mishifeng.product.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefundProcess implements Serializable {
    private String detail;
    /**
     * A missing process_time leaves 0.
     */
    @SerializedName("process_time")
    private long processTime;
    private String title;

    public String getDetail() {
        return detail;
    }

    public long getProcessTime() {
        return processTime;
    }

    public String getTitle() {
        return title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setProcessTime(long processTime) {
        this.processTime = processTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
