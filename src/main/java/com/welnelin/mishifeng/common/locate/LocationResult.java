/*
 * Value object for one location attempt: a success flag, its creation time, coordinates with
 * accuracy, and reverse-geocoded address parts. fromLocation builds successful results and
 * failure() builds empty ones. LocationHelper fills street, poiName, aoiName and description after
 * construction.
 */
package com.welnelin.mishifeng.common.locate;

public class LocationResult {

    public boolean success;
    /**
     * Set from System.currentTimeMillis() in both constructors, so it records when this object was
     * built, in epoch milliseconds.
     */
    public long timestamp;
    public double longitude;
    public double latitude;
    /**
     * Passed through from the SDK; toString labels it in metres.
     */
    public double accuracy;

    //国家
    public String country;
    //省
    public String province;
    //市
    public String city;
    //区
    public String district;
    //城市编码
    public String cityCode;
    //区域编码
    public String adCode;
    //地址
    public String address;

    //街道
    public String street;
    //地标
    public String poiName;
    //AOI
    public String aoiName;
    //描述
    public String description;

    /**
     * Leaves the coordinates at 0.0 and every string null; failure() uses this constructor.
     */
    public LocationResult(boolean success) {
        this.success = success;
        this.timestamp = System.currentTimeMillis();
    }

    public static LocationResult failure() {
        return new LocationResult(false);
    }

    /**
     * Omits street, poiName, aoiName and description; null strings print as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "LocationResult{" +
                "定位: " + (success?"成功":"失败") +
                ", 定位时间: " + timestamp +
                ", 经度:" + longitude +
                ", 纬度:"+latitude+
                ", 精度:" + accuracy + "米" +
                ", 国家:'" + country + '\'' +
                ", 省:'" + province + '\'' +
                ", 市:'" + city + '\'' +
                ", 区:'" + district + '\'' +
                ", 城市编码:'" + cityCode + '\'' +
                ", 区域编码:'" + adCode + '\'' +
                ", 地址:'" + address + '\'' +
                '}';
    }

    /**
     * Always sets success to true, so callers use it only for a location they already judged
     * valid.
     */
    public static LocationResult fromLocation(double longitude, double latitude, double accuracy,
                                               String country, String province, String city, String district,String cityCode,String adCode,String address) {
        return new LocationResult(true, longitude, latitude, accuracy, country, province, city, district, cityCode,adCode,address);
    }

    public LocationResult(boolean success, double longitude, double latitude, double accuracy,
                           String country, String province, String city, String district,String cityCode,String adCode,String address) {
        this.success = success;
        this.timestamp = System.currentTimeMillis();
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.address = address;
    }
}
