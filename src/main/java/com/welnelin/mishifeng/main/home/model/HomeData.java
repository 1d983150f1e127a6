/*
 * Gson model for the home category response: a list of tab items plus an interaction block holding
 * three GroupTabItem entries. MainRepository also serializes it to JSON for its local cache and
 * parses it back, so the same SerializedName keys govern both the network and the cached form.
 */
package com.welnelin.mishifeng.main.home.model;

import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeData {
    @SerializedName("interact")
    private InteractBean interact;
    /**
     * The JSON key is category, not the field name; changing a SerializedName leaves earlier
     * cached JSON under the old key, which then parses to null.
     */
    @SerializedName("category")
    private ArrayList<TabItem> tabItems;

    public InteractBean getInteract() {
        return interact;
    }

    public ArrayList<TabItem> getTabItems() {
        return tabItems;
    }

    public void setInteract(InteractBean interact) {
        this.interact = interact;
    }

    public void setTabItems(ArrayList<TabItem> tabItems) {
        this.tabItems = tabItems;
    }

    public static class InteractBean {
        @SerializedName("discuss")
        private GroupTabItem discussX;
        @SerializedName("free_activity")
        private GroupTabItem freeActivity;
        @SerializedName("topic")
        private GroupTabItem topicX;

        public GroupTabItem getDiscussX() {
            return discussX;
        }

        public GroupTabItem getFreeActivity() {
            return freeActivity;
        }

        public GroupTabItem getTopicX() {
            return topicX;
        }

        public void setDiscussX(GroupTabItem discussX) {
            this.discussX = discussX;
        }

        public void setFreeActivity(GroupTabItem freeActivity) {
            this.freeActivity = freeActivity;
        }

        public void setTopicX(GroupTabItem topicX) {
            this.topicX = topicX;
        }
    }
}
