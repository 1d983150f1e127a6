/*
 * Wraps either a DiscussMode or a bare title as one row of DiscussListAdapter, and the item type
 * chooses that row's layout. The title constructor sets type 3, setDiscuss stores the record and
 * its type together, and the no-argument constructor leaves the type at 0 until a setter runs.
 */
package com.welnelin.mishifeng.main.interaction.mode;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DiscussWarpItem implements MultiItemEntity {
    private int itemType;
    /**
     * This field is read and written only through getDiscuss and setDiscuss.
     */
    private DiscussMode topic;
    private String title;

    public DiscussWarpItem() {
    }

    public DiscussMode getDiscuss() {
        return this.topic;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }


    public DiscussWarpItem(String title) {
        this.title = title;
        this.itemType = 3;
    }

    public void setDiscuss(DiscussMode topic, int type) {
        this.topic = topic;
        this.itemType = type;
    }

    /**
     * This changes the layout choice without touching the wrapped discussion or title.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
