/*
 * Pairs a reason's id, which tells the choices apart, with its name, the text shown. Both are
 * read-only once Gson has filled them.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One report reason (rule option) the user can pick.
 */
public class ReportReasonEntity implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
