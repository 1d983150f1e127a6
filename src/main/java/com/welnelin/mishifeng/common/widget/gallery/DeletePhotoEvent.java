/*
 * Result of one delete attempt, posted on the EventBus with the photo's id and path; deleted stays
 * false unless it is set after the file was removed.
 */
package com.welnelin.mishifeng.common.widget.gallery;

public class DeletePhotoEvent {
    private int id;
    private String path;
    private boolean deleted;

    public DeletePhotoEvent(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
