/*
 * Gson model of one order from the order list, with every field kept as JSON text. It is
 * Serializable, so a chosen order can be put whole into an Intent or Bundle and read back by the
 * screen that receives it.
 */
package com.welnelin.mishifeng.main.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One order of the user, as the order list gives it, to be bound to a note. Ids and the article
 * status are kept as text, the form in which the chosen order goes back to the publish screen.
 * article_status 4 means a rejected note is still bound to the order.
 */
public class Order implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("activity_id")
    private String activityId;
    @SerializedName("item_name")
    private String itemName;
    @SerializedName("item_pic")
    private String itemPic;
    @SerializedName("branch_name")
    private String branchName;
    @SerializedName("article_id")
    private String articleId;
    /**
     * Kept as a string, so checks against it must compare text such as "4", not a number.
     */
    @SerializedName("article_status")
    private String articleStatus;

    public String getId() {
        return id;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPic() {
        return itemPic;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getArticleStatus() {
        return articleStatus;
    }
}
