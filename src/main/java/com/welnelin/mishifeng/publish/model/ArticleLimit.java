/*
 * Gson-mapped settings holding three integer thresholds (min, middle, max), two honey values named
 * for recommending and publishing, and a list of keyed tip strings. Each field binds to its JSON
 * key through @SerializedName, so renaming a Java field leaves the wire format unchanged.
 * initArticleImit builds a default by parsing a fixed JSON string instead of calling setters.
 */
package com.welnelin.mishifeng.publish.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ArticleLimit implements Serializable {
    @SerializedName("min")
    private int min;
    @SerializedName("middle")
    private int middle;
    @SerializedName("max")
    private int max;

    @SerializedName("recommend_honey")
    private int recommend_honey;
    @SerializedName("publish_honey")
    private int publish_honey;

    @SerializedName("tips")
    private List<TipsBean> tips;

    public int getRecommend_honey() {
        return recommend_honey;
    }

    public void setRecommend_honey(int recommend_honey) {
        this.recommend_honey = recommend_honey;
    }

    public int getPublish_honey() {
        return publish_honey;
    }

    public void setPublish_honey(int publish_honey) {
        this.publish_honey = publish_honey;
    }

    /**
     * Each call parses the literal into a new instance with min 20, middle 100, max 1000,
     * publish_honey 100 and recommend_honey 1000; the string has no tips key, so tips stays null
     * and callers of getTips must handle that.
     */
    public static ArticleLimit initArticleImit() {
        Gson gson = new Gson();
        ArticleLimit articleLimit = gson.fromJson("{\"min\":20,\"middle\":100,\"max\":1000,\"publish_honey\":100,\"recommend_honey\":1000}", ArticleLimit.class);
        return articleLimit;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMiddle() {
        return middle;
    }

    public void setMiddle(int middle) {
        this.middle = middle;
    }

    public List<TipsBean> getTips() {
        return tips;
    }

    public void setTips(List<TipsBean> tips) {
        this.tips = tips;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * One tip entry pairing an integer key with a string value; the explicit no-arg constructor
     * lets Gson create instances through it.
     */
    public static class TipsBean implements Serializable {
        @SerializedName("key")
        private int key;
        @SerializedName("value")
        private String value;

        public TipsBean() {

        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
