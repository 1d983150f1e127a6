/*
 * Extends the generic Page with one more list, read from the JSON key topics. Gson fills the
 * inherited Page fields and topicsTags from the same JSON object.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.Tags;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagsPage<T> extends Page<T> {
    @SerializedName("topics")
    private List<Tags> topicsTags;

    public List<Tags> getTopicsTags() {
        return topicsTags;
    }

    public void setTopicsTags(List<Tags> topicsTags) {
        this.topicsTags = topicsTags;
    }
}
