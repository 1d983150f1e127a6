/*
 * An immutable event. The constructor keeps only the album name and the bucket id and does not
 * store the view argument. The getters return the values as given, so a null bucketId passes
 * through unchanged.
 */
package com.welnelin.mishifeng.publish.event;

import android.view.View;

/**
 * An album of the album list was tapped (the tapped view): its name and its bucket id (null for
 * all photos).
 */
public class AlbumSelectedEvent {
    private final String albumName;
    private final String bucketId;

    public AlbumSelectedEvent(View view, String albumName, String bucketId) {
        this.albumName = albumName;
        this.bucketId = bucketId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getBucketId() {
        return bucketId;
    }
}
