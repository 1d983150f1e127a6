/*
 * Holds a city that is either read by Gson or built field by field through the setters, plus a
 * local stamp of when it was located. After a location fix the caller must call setLastTime, and
 * isExpireTime then compares the current clock with that stamp. status has a getter but no setter,
 * so a city built by hand keeps status 0.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A city (or, in the nearby-CBD list, a business district) with its coordinates and map ids. The
 * keys match the city list items (CityItem). The chosen city is kept as this class's Gson JSON in
 * Settings.
 */
public class City implements Serializable {
    /**
     * How long a located city stays fresh after setLastTime.
     */
    private static final long EXPIRE_MILLIS = 5 * 60 * 1000L;

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lng")
    private double longitude;
    @SerializedName("amap_city_id")
    private int amapCityId;
    @SerializedName("baidu_city_id")
    private int baiduCityId;
    @SerializedName("zone_id")
    private int zoneId;
    /**
     * 1 when the city is open (开通).
     */
    @SerializedName("status")
    private int status;

    /**
     * When this city was located, in ms. Local only: transient, so neither Gson nor Java
     * serialization keeps it, and a restored city counts as expired.
     */
    private transient long lastTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAmapCityId() {
        return amapCityId;
    }

    public int getBaiduCityId() {
        return baiduCityId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAmapCityId(int amapCityId) {
        this.amapCityId = amapCityId;
    }

    public void setBaiduCityId(int baiduCityId) {
        this.baiduCityId = baiduCityId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * True when the location is older than EXPIRE_MILLIS, or was never stamped by setLastTime.
     */
    public boolean isExpireTime() {
        // With lastTime still 0, the difference is the whole epoch time, far above 300000 ms, so
        // the city counts as expired. Stamped at t, it turns expired only from t + 300001 ms,
        // because the test is strictly greater. If the device clock is moved back, the difference
        // goes negative and the city stays fresh.
        return System.currentTimeMillis() - lastTime > EXPIRE_MILLIS;
    }

    @Override
    public String toString() {
        // Prints every field except baiduCityId and lastTime.
        return "City{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", lat=" + latitude +
                ", lng=" + longitude +
                ", zoneId=" + zoneId +
                ", amapCityId=" + amapCityId +
                ", status=" + status +
                '}';
    }
}
