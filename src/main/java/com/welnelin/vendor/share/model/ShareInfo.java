/*
 * Serializable holder of public mutable fields for one share: target, title, description, type,
 * page and user strings, a boolean flag, and an image given as string, resource id, disk path or
 * in-memory bitmap.
 */
package com.welnelin.vendor.share.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareInfo implements Serializable {

    public String target;
    public String title;
    public String description;
    public String image;
    public String shareType;
    public String pagePath;
    public String userName;
    public boolean isMini;
    public int resId;

    public String diskPath;
    public Bitmap bitmap;
}
