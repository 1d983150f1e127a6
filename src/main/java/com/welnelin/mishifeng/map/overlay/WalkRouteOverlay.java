/*
 * Draws a walking route on an AMap map. drawRoute first resets the line style, then for each step
 * of the WalkPath adds a marker at the step's first point and appends the step's points to one
 * shared polyline. After that it adds start and end markers, then puts the whole line on the map.
 * Errors raised while drawing are printed and not rethrown.
 */
package com.welnelin.mishifeng.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.List;

/**
 * 徒步路径规划overlay
 */
public class WalkRouteOverlay extends RouteOverlay {

    private WalkPath walkPath;
    private PolylineOptions polylineOptions;
    /**
     * Fetched lazily in initPolyline and reused by every step marker.
     */
    private BitmapDescriptor icon = null;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath paths,
                            LatLonPoint start, LatLonPoint end) {
        super(context);
        this.aMap = amap;
        this.walkPath = paths;
        this.startPoint = AMapServicesUtil.convertToLatLng(start);
        this.endPoint = AMapServicesUtil.convertToLatLng(end);
    }

    /**
     * 增加一条线段
     */
    private void addStepPoints(WalkStep step) {
        polylineOptions.addAll(AMapServicesUtil.convertToLatLngList(step.getPolyline()));
    }

    /**
     * 增加一个步行的转弯处的标识点
     *
     * @param step 拐弯的那一步
     */
    private void addStepMarker(WalkStep step, LatLng position) {
        // The title joins the step's action and road on two lines. Anchor 0.5, 0.5 centres the
        // icon on the point.
        addStationMarker(new MarkerOptions().position(position)
                .title("方向:" + step.getAction() + "\n" + "道路:" + step.getRoad())
                .snippet(step.getInstruction()).visible(nodeIconVisible).anchor(0.5f, 0.5f)
                .icon(icon));
    }


    /**
     * 初始化线段属性
     */
    private void initPolyline() {
        if(icon==null){
            icon = getWalkBitmapDescriptor();
        }
        // A new options object on each drawRoute keeps points from an earlier draw out of the new
        // line.
        polylineOptions = null;
        polylineOptions = new PolylineOptions();
        polylineOptions.color(getWalkColor()).width(getRouteWidth());
    }

    /**
     * 将线段增加到地图上
     */
    private void addPolyline() {
        addPolyLine(polylineOptions);
    }

    public void drawRoute() {
        initPolyline();

        try {
            List<WalkStep> walkPaths = walkPath.getSteps();
            for (int i = 0; i < walkPaths.size(); i++) {
                WalkStep step = walkPaths.get(i);
                // An empty step polyline makes get(0) throw. The catch below then ends the loop,
                // and the remaining steps are not drawn.
                addStepMarker(step, AMapServicesUtil.convertToLatLng(step.getPolyline().get(0)));
                addStepPoints(step);
            }
            addStartAndEndMarker();

            // The line is added once, after the loop, so every step's points go into one line.
            addPolyline();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
