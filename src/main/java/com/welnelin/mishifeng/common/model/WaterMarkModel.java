/*
 * Gson fills a template from JSON and can write it back the same way. Because selected also
 * carries a SerializedName, it is written to the saved JSON and read back from it, so a stored
 * list keeps the user's pick. Every other field is read-only here. Java serialization works
 * because all fields are primitives or Strings.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A watermark template. pic is the image drawn on the photo; pic_view and pic_forbidden are the
 * chip images for an active and an inactive template. type picks the layout of the image and the
 * "name_prefix + nickname" text (1, 2, 3 or 5); x and y offset the text, and from_msf_y the extra
 * line drawn when from_msf is set. Serializable because PhotoItem.Watermark holds it. The list is
 * also kept as Gson JSON in the "watermarkModels" preference.
 */
public class WaterMarkModel implements Serializable {
    /**
     * A long, so ids above the int range are kept whole.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("pic")
    private String pic;
    @SerializedName("pic_view")
    private String picView;
    @SerializedName("pic_forbidden")
    private String picForbidden;
    @SerializedName("is_active")
    private boolean active;
    /**
     * Other values are stored as they come; nothing in this class checks them.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("name_prefix")
    private String namePrefix;
    @SerializedName("x")
    private int x;
    @SerializedName("y")
    private int y;
    @SerializedName("from_msf")
    private boolean fromMsf;
    @SerializedName("from_msf_y")
    private int fromMsfY;
    /**
     * Set by the app for the chip the user picked; the server does not send it.
     */
    @SerializedName("selected")
    private boolean selected;

    public long getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getPicView() {
        return picView;
    }

    public String getPicForbidden() {
        return picForbidden;
    }

    public boolean isActive() {
        return active;
    }

    public int getType() {
        return type;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isFromMsf() {
        return fromMsf;
    }

    public int getFromMsfY() {
        return fromMsfY;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only mutable field. Changing it changes what is written when the list is saved as JSON
     * again.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
