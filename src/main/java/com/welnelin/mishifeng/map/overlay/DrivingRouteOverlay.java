/*
 * Draws a driving route on the map. addToMap builds one polyline from the start point through
 * every step's points to the end point. It also marks each step's first point and each through
 * point, and gathers the traffic parts of all steps along the way. After the start and end
 * markers, it adds either the plain line or a line coloured by traffic part. The coloured line is
 * used only if setColorfulLine(true) was called beforehand and traffic was found.
 */
package com.welnelin.mishifeng.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路径规划overlay: the path's line (coloured by traffic when asked), a marker per step and
 * per point passed through, and start and end markers.
 */
public class DrivingRouteOverlay extends RouteOverlay {
    private final DrivePath drivePath;
    private final List<LatLonPoint> throughPoints;
    /**
     * False by default and read only by addToMap, so it must be set before that call.
     */
    private boolean colorfulLine;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        super(context);
        this.aMap = amap;
        this.drivePath = path;
        this.startPoint = AMapServicesUtil.convertToLatLng(start);
        this.endPoint = AMapServicesUtil.convertToLatLng(end);
        this.throughPoints = throughPoints;
    }

    /**
     * True colours the line by the traffic the route search reported for its parts; without
     * traffic data the line keeps the plain driving colour.
     */
    public void setColorfulLine(boolean colorfulLine) {
        this.colorfulLine = colorfulLine;
    }

    public void addToMap() {
        try {
            PolylineOptions line = new PolylineOptions().color(getDriveColor()).width(getRouteWidth());
            List<TMC> traffic = new ArrayList<>();
            line.add(startPoint);
            for (DriveStep step : drivePath.getSteps()) {
                List<LatLonPoint> points = step.getPolyline();
                // Traffic is collected before the empty-points check, so a step without a polyline
                // still adds its parts.
                if (step.getTMCs() != null) {
                    traffic.addAll(step.getTMCs());
                }
                if (points == null || points.isEmpty()) {
                    continue;
                }
                addStationMarker(new MarkerOptions().position(AMapServicesUtil.convertToLatLng(points.get(0)))
                        .title("方向:" + step.getAction() + "\n道路:" + step.getRoad())
                        .snippet(step.getInstruction()).visible(nodeIconVisible).anchor(0.5f, 0.5f)
                        .icon(getDriveBitmapDescriptor()));
                line.addAll(AMapServicesUtil.convertToLatLngList(points));
            }
            line.add(endPoint);
            if (throughPoints != null) {
                for (LatLonPoint point : throughPoints) {
                    // Through points get only a title; no icon is set on their markers.
                    addStationMarker(new MarkerOptions().position(AMapServicesUtil.convertToLatLng(point))
                            .title("途经点").visible(nodeIconVisible));
                }
            }
            addStartAndEndMarker();
            // The coloured line replaces the plain one; with no traffic at all, the plain line is
            // used even when colour was asked for.
            addPolyLine(colorfulLine && !traffic.isEmpty() ? trafficLine(traffic) : line);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One line over the traffic parts, each point taking the colour of its part's status.
     */
    private PolylineOptions trafficLine(List<TMC> traffic) {
        PolylineOptions line = new PolylineOptions().width(getRouteWidth());
        // Colours run parallel to points, one per point: the start, one part of 3 points and the
        // end give 5 points and 5 colours.
        List<Integer> colors = new ArrayList<>();
        line.add(startPoint);
        colors.add(getDriveColor());
        for (TMC part : traffic) {
            int color = trafficColor(part.getStatus());
            for (LatLonPoint point : part.getPolyline()) {
                line.add(AMapServicesUtil.convertToLatLng(point));
                // Every point of a part takes that part's colour.
                colors.add(color);
            }
        }
        line.add(endPoint);
        colors.add(getDriveColor());
        return line.colorValues(colors);
    }

    /**
     * Maps the four traffic status texts to fixed colours; null or any other text falls back to
     * the driving colour.
     */
    private int trafficColor(String status) {
        if (status == null) {
            return getDriveColor();
        }
        switch (status) {
            case "畅通":
                return Color.parseColor("#3CB371");
            case "缓行":
                return Color.parseColor("#F5B400");
            case "拥堵":
                return Color.parseColor("#E53935");
            case "严重拥堵":
                return Color.parseColor("#8E1B1B");
            default:
                return getDriveColor();
        }
    }
}
