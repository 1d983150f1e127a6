/*
 * Gson fills this Serializable shop record, and screens may change it in place. id, name, image,
 * star, article count and the collected flag have setters, while address, phone, coordinates and
 * distance stay as the reply sent them.
 */
package com.welnelin.mishifeng.product.detail.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shop (branch) as a product, an order or a note shows it. star is the rating times ten (45 =
 * 4.5 stars); distance is in metres from the user.
 */
public class Branch implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("address")
    private String address;
    /**
     * Empty rather than null when the reply has no phone key, because Gson only overwrites the
     * initializer when the key is present.
     */
    @SerializedName("phone")
    private String phone = "";
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("star")
    private int star;
    @SerializedName("article_count")
    private int articleCount;
    @SerializedName("distance")
    private int distance;
    /**
     * Flipped in place through setCollected by CollectBranchObserver after a successful request.
     * The value before the flip picks which toast is shown.
     */
    @SerializedName("is_collected")
    private boolean collected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public int getDistance() {
        return distance;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
