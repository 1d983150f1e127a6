/*
 * Holds a cell's fixed icon, title, target and tracking key, all set once in the constructor, plus
 * an unread count. The count is the only field that can change afterwards, through setCount.
 */
package com.welnelin.mishifeng.main.message.model;

/**
 * One cell of the messages tab's grid (likes and favourites, comments, mentions, new fans): its
 * icon, title, the page it opens, the tracking event of a tap and its unread count.
 */
public class MessageGridMenuModel {
    private final int resId;
    private final String title;
    private final String url;
    private final String trackConstKey;
    /**
     * count starts at 0 until setCount runs, and any int is stored unchecked, negatives included.
     */
    private int count;

    public MessageGridMenuModel(int resId, String title, String url, String trackConstKey) {
        this.resId = resId;
        this.title = title;
        this.url = url;
        this.trackConstKey = trackConstKey;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTrackConstKey() {
        return trackConstKey;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
