/*
 * Gson maps the JSON keys honey and days onto these two strings, which are read back only through
 * the getters.
 */
package com.welnelin.mishifeng.main.mine;

import com.google.gson.annotations.SerializedName;

public class DailyBonus {
    @SerializedName("honey")
    private String honey;
    @SerializedName("days")
    private String days;

    public String getHoney() {
        return honey;
    }

    public String getDays() {
        return days;
    }
}
