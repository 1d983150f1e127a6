/*
 * Serializable branch record filled by Gson, holding contact details, coordinates, distance, area
 * and category info, and timestamps, with plain accessors. Fields without SerializedName map to
 * JSON keys spelled like the field.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BranchLocation implements Serializable {

    /**
     * No SerializedName, so Gson reads id, name, unknown, weight and branchTmpId under their field
     * names.
     */
    private int id;
    private String name; // 名称
    private String unknown = "";
    @SerializedName("status")
    private int status; // 状态
    private int weight; // 权重
    @SerializedName("contactor")
    private String contactor; // 联系人
    @SerializedName("phone")
    private String phone; // 电话
    /**
     * Stored as double here, while ArticleLocal keeps lat and lng as strings.
     */
    @SerializedName("lat")
    private double lat; // 纬度
    @SerializedName("lng")
    private double lng; // 经度
    @SerializedName("address")
    private String address; // 地址
    @SerializedName("branch_name")
    private String branchName; // 品牌名称
    @SerializedName("branch_head_pic")
    private String branchImage; // 品牌头图
    private int branchTmpId;
    @SerializedName("distance")
    private long distance; // 距离

    /**
     * zone_id arrives as an int here, whereas ArticleLocal stores its zone_id as a String.
     */
    @SerializedName("zone_id")
    private int zoneId; // 所属地区
    /**
     * cbd_info and cat_info share the CBDInfo type, so both objects are parsed with the same
     * fields.
     */
    @SerializedName("cbd_info")
    private CBDInfo cbdInfo;
    @SerializedName("cat_info")
    private CBDInfo catInfo;

    /**
     * Kept as the raw int from the server rather than as a boolean.
     */
    @SerializedName("is_hot")
    private int isHot;

    @SerializedName("description")
    private String description; // 描述
    /**
     * Held as long; this class applies no unit or time-zone conversion to either timestamp.
     */
    @SerializedName("created_at")
    private long createdAt; // 创建时间
    @SerializedName("updated_at")
    private long updatedAt; // 更新时间

    /**
     * Getters return the stored values and references directly, with no copying.
     */
    public String getAddress() {
        return address;
    }

    public String getBranchImage() {
        return branchImage;
    }

    public String getBranchName() {
        return branchName;
    }

    public int getBranchTmpId() {
        return branchTmpId;
    }

    public CBDInfo getCatInfo() {
        return catInfo;
    }

    public CBDInfo getCbdInfo() {
        return cbdInfo;
    }

    public String getContactor() {
        return contactor;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public long getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public int getIsHot() {
        return isHot;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public String getUnknown() {
        return unknown;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getWeight() {
        return weight;
    }

    public int getZoneId() {
        return zoneId;
    }


    /**
     * Setters accept any value, including null strings and negative numbers, with no validation.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setBranchImage(String branchImage) {
        this.branchImage = branchImage;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setBranchTmpId(int branchTmpId) {
        this.branchTmpId = branchTmpId;
    }

    public void setCatInfo(CBDInfo catInfo) {
        this.catInfo = catInfo;
    }

    public void setCbdInfo(CBDInfo cbdInfo) {
        this.cbdInfo = cbdInfo;
    }

    public void setContactor(String contactor) {
        this.contactor = contactor;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnknown(String unknown) {
        this.unknown = unknown;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Takes an int, so a string zone id such as ArticleLocal's has to be parsed before it can be
     * stored here.
     */
    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }
}
