/*
 * Splits a row into fixed parts, given to the constructor, and parts that setters change: the
 * subtitle, its prefix, the time and the unread count. The fixed frontType ties the row to one
 * kind of notice, so the latest notice of that kind can be copied into the changeable fields. time
 * starts empty and setTime maps null to empty. subTitle and subTitlePrefix have no such guard, so
 * they start null and take null as given.
 */
package com.welnelin.mishifeng.main.message.model;

/**
 * One row of the messages tab's list (a kind of notice): its icon, title, the page it opens and
 * the tracking event of a tap, with the latest notice of that kind as subtitle (after its
 * sender as prefix), its time, and how many are unread. titleResId is a badge beside the title
 * (0 for none).
 */
public class MessageListMenuModel {
    private final int resId;
    private final int titleResId;
    private final String title;
    private final String url;
    private final String trackConstKey;
    private final int frontType;
    private String subTitle;
    private String subTitlePrefix;
    private String time = "";
    /**
     * unReadCount starts at 0 and takes any int unchecked.
     */
    private int unReadCount;

    public MessageListMenuModel(int resId, int titleResId, String title, String url, String trackConstKey, int frontType) {
        this.resId = resId;
        this.titleResId = titleResId;
        this.title = title;
        this.url = url;
        this.trackConstKey = trackConstKey;
        this.frontType = frontType;
    }

    public int getResId() {
        return resId;
    }

    public int getTitleResId() {
        return titleResId;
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

    /**
     * The kind of notice this row stands for, as the server names it (front_type).
     */
    public int getFrontType() {
        return frontType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitlePrefix() {
        return subTitlePrefix;
    }

    public void setSubTitlePrefix(String subTitlePrefix) {
        this.subTitlePrefix = subTitlePrefix;
    }

    /**
     * Never null; a time in 1970 (no notice yet) is hidden by the row.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        // For example, setTime(null) stores an empty string, so a later getTime().isEmpty() is
        // true instead of throwing.
        this.time = time == null ? "" : time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
