/*
 * Holds the AMap markers and polylines that one drawn route adds, so the route can be framed by
 * the camera, have its step markers shown or hidden, or be removed at once. Drawing goes through
 * addStartAndEndMarker, addStationMarker and addPolyLine, which record what they add.
 * removeFromMap and setNodeIconVisible then work over those records, and zoomToSpan reads the
 * points of the recorded lines. aMap, startPoint and endPoint must be set before any add method
 * runs, since those methods call aMap directly. The colour, width and icon getters are overridable
 * styling for the lines and the step markers.
 */
package com.welnelin.mishifeng.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.welnelin.mishifeng.map.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route overlays: keeps the markers and lines a route puts on the map so that they
 * can be removed together, and draws the start and end markers.
 */
public class RouteOverlay {
    /**
     * Holds step markers only; the start and end markers are kept apart so that setNodeIconVisible
     * never hides them.
     */
    private final List<Marker> stationMarkers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private Marker startMarker;
    private Marker endMarker;
    protected AMap aMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    /**
     * Whether the markers of the route's steps show; start and end always do.
     */
    protected boolean nodeIconVisible = true;

    /**
     * The context is the screen the map is on; the icons come from the map library's own context.
     */
    public RouteOverlay(Context context) {
    }

    /**
     * Changes only the markers recorded so far through addStationMarker, and stores the flag.
     */
    public void setNodeIconVisible(boolean visible) {
        nodeIconVisible = visible;
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    /**
     * Takes everything this overlay added off the map.
     */
    public void removeFromMap() {
        // Each reference is cleared after removal, so a second call finds null and does not remove
        // the same marker twice.
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        // With the lists cleared, a later zoomToSpan frames only startPoint and endPoint, which
        // this method leaves in place.
        stationMarkers.clear();
        for (Polyline line : polylines) {
            line.remove();
        }
        polylines.clear();
    }

    protected void addStartAndEndMarker() {
        startMarker = aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_start)));
        endMarker = aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_end)));
    }

    /**
     * Moves the camera so that the start, the end and every point of the route's lines are in
     * view.
     */
    public void zoomToSpan() {
        // Without a map or both end points there is nothing to frame, so the camera stays where it
        // is.
        if (aMap == null || startPoint == null || endPoint == null) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (Polyline line : polylines) {
            for (LatLng point : line.getPoints()) {
                bounds.include(point);
            }
        }
        // The 50 is the padding in pixels kept between the bounds and the edges of the map view.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }

    protected void addStationMarker(MarkerOptions options) {
        if (options == null) {
            return;
        }
        Marker marker = aMap.addMarker(options);
        // Only markers the map actually returned are recorded, so removeFromMap and
        // setNodeIconVisible never meet a null entry.
        if (marker != null) {
            stationMarkers.add(marker);
        }
    }

    protected void addPolyLine(PolylineOptions options) {
        if (options == null) {
            return;
        }
        Polyline line = aMap.addPolyline(options);
        if (line != null) {
            polylines.add(line);
        }
    }

    protected float getRouteWidth() {
        return 18f;
    }

    protected int getWalkColor() {
        return Color.parseColor("#6DB74D");
    }

    protected int getBusColor() {
        return Color.parseColor("#537EDC");
    }

    protected int getDriveColor() {
        return Color.parseColor("#4C90F9");
    }

    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.map_marker_walk);
    }

    protected BitmapDescriptor getBusBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.map_marker_bus);
    }

    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.map_marker_car);
    }
}
