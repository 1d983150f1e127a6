/*
 * Serializable model of a branch as read from JSON: id, name, star text, head picture, article
 * count, share data and the products it lists. Fields with @SerializedName map to the named
 * snake_case keys, and the rest match by field name. Two booleans hold selection state for
 * choosing branches. The share object reuses Product.DetailShare.
 */
package com.welnelin.mishifeng.product.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Favoritebranch implements Serializable {

    /**
     * Package-private, unlike the other fields, so same-package code can reach it without the
     * accessor.
     */
    List<Product> activity;
    @SerializedName("article_count")
    private int articleCount;
    @SerializedName("branch_head_pic")
    private String branchHeadPic;
    private int id;
    // 自定义是否显示在选择框的数据
    private boolean isOnSelect;
    /**
     * Both selection flags start false; they sit beside the JSON data and are flipped through
     * their setters.
     */
    private boolean isSelected;
    @SerializedName("name")
    private String name;
    private Product.DetailShare share;
    /**
     * The star value is kept as a String, so any numeric use needs parsing first.
     */
    @SerializedName("star")
    private String star;

    public List<Product> getActivity() {
        return activity;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public String getBranchHeadPic() {
        return branchHeadPic;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Product.DetailShare getShare() {
        return share;
    }

    public String getStar() {
        return star;
    }

    public boolean isOnSelect() {
        return isOnSelect;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setActivity(List<Product> activity) {
        this.activity = activity;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public void setBranchHeadPic(String branchHeadPic) {
        this.branchHeadPic = branchHeadPic;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The setter drops the "is" prefix, so the accessor pair is isOnSelect/setOnSelect.
     */
    public void setOnSelect(boolean onSelect) {
        isOnSelect = onSelect;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShare(Product.DetailShare share) {
        this.share = share;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
