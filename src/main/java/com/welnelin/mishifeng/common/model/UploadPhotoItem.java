/*
 * Mutable state of one picked picture as it goes through upload. It starts from a uri and a media
 * type, and then the status and the file store's fields are set one by one. id, uri, key, width,
 * height and uploadStatus can be read back. hash, size and name are only written here.
 */
package com.welnelin.mishifeng.common.model;

import android.net.Uri;

/**
 * A picture picked for a report or feedback upload. uri points at the local file (or, for the
 * add tile, at the placeholder drawable). After the upload, key, hash, size, name and the
 * dimensions come from the file store's answer. uploadStatus: 3 failed, 4 uploaded.
 */
public class UploadPhotoItem {
    /**
     * Stays 0 unless setId is called; neither constructor sets it.
     */
    private int id;
    private Uri uri;
    /**
     * MediaStore media type of the file; 1 is an image.
     */
    private int mediaType;
    /**
     * Starts at 0, which is neither the failed nor the uploaded value, until setUploadStatus is
     * called.
     */
    private int uploadStatus;
    private String key;
    private String hash;
    private int width;
    private int height;
    private int size;
    private String name;

    /**
     * For the add tile, whose uri is set afterwards.
     */
    public UploadPhotoItem() {
    }

    /**
     * mediaType is kept as given; this class has no getter for it.
     */
    public UploadPhotoItem(Uri uri, int mediaType) {
        this.uri = uri;
        this.mediaType = mediaType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }
}
