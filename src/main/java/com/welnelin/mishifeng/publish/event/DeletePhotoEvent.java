/*
 * Carries the position and path of a photo, both passed at construction, plus a selected flag that
 * starts false until setSelected changes it.
 */
package com.welnelin.mishifeng.publish.event;

public class DeletePhotoEvent {
    private int position;
    private String path;
    private boolean selected;

    public DeletePhotoEvent(int position, String path) {
        this.position = position;
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
