/*
 * A generic page wrapper read by Gson. Because T is erased at runtime, Gson can fill list with T
 * items only when it is given the full parameterized type. Java serialization of a Page works only
 * when the items in list are Serializable themselves. Count fields an endpoint does not send stay
 * 0.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a server list. Subclasses (SharePage, TagsPage, FreePage, LocationPageModel, ...)
 * add page-level extras. Callers page either by number (total_page), by an opaque serial
 * (page_serial) or by a cursor (page_cursor), whichever the endpoint uses; keys an endpoint does
 * not send stay 0 or null.
 */
public class Page<T> implements Serializable {
    @SerializedName("list")
    private ArrayList<T> list;
    @SerializedName("total_page")
    private int totalPage;
    @SerializedName("total_count")
    private int totalCount;
    /**
     * Handed back as page_serial with the request for the next page.
     */
    @SerializedName("page_serial")
    private String pageSerial;
    /**
     * Handed back as page_cursor with the request for the next page (video list).
     */
    @SerializedName("page_cursor")
    private String pageCursor;
    /**
     * Order lists only: orders waiting to be used (待使用数量).
     */
    @SerializedName("count_not_used")
    private int countNotUsed;
    /**
     * Order lists only: orders still without a shared note (待分享笔记).
     */
    @SerializedName("count_no_article")
    private int countNoArticle;

    /**
     * Null, not an empty list, when the answer has no list key, so callers check before they
     * iterate.
     */
    public ArrayList<T> getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Null when this endpoint pages by number or cursor. Sending it back unchanged asks for the
     * next page.
     */
    public String getPageSerial() {
        return pageSerial;
    }

    public String getPageCursor() {
        return pageCursor;
    }

    public int getCountNotUsed() {
        return countNotUsed;
    }

    public int getCountNoArticle() {
        return countNoArticle;
    }
}
