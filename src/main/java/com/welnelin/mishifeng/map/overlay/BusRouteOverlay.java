/*
 * Draws a transit route on the map. The constructor stores the map, the path and the converted
 * start and end in the base class's fields. addToMap then walks the path's steps in order. For
 * each leg a step holds, it adds one line and usually a boarding marker through the base class's
 * addPolyLine and addStationMarker. A step may hold several legs, e.g. a walk followed by a bus,
 * and each one is drawn. Start and end markers come last.
 */
package com.welnelin.mishifeng.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RailwayStationItem;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteRailwayItem;
import com.amap.api.services.route.TaxiItem;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路径规划overlay: each leg of a transit path (walk, bus, railway, taxi) as its own line, a
 * marker where each ride begins, and start and end markers.
 */
public class BusRouteOverlay extends RouteOverlay {
    private final BusPath busPath;

    public BusRouteOverlay(Context context, AMap amap, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(context);
        this.aMap = amap;
        this.busPath = path;
        // Converted here, so start and end must be non-null.
        this.startPoint = AMapServicesUtil.convertToLatLng(start);
        this.endPoint = AMapServicesUtil.convertToLatLng(end);
    }

    public void addToMap() {
        try {
            // Legs are drawn in step order, and within a step in the order walk, bus, railway,
            // taxi.
            for (BusStep step : busPath.getSteps()) {
                if (step.getWalk() != null && step.getWalk().getSteps() != null) {
                    addWalk(step.getWalk().getSteps());
                }
                if (step.getBusLine() != null) {
                    addBus(step.getBusLine());
                }
                if (step.getRailway() != null) {
                    addRailway(step.getRailway());
                }
                if (step.getTaxi() != null) {
                    addTaxi(step.getTaxi());
                }
            }
            addStartAndEndMarker();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void addWalk(List<WalkStep> steps) {
        // All walk sub-steps join into one line, so a walk leg is a single line however many
        // sub-steps it has.
        PolylineOptions line = new PolylineOptions().color(getWalkColor()).width(getRouteWidth());
        for (WalkStep step : steps) {
            line.addAll(AMapServicesUtil.convertToLatLngList(step.getPolyline()));
        }
        addPolyLine(line);
    }

    private void addBus(RouteBusLineItem busLine) {
        addPolyLine(new PolylineOptions().color(getBusColor()).width(getRouteWidth())
                .addAll(AMapServicesUtil.convertToLatLngList(busLine.getPolyline())));
        BusStationItem departure = busLine.getDepartureBusStation();
        if (departure != null && departure.getLatLonPoint() != null) {
            // The snippet counts stations including the first: with 5 passed stations it reads
            // 经过6站.
            addStationMarker(new MarkerOptions()
                    .position(AMapServicesUtil.convertToLatLng(departure.getLatLonPoint()))
                    .title(busLine.getBusLineName())
                    .snippet(departure.getBusStationName() + "上车，经过" + (busLine.getPassStationNum() + 1) + "站")
                    .visible(nodeIconVisible).anchor(0.5f, 0.5f).icon(getBusBitmapDescriptor()));
        }
    }

    private void addRailway(RouteRailwayItem railway) {
        // Stops are collected in travel order: departure, then every via stop, then arrival; stops
        // without a location are skipped.
        List<LatLng> points = new ArrayList<>();
        addStop(points, railway.getDeparturestop());
        if (railway.getViastops() != null) {
            for (RailwayStationItem stop : railway.getViastops()) {
                addStop(points, stop);
            }
        }
        addStop(points, railway.getArrivalstop());
        addPolyLine(new PolylineOptions().color(getBusColor()).width(getRouteWidth()).addAll(points));
        // The marker sits on the first stop that has a location and is left out when no stop has
        // one.
        if (!points.isEmpty()) {
            addStationMarker(new MarkerOptions().position(points.get(0)).title(railway.getName())
                    .visible(nodeIconVisible).anchor(0.5f, 0.5f).icon(getBusBitmapDescriptor()));
        }
    }

    private void addStop(List<LatLng> points, RailwayStationItem stop) {
        if (stop != null && stop.getLocation() != null) {
            points.add(AMapServicesUtil.convertToLatLng(stop.getLocation()));
        }
    }

    private void addTaxi(TaxiItem taxi) {
        // Without both ends there is nothing to join, so the taxi leg adds neither a line nor a
        // marker.
        if (taxi.getOrigin() == null || taxi.getDestination() == null) {
            return;
        }
        LatLng origin = AMapServicesUtil.convertToLatLng(taxi.getOrigin());
        // A straight two-point line from origin to destination, drawn in the driving colour.
        addPolyLine(new PolylineOptions().color(getDriveColor()).width(getRouteWidth())
                .add(origin, AMapServicesUtil.convertToLatLng(taxi.getDestination())));
        addStationMarker(new MarkerOptions().position(origin).title("打车")
                .visible(nodeIconVisible).anchor(0.5f, 0.5f).icon(getDriveBitmapDescriptor()));
    }
}
