/*
 * Holds one category as Gson reads it and defines value equality over id, title and icon together.
 * hashCode is built from the same three fields, so equal items hash alike in sets and maps.
 */
package com.welnelin.mishifeng.main.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * One article category of the home feed ("category" of the home data): a tab of the feed, with an
 * optional animated icon. Two items are equal when all their fields are, so an unchanged
 * category list from the server keeps the feed's pages.
 */
public class TabItem implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("icon")
    private String icon;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, and a null argument fails it, giving false.
        if (!(o instanceof TabItem)) {
            return false;
        }
        TabItem other = (TabItem) o;
        // Objects.equals treats two null titles or icons as equal. For example, two items with id
        // 3, the same title and no icon are equal, but a changed icon alone makes them differ.
        return id == other.id && Objects.equals(title, other.title) && Objects.equals(icon, other.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, icon);
    }
}
