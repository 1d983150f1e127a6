/*
 * Static helpers that turn search-library LatLonPoints into map-library LatLngs for the route
 * overlays.
 */
package com.welnelin.mishifeng.map.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the search library's points to the map library's.
 */
public final class AMapServicesUtil {

    private AMapServicesUtil() {
    }

    /**
     * The point must not be null, because its fields are read directly.
     */
    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static ArrayList<LatLng> convertToLatLngList(List<LatLonPoint> points) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        // A null list gives an empty list rather than null.
        if (points != null) {
            for (LatLonPoint point : points) {
                latLngs.add(convertToLatLng(point));
            }
        }
        return latLngs;
    }
}
