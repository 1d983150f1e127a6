/*
 * Gson fills list from the "list" key, and each item pairs a VOD video id with its play
 * credential. list is null when the key is missing.
 */
package com.welnelin.mishifeng.video.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The play credentials the server issues, one per VOD video asked for.
 */
public class VideoPlayAuth implements Serializable {
    @SerializedName("list")
    private ArrayList<VideoPlayAuthItem> list;

    public ArrayList<VideoPlayAuthItem> getList() {
        return list;
    }

    /**
     * Static, so items can be built and serialized without an outer VideoPlayAuth.
     */
    public static class VideoPlayAuthItem implements Serializable {
        @SerializedName("video_id")
        private String videoId;
        @SerializedName("play_auth")
        private String playAuth;

        public String getVideoId() {
            return videoId;
        }

        public String getPlayAuth() {
            return playAuth;
        }
    }
}
