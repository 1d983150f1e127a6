/*
 * Wraps one TopicMode (type 2 in TopicListAdapter) or a list of them (type 1, the horizontal
 * strip) as one adapter row. The int constructor creates rows that carry no topic data, such as
 * titles or placeholders. Each setter stores its data and item type together, so the layout is
 * chosen in the same call that supplies the data.
 */
package com.welnelin.mishifeng.main.interaction.mode;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class TopicWarpItem implements MultiItemEntity {
    private int itemType;
    /**
     * These two fields are package-private, so code in this package can set them directly without
     * changing itemType.
     */
    TopicMode topic;
    List<TopicMode> topics;

    public TopicMode getTopic() {
        return this.topic;
    }

    public List<TopicMode> getTopics() {
        return this.topics;
    }

    @Override
    public int getItemType() {
        return this.itemType;
    }

    public TopicWarpItem(int itemType) {
        this.itemType = itemType;
    }

    public void setTopic(TopicMode topic, int itemType) {
        this.topic = topic;
        this.itemType = itemType;
    }

    /**
     * Leaves itemType at 0 until setTopic or setTopics assigns one.
     */
    public TopicWarpItem() {
    }

    public void setTopics(List<TopicMode> topics, int itemType) {
        this.topics = topics;
        this.itemType = itemType;
    }

}
