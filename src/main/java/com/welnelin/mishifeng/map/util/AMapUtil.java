/*
 * Turns AMap route-search results into display text and drawable ids for a route screen. The two
 * formatters turn raw numbers into text. getBusPathTitle and getBusPathDes build a transit path's
 * two summary lines from a BusPath's steps and totals. The action-icon methods map a drive or walk
 * step's action text to a direction drawable, and walking reuses the driving table. All methods
 * are static and keep no state.
 */
package com.welnelin.mishifeng.map.util;

import android.text.TextUtils;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.welnelin.mishifeng.map.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text and icons for route results: durations, distances, transit path summaries and the
 * direction icon of a drive or walk step's action.
 */
public final class AMapUtil {

    private AMapUtil() {
    }

    /**
     * Seconds as hours and minutes, e.g. 3720 gives "1小时2分钟", 600 gives "10分钟" and 45 gives
     * "45秒".
     */
    public static String formatDuration(int seconds) {
        // Leftover seconds under a minute are dropped: 3659 gives "1小时" because 59 / 60 is 0, and
        // exactly 3600 also gives "1小时". Negative input falls through to the seconds branch, so -5
        // gives "-5秒".
        if (seconds >= 3600) {
            int minutes = seconds % 3600 / 60;
            return seconds / 3600 + "小时" + (minutes > 0 ? minutes + "分钟" : "");
        }
        if (seconds >= 60) {
            return seconds / 60 + "分钟";
        }
        return seconds + "秒";
    }

    /**
     * Metres, e.g. 12345 gives "12公里", 2345 gives "2.3公里" and 580 gives "580米".
     */
    public static String formatDistance(int meters) {
        // Integer division truncates, so 10999 gives "10公里".
        if (meters >= 10000) {
            return meters / 1000 + "公里";
        }
        if (meters >= 1000) {
            // %.1f rounds, so 9999 gives "10.0公里" from this branch rather than "10公里" from the one
            // above.
            return String.format(Locale.CHINA, "%.1f公里", meters / 1000f);
        }
        return meters + "米";
    }

    /**
     * The lines of a transit path in riding order, e.g. "3路 > 地铁2号线"; a line name's bracketed
     * part (its terminals) is left out. Railway legs count as lines.
     */
    public static String getBusPathTitle(BusPath path) {
        if (path == null || path.getSteps() == null) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (BusStep step : path.getSteps()) {
            List<RouteBusLineItem> lines = step.getBusLines();
            // One step can add both a bus leg and a railway name, and a step with neither adds
            // nothing; a path with no such steps gives "".
            if (lines != null && !lines.isEmpty()) {
                // Alternative lines of one leg share the leg: "3路/5路".
                StringBuilder leg = new StringBuilder();
                for (RouteBusLineItem line : lines) {
                    if (leg.length() > 0) {
                        leg.append('/');
                    }
                    leg.append(shortLineName(line.getBusLineName()));
                }
                names.add(leg.toString());
            }
            if (step.getRailway() != null && !TextUtils.isEmpty(step.getRailway().getName())) {
                names.add(step.getRailway().getName());
            }
        }
        return TextUtils.join(" > ", names);
    }

    /**
     * Duration, distance and walking distance of a transit path, e.g. "45分钟 | 12公里 | 步行800米".
     */
    public static String getBusPathDes(BusPath path) {
        if (path == null) {
            return "";
        }
        // The float totals are cast to int, which truncates any fraction before formatting.
        return formatDuration((int) path.getDuration()) + " | "
                + formatDistance((int) path.getDistance()) + " | 步行"
                + formatDistance((int) path.getWalkDistance());
    }

    /**
     * "3路(火车站--体育中心)" becomes "3路".
     */
    private static String shortLineName(String name) {
        if (name == null) {
            return "";
        }
        int bracket = name.indexOf('(');
        // Requiring bracket > 0 keeps a name that starts with '(' whole instead of cutting it down
        // to "".
        return bracket > 0 ? name.substring(0, bracket) : name;
    }

    /**
     * Icon of a driving action such as "左转" or "靠右"; going straight on for an empty or unknown
     * action.
     */
    public static int getDriveActionIcon(String action) {
        if (TextUtils.isEmpty(action)) {
            return R.drawable.map_dir_straight;
        }
        // Matching is exact, so any action not spelled exactly as one of these cases falls to the
        // straight icon.
        switch (action) {
            case "左转":
                return R.drawable.map_dir_left;
            case "右转":
                return R.drawable.map_dir_right;
            case "向左前方行驶":
            case "靠左":
                return R.drawable.map_dir_keep_left;
            case "向右前方行驶":
            case "靠右":
                return R.drawable.map_dir_keep_right;
            case "向左后方行驶":
            case "向右后方行驶":
            case "左转调头":
                return R.drawable.map_dir_uturn;
            default:
                return R.drawable.map_dir_straight;
        }
    }

    /**
     * Icon of a walking action: the driving turns, plus crossings (crosswalk, footbridge,
     * underpass).
     */
    public static int getWalkActionIcon(String action) {
        // The crossing test runs first, so an action such as "通过人行横道" gets the crossing icon;
        // anything else, null included, goes through the driving table.
        if (!TextUtils.isEmpty(action) && action.startsWith("通过")) {
            return R.drawable.map_dir_crossing;
        }
        return getDriveActionIcon(action);
    }
}
