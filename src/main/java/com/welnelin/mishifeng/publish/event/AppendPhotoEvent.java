/*
 * Payload holding a list of photo items and a list of media-info records; only the media-info list
 * can be assigned after construction, through setMediaInfos.
 */
package com.welnelin.mishifeng.publish.event;

import com.aliyun.svideo.base.MediaInfo;
import com.welnelin.mishifeng.common.model.PhotoItem;

import java.util.ArrayList;

public class AppendPhotoEvent {
    private ArrayList<PhotoItem> photoItems;
    private ArrayList<MediaInfo> mediaInfos;

    public ArrayList<MediaInfo> getMediaInfos() {
        return mediaInfos;
    }

    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list are seen through
     * getMediaInfos.
     */
    public void setMediaInfos(ArrayList<MediaInfo> mediaInfos) {
        this.mediaInfos = mediaInfos;
    }
}
