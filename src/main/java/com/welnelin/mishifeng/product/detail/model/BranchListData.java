/*
 * A read-only row filled by Gson. Unlike Branch it has no coordinates, image or collected flag,
 * and its name comes from the branch_name key rather than name.
 */
package com.welnelin.mishifeng.product.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One shop of a merchant's branch list. star is the rating times ten; distance is in metres.
 */
public class BranchListData implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("branch_name")
    private String branchName;
    @SerializedName("address")
    private String address;
    /**
     * Empty rather than null when the key is missing, because Gson only replaces the initializer
     * when phone is in the reply.
     */
    @SerializedName("phone")
    private String phone = "";
    @SerializedName("star")
    private int star;
    @SerializedName("article_count")
    private int articleCount;
    @SerializedName("distance")
    private int distance;

    public int getId() {
        return id;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public int getStar() {
        return star;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public int getDistance() {
        return distance;
    }
}
