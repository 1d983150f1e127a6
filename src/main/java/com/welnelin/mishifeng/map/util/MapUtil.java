/*
 * Builds a route-planning deep link for one of three map apps and starts it with an intent limited
 * to that app's package. The installed checks and the open methods are separate calls, and open
 * itself never checks whether the app is installed. Each app has its own scheme and parameter
 * names, so the three builders share only hasStart, which decides whether the start goes in,
 * nonNull for names, and open.
 */
package com.welnelin.mishifeng.map.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.welnelin.android.arch.platform.BaseApplication;

import java.util.Locale;

/**
 * Hands a route to an installed map app, tried in a fixed order: AMap (primary), Baidu Maps
 * (secondary), Tencent Maps (tertiary). Coordinates are AMap's (GCJ-02), which all three accept.
 * A start of 0.0, 0.0 means the device's own location.
 */
public final class MapUtil {
    /**
     * Each package name serves both as the installed check and as the intent's target, so the two
     * always point at the same app.
     */
    static final String PRIMARY_PACKAGE = "com.autonavi.minimap";
    static final String SECONDARY_PACKAGE = "com.baidu.BaiduMap";
    static final String TERTIARY_PACKAGE = "com.tencent.map";

    private MapUtil() {
    }

    public static boolean isPrimaryMapInstalled() {
        return isInstalled(PRIMARY_PACKAGE);
    }

    public static boolean isSecondaryMapInstalled() {
        return isInstalled(SECONDARY_PACKAGE);
    }

    public static boolean isTertiaryMapInstalled() {
        return isInstalled(TERTIARY_PACKAGE);
    }

    public static void openPrimaryMap(Context context, double startLat, double startLng, String startName,
                                      double endLat, double endLng, String endName) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=")
                .append(Uri.encode(context.getPackageName()));
        // Without a start, the slat, slon and sname parameters are left out entirely.
        if (hasStart(startLat, startLng)) {
            uri.append("&slat=").append(startLat).append("&slon=").append(startLng)
                    .append("&sname=").append(Uri.encode(nonNull(startName)));
        }
        uri.append("&dlat=").append(endLat).append("&dlon=").append(endLng)
                .append("&dname=").append(Uri.encode(nonNull(endName)))
                .append("&dev=0&t=0");
        open(context, PRIMARY_PACKAGE, uri.toString());
    }

    public static void openSecondaryMap(Context context, double startLat, double startLng, String startName,
                                        double endLat, double endLng, String endName) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (hasStart(startLat, startLng)) {
            // Locale.US makes %f print a '.' decimal point with six places, so 39.9 becomes
            // "39.900000". The whole "name:…|latlng:…" value is encoded so that it stays one
            // parameter, and the trailing '&' lets destination follow.
            uri.append("origin=").append(Uri.encode(String.format(Locale.US, "name:%s|latlng:%f,%f",
                    nonNull(startName), startLat, startLng))).append('&');
        }
        uri.append("destination=").append(Uri.encode(String.format(Locale.US, "name:%s|latlng:%f,%f",
                nonNull(endName), endLat, endLng)))
                .append("&coord_type=gcj02&mode=driving&src=").append(Uri.encode(context.getPackageName()));
        open(context, SECONDARY_PACKAGE, uri.toString());
    }

    public static void openTertiaryMap(Context context, double startLat, double startLng, String startName,
                                       double endLat, double endLng, String endName) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive");
        if (hasStart(startLat, startLng)) {
            uri.append("&from=").append(Uri.encode(nonNull(startName)))
                    .append("&fromcoord=").append(startLat).append(',').append(startLng);
        } else {
            // Unlike the other two links, this one names the current location explicitly instead
            // of leaving the start out.
            uri.append("&fromcoord=CurrentLocation");
        }
        uri.append("&to=").append(Uri.encode(nonNull(endName)))
                .append("&tocoord=").append(endLat).append(',').append(endLng)
                .append("&referer=").append(Uri.encode(context.getPackageName()));
        open(context, TERTIARY_PACKAGE, uri.toString());
    }

    private static boolean hasStart(double lat, double lng) {
        // Only the exact pair 0.0, 0.0 means no start; a point with a single zero coordinate still
        // counts as a start.
        return lat != 0.0 || lng != 0.0;
    }

    private static String nonNull(String text) {
        // Null and empty both become "", so Uri.encode always receives a string.
        return TextUtils.isEmpty(text) ? "" : text;
    }

    private static boolean isInstalled(String packageName) {
        try {
            // Uses the application's PackageManager, so no caller context is needed; a missing
            // package throws NameNotFoundException, which is read as not installed.
            BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void open(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage limits the intent to that app; if it has no activity for the URI,
        // startActivity throws ActivityNotFoundException, and nothing here catches it.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
