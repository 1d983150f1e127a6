/*
 * Holds one shop from the search list as Gson reads it, read-only through getters. A missing key
 * leaves the name and image null and the counts 0.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shop (branch) as the shop search lists it. star is the rating times ten (45 = 4.5 stars).
 */
public class Branch implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("branch_name")
    private String branchName;
    @SerializedName("branch_image")
    private String branchImage;
    @SerializedName("article_count")
    private int article_count;
    @SerializedName("star")
    private int star;

    public long getId() {
        return id;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchImage() {
        return branchImage;
    }

    public int getArticle_count() {
        return article_count;
    }

    /**
     * star is an int, so 45 / 10.0 gives 4.5, while 45 / 10 drops the half and gives 4.
     */
    public int getStar() {
        return star;
    }
}
