/*
 * Describes one city as JSON fields mapped by Gson through the SerializedName keys, with plain
 * getters and setters for each field. The static from method builds one from a common City model
 * by copying only its id, name, address, coordinates and the three external ids. Two items are
 * equal when both id and name match, so a list lookup treats items with the same id and name as
 * the same city.
 */
package com.welnelin.mishifeng.city.model;

import com.welnelin.mishifeng.common.model.City;
import com.google.gson.annotations.SerializedName;

public class CityItem {
    private String address;

    /**
     * Gson fills these from the snake_case JSON keys named in each annotation; fields without one
     * use their own name as the key.
     */
    @SerializedName("amap_city_id")
    private int amapCityId;

    @SerializedName("baidu_city_id")
    private int baiduCityId;

    private String cover;

    @SerializedName("first_pin_yin")
    private String firstPinyin;

    private int id;

    @SerializedName("is_hot")
    private int isHot;

    /**
     * Read from the short JSON keys "lat" and "lng" respectively.
     */
    @SerializedName("lat")
    private double latitude;

    @SerializedName("launched_at")
    private int launchedAt;

    @SerializedName("lng")
    private double longitude;

    private String name;

    @SerializedName("province_name")
    private String provinceName;

    private int status;

    private int weight;

    @SerializedName("zone_id")
    private int zoneId;

    /**
     * Passing null throws NullPointerException at the first getter call. Cover, firstPinyin,
     * isHot, launchedAt, provinceName, status and weight are not copied, so they stay null or 0 on
     * the result.
     */
    public static CityItem from(City city) {
        CityItem item = new CityItem();
        item.setId(city.getId());
        item.setName(city.getName());
        item.setAddress(city.getAddress());
        item.setLatitude(city.getLatitude());
        item.setLongitude(city.getLongitude());

        item.setAmapCityId(city.getAmapCityId());
        item.setBaiduCityId(city.getBaiduCityId());
        item.setZoneId(city.getZoneId());
        return item;
    }

    public String getAddress() {
        return address;
    }

    public int getAmapCityId() {
        return amapCityId;
    }

    public int getBaiduCityId() {
        return baiduCityId;
    }

    public String getCover() {
        return cover;
    }

    public String getFirstPinyin() {
        return firstPinyin;
    }

    public int getId() {
        return id;
    }

    public int getIsHot() {
        return isHot;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLaunchedAt() {
        return launchedAt;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getStatus() {
        return status;
    }

    public int getWeight() {
        return weight;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmapCityId(int amapCityId) {
        this.amapCityId = amapCityId;
    }

    public void setBaiduCityId(int baiduCityId) {
        this.baiduCityId = baiduCityId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFirstPinyin(String firstPinyin) {
        this.firstPinyin = firstPinyin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLaunchedAt(int launchedAt) {
        this.launchedAt = launchedAt;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public boolean equals(Object o) {
        // Same instance short-circuits; a null or a different runtime class (including a subclass)
        // is never equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityItem cityItem = (CityItem) o;

        if (id != cityItem.id) return false;
        // Null-safe name comparison: two null names count as equal, a null and a non-null name do
        // not.
        return name != null ? name.equals(cityItem.name) : cityItem.name == null;
    }

    @Override
    public int hashCode() {
        // Seeds with id and folds in each string's hash with multiplier 31, using 0 for null; for
        // id 5 with name and address both null this yields 31 * (31 * 5) = 4805.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }
}
