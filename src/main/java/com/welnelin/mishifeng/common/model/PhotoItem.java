/*
 * Tracks one picture or video entry in a media list. It stores file data (path, size, mime type,
 * hash, dimensions), upload data (url, state) and video output strings, with an optional cover
 * PhotoItem and watermark. The type field tells an add-button slot (-1) from a real picture (0),
 * and state moves through the four STATE_ constants via updateState. Items sort by ascending id
 * through compareTo.
 */
package com.welnelin.mishifeng.common.model;

import java.io.Serializable;

public class PhotoItem implements Serializable, Comparable<PhotoItem> {
    /**
     * The state values run 0 to 3. The field default of 0 means a new item starts in
     * STATE_STANDBY.
     */
    public static final int STATE_STANDBY = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
    /**
     * TYPE_ADD_BTN marks a placeholder slot that is not a real picture; the field default of 0 is
     * TYPE_PICTURE.
     */
    public static final int TYPE_ADD_BTN = -1;
    public static final int TYPE_PICTURE = 0;
    public String hash;
    public int height;
    public String mimeType;
    public String name;
    public String path;
    public int position;
    public long size;
    public String url;
    public PhotoItem videoCoverItem;
    public String videoMedias;
    public String videoOutPutCompleteParam;
    public String videoOutPutParams;
    public int width;

    /**
     * Builds a bare slot of the given type, for example new PhotoItem(TYPE_ADD_BTN). All file
     * fields stay null or 0.
     */
    public PhotoItem(int type) {
        this.type = type;
    }

    /**
     * Builds a picture entry from a local file path and its size data. type stays 0 (TYPE_PICTURE)
     * and state stays 0 (STATE_STANDBY).
     */
    public PhotoItem(String path, int width, int height, long size) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.size = size;
    }
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Pairs an x/y position with a WaterMarkModel. It is Serializable so it can be stored inside a
     * serialized PhotoItem.
     */
    public static class Watermark implements Serializable{
        int x;
        int y;
        WaterMarkModel model;
        public Watermark(int x, int y, WaterMarkModel model) {
            this.x = x;
            this.y = y;
            this.model = model;
        }

        public WaterMarkModel getModel() {
            return model;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public void setModel(WaterMarkModel model) {
            this.model = model;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * Set only through setWMPoint; null means no watermark has been placed.
     */
    private Watermark WMPoint;
    private String waterPath;

    public String getHash() {
        return this.hash;
    }

    public int getHeight() {
        return this.height;
    }

    public int getId() {
        return this.id;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getPic() {
        return this.pic;
    }

    public int getPosition() {
        return this.position;
    }

    public long getSize() {
        return this.size;
    }

    public String getUrl() {
        return this.url;
    }

    public PhotoItem getVideoCoverItem() {
        return this.videoCoverItem;
    }

    public String getVideoMedias() {
        return this.videoMedias;
    }

    public String getVideoOutPutCompleteParam() {
        return this.videoOutPutCompleteParam;
    }

    public String getVideoOutPutParams() {
        return this.videoOutPutParams;
    }

    public PhotoItem.Watermark getWMPoint() {
        return this.WMPoint;
    }

    public String getWaterPath() {
        return this.waterPath;
    }

    public int getWidth() {
        return this.width;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setVideoCoverItem(PhotoItem videoCoverItem) {
        this.videoCoverItem = videoCoverItem;
    }

    public void setVideoMedias(String videoMedias) {
        this.videoMedias = videoMedias;
    }

    public void setVideoOutPutCompleteParam(String videoOutPutCompleteParam) {
        this.videoOutPutCompleteParam = videoOutPutCompleteParam;
    }

    public void setVideoOutPutParams(String videoOutPutParams) {
        this.videoOutPutParams = videoOutPutParams;
    }

    public void setWMPoint(PhotoItem.Watermark watermark) {
        this.WMPoint = watermark;
    }

    public void setWaterPath(String waterPath) {
        this.waterPath = waterPath;
    }

    @Override
    public String toString() {
        // Joins the values with commas. For example, position 2, path /a.jpg, 100 by 80, no url
        // and size 2048 gives "2, /a.jpg, 100*80, null, 2048".
        return String.valueOf(this.position) + ", " + this.path + ", " + this.width + "*" + this.height + ", " + this.url + ", " + this.size;
    }

    /**
     * Stores any int without range checks. It returns this so a call can chain, as in
     * list.add(item.updateState(STATE_UPLOADING)).
     */
    public PhotoItem updateState(int state) {
        this.state = state;
        return this;
    }

    @Override
    public int compareTo(PhotoItem photoItem) {
        // Returns the id difference, so ids 3 and 7 give -4 and a sort places id 3 first.
        return id - photoItem.id;
    }


    /**
     * These fields are declared last, but Java still runs their initializers before either
     * constructor body. So PhotoItem(int type) overwrites the default type of 0.
     */
    public int id;
    public int state = 0;
    public String pic;
    public int type = 0;
}
