/*
 * Wraps a single pic string read by Gson; pic stays null when the answer omits it.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The share QR code image made for a shared object (its link for the share picture).
 */
public class ShareQrCode implements Serializable {
    @SerializedName("pic")
    private String pic;

    public String getPic() {
        return pic;
    }
}
