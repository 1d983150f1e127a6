/*
 * Serializable id and path pair, so a list of them can travel in the gallery intent extra; the id
 * marks the image in delete events and serves as the pager's item id.
 */
package com.welnelin.mishifeng.common.widget.gallery;

import java.io.Serializable;

public class GalleryImage implements Serializable {
    int id;
    String path;

    public GalleryImage(int id, String path) {
        this.path = path;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
