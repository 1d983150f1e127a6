/*
 * Finds a route from the device's current position to a fixed destination and publishes it as
 * LiveData. The constructor reads the destination and route type from a string map.
 * locateThenSearch gets a location and hands it to preSearchRoute; if the location has no city
 * code, a reverse geocode supplies one before searchRouteResult sends the async bus, drive or walk
 * query. Route results arrive through routeSearchListener, which is attached only while the
 * LiveData has active observers, and several failure branches publish null instead of a result.
 */
package com.welnelin.mishifeng.map.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.welnelin.mishifeng.common.locate.LocationResult;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.LocateUtils;

import java.util.HashMap;

import timber.log.Timber;

public class RouteLiveData extends LiveData<RouteResult> {

    private RouteSearch routeSearch;
    private LatLonPoint destination;
    private int routeType;
    private GeocodeSearch geocodeSearch;

    /**
     * Expects the keys "lat", "lng" and "route_type". A missing key or non-numeric text throws
     * inside the try and is only logged, so fields after the failing step keep their defaults; for
     * example, a bad "lat" leaves routeType at 0 and geocodeSearch null.
     */
    public RouteLiveData(Context context, HashMap<String, String> routePoint) {
        try {
            routeSearch = new RouteSearch(context);
            destination = new LatLonPoint(Double.parseDouble(routePoint.get("lat")),
                    Double.parseDouble(routePoint.get("lng")));
            routeType = Integer.parseInt(routePoint.get("route_type"));
            geocodeSearch = new GeocodeSearch(context);
            // geocodeListener is already non-null here, because Java runs field initializers
            // before the constructor body.
            geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
        } catch (Exception e) {
            Timber.d("RouteLiveData init error %s", e.getMessage());
        }
    }

    @Override
    protected void onActive() {
        // Route results reach setValue only through this listener, so it is attached when
        // observers become active and cleared in onInactive when none remain.
        routeSearch.setRouteSearchListener(routeSearchListener);
        Timber.d("onActive %s", this);
    }

    @Override
    protected void onInactive() {
        routeSearch.setRouteSearchListener(null);
        Timber.d("onInactive %s", this);
    }

    private void preSearchRoute(LocationResult locationResult) {
        Timber.d("(preSearchRoute with lastLocationResult:%s", locationResult);
        // A null or empty city code takes the reverse-geocode path, which fills the code in and
        // then calls searchRouteResult itself.
        if (TextUtils.isEmpty(locationResult.cityCode)) {
            requestRegeocode(new LatLonPoint(locationResult.latitude, locationResult.longitude));
        } else {
            searchRouteResult(locationResult);
        }
    }

    public void locateThenSearch() {
        LocateUtils.locate(1, new LocateUtils.OnLocateListener() {
            @Override
            public void onLocateFailed() {
                // A failed locate only logs, so observers keep whatever value they last saw.
                Timber.d("定位中...");
            }

            @Override
            public void onLocated(int from, LocationResult locationResult, City city) {
                if (locationResult != null) {
                    Timber.d("(当前定位)");
                    preSearchRoute(locationResult);
                } else {
                    Timber.d("onLocateResult  is null ");
                    // A null location publishes null so observers learn the search ended without a
                    // route.
                    setValue(null);
                }
            }
        });
    }

    private void searchRouteResult(LocationResult locationResult) {
        try {
            // The start point is the located position; the destination was fixed in the
            // constructor.
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(locationResult.latitude, locationResult.longitude), destination);
            // Any routeType other than 1, 2 or 3, such as the default 0, sends no query and
            // publishes nothing.
            if (routeType == 1) {// 公交
                RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
                        0, locationResult.cityCode + "", 1);
                routeSearch.calculateBusRouteAsyn(query);
            } else if (routeType == 2) {// 驾车
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                        0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                routeSearch.calculateDriveRouteAsyn(query);
            } else if (routeType == 3) {// 步行
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
                routeSearch.calculateWalkRouteAsyn(query);
            }
        } catch (Exception e) {
            Timber.d("searchRouteResult is error %s", e.getMessage());
            // Any exception while building or sending a query publishes null.
            setValue(null);
        }
    }

    /**
     * The answer comes back asynchronously in geocodeListener.onRegeocodeSearched.
     */
    public void requestRegeocode(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米(米)，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocodeSearch.getFromLocationAsyn(query);
    }

    private GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            // Only rCode 1000 goes on to the route search; every other code publishes null.
            if (rCode == 1000) {
                // The city code must be non-empty, because the bus query in searchRouteResult is
                // built with it.
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getCityCode())) {
                    LocationResult mLocationResult = new LocationResult(true);
                    // The start point is the point the query asked about, with the city code the
                    // geocode result found for it.
                    mLocationResult.latitude = regeocodeResult.getRegeocodeQuery().getPoint().getLatitude();
                    mLocationResult.longitude = regeocodeResult.getRegeocodeQuery().getPoint().getLongitude();
                    mLocationResult.cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
                    searchRouteResult(mLocationResult);
                } else {
                    Timber.d("onRegeocodeSearched is error result : %s",regeocodeResult);
                    setValue(null);
                }
            } else {
                Timber.d("onRegeocodeSearched is error code : %d",rCode);
                setValue(null);
            }
        }
    };

    // 路径规划监听
    private RouteSearch.OnRouteSearchListener routeSearchListener = new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
            // The code i is only logged; the result object is published as it is, whatever the
            // code.
            Timber.d("(onBusRouteSearched) code:%d", i);
            setValue(busRouteResult);
        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
            Timber.d("(onDriveRouteSearched) code:%d", i);
            setValue(driveRouteResult);
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
            Timber.d("(onWalkRouteSearched) code:%d", i);
            setValue(walkRouteResult);
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
            // Ride results are published in the same way as the other three route kinds.
            Timber.d("(onRideRouteSearched) code:%d", i);
            setValue(rideRouteResult);
        }
    };
}
