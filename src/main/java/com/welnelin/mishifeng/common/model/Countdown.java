/*
 * Holds the settings for a timed display, read from snake_case JSON keys through Gson annotations.
 * It stores a start and end time as longs, plus four strings for text color, number color, text
 * background and number background. The getters and setters only store and return values: nothing
 * checks that the end comes after the start or that the strings are valid colors.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Countdown implements Serializable {
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("txt_color")
    private String txtColor;
    @SerializedName("num_color")
    private String numColor;
    @SerializedName("txt_bg")
    private String txtBg;
    @SerializedName("num_bg")
    private String numBg;

    public long getEndTime() {
        return endTime;
    }

    public String getNumBg() {
        return numBg;
    }

    public String getNumColor() {
        return numColor;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTxtBg() {
        return txtBg;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNumBg(String numBg) {
        this.numBg = numBg;
    }

    public void setNumColor(String numColor) {
        this.numColor = numColor;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTxtBg(String txtBg) {
        this.txtBg = txtBg;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }
}
