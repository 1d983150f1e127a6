/*
 * Holds one avatar pendant parsed by Gson from the pendant list, plus a selection flag that the
 * list UI reads. SerializedName maps snake_case JSON keys to fields, and unannotated fields use
 * their own names as keys. Because it is Serializable, an instance can be put into an Intent or a
 * Bundle.
 */
package com.welnelin.mishifeng.user.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PendantModel implements Serializable {

    /**
     * Read from is_selected but also changed by callers through setSelected, so it holds both
     * server and local selection state. The adapter uses it to show the cover and the check mark.
     */
    @SerializedName("is_selected")
    private boolean isSelected = false;

    private int id;
    private String title;
    @SerializedName("pic_forbidden")
    private String picForbidden;
    @SerializedName("pic_view")
    private String picView;
    private int width;
    private int height;
    @SerializedName("row_status")
    private int rowStatus;
    /**
     * Picks the image the adapter shows: picView when true, picForbidden when false.
     */
    private boolean active;
    private String pic;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPicForbidden() {
        return picForbidden;
    }

    public void setPicForbidden(String picForbidden) {
        this.picForbidden = picForbidden;
    }

    public String getPicView() {
        return picView;
    }

    public void setPicView(String picView) {
        this.picView = picView;
    }

    public int getRowStatus() {
        return rowStatus;
    }

    public void setRowStatus(int rowStatus) {
        this.rowStatus = rowStatus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


}
