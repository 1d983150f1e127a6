/*
 * Callbacks fired when a photo is selected or unselected.
 */
package com.welnelin.mishifeng.publish.view;

import com.welnelin.mishifeng.publish.model.Photo;

public interface OnPhotoSelectListenter {
    void onPhotoSelected(Photo photo);
    void onPhotoUnselected(Photo photo);
}
