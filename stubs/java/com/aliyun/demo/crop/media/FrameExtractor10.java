/*
 * Stand-in for the crop module of the Aliyun short-video demo (com.aliyun.demo.crop), which no
 * registry serves: only the members the app calls, and the frame lookup its trim adapter uses.
 * Takes frames of a video with the platform's MediaMetadataRetriever.
 */
package com.aliyun.demo.crop.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FrameExtractor10 {
    private String source;

    public void setDataSource(String source) {
        this.source = source;
    }

    /** The frame nearest to the time (milliseconds), or null when none can be read. */
    public Bitmap getFrameAt(long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
