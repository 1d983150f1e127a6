/*
 * Wraps one PhotoItem chosen as a cover; it is set only by the constructor, since the class has no
 * setter.
 */
package com.welnelin.mishifeng.publish.event;

import com.welnelin.mishifeng.common.model.PhotoItem;

public class AppendCoverPhotoEvent {
    private PhotoItem coverPhoto;

    public AppendCoverPhotoEvent(PhotoItem photoItem) {
        coverPhoto = photoItem;
    }

    public PhotoItem getCoverPhoto() {
        return coverPhoto;
    }
}
