/*
 * Keeps the SPM page path used by analytics, a dot-separated string site.page.position, as
 * process-wide state. That state is the current value, the previous one, page and block segments
 * that override parts of the current value, and a navigation mode. Instances are parsed from
 * strings or route URIs. switchTo and setPageSegment move the current or page value into the
 * previous slot before replacing it. getCurrentSpm assembles the string, taking the site from
 * Tracker when none is set. The static fields are shared without locking.
 */
package com.welnelin.android.arch.tracker;

import android.net.Uri;
import android.text.TextUtils;

/**
 * SPM 规则的埋点工具
 */
public class TrackSPM {

    private static final int MODE_NORMAL = 0;
    private static final int MODE_PAGE = 1;
    private static final int MODE_ROUTE = 2;

    /*当前的SPM值*/
    public static TrackSPM currentSpm;
    /*前一个SPM值*/
    public static TrackSPM previousSpm;
    public static String pageSegment;// spm-b
    public static String blockSegment;// spm-c.spm-d
    public String site = "";// spm-a
    /**
     * Set to page mode when a TrackerActivity is created, to route mode on back press, and to
     * normal again when a TrackerActivity resumes in route mode.
     */
    private static int mode = 0;
    /**
     * Raw text the instance was parsed from, or the whole URI for fromQuery.
     */
    public String spm;
    public String page; // spm-b
    public String position; // spm-c.spm-d

    private TrackSPM() {
    }

    public static void clearBlockSegment() {
        blockSegment = null;
    }

    public static void clearPageSegment() {
        pageSegment = null;
    }

    /**
     * Mutates the shared currentSpm: it replaces it when empty, fills a missing site, and overlays
     * any page and block segment. For example, site "app" with pageSegment "home" and blockSegment
     * "banner.1" gives "app.home.banner.1".
     */
    public static String getCurrentSpm() {
        if (currentSpm == null || currentSpm.isEmpty()) {
            currentSpm = new TrackSPM();
        }
        if (currentSpm.isEmpty() || TextUtils.isEmpty(currentSpm.site)) {
            currentSpm.site = Tracker.getSpmRoot();
        }
        if (!TextUtils.isEmpty(pageSegment)) {
            currentSpm.page = pageSegment;
        }
        if (!TextUtils.isEmpty(blockSegment)) {
            currentSpm.position = blockSegment;
        }
        return currentSpm.toSpmString();
    }

    /**
     * Returns an empty string rather than null when no previous value exists.
     */
    public static String getPreviousSpm() {
        if (previousSpm == null || previousSpm.isEmpty())
            return "";
        if (TextUtils.isEmpty(previousSpm.site)) {
            previousSpm.site = Tracker.getSpmRoot();
        }
        return previousSpm.toSpmString();
    }

    public static boolean isRouteMode() {
        return mode == MODE_ROUTE;
    }

    public static void setRouteMode() {
        mode = MODE_ROUTE;
    }

    public static void setPageMode() {
        mode = MODE_PAGE;
    }

    public static void setNormalMode() {
        mode = MODE_NORMAL;
    }

    public String toSpmString() {
        StringBuilder sb = new StringBuilder();
        sb.append(site);
        // Empty page or position parts are left out together with their dots.
        if (!TextUtils.isEmpty(page)) {
            sb.append(".").append(page);
        }
        if (!TextUtils.isEmpty(position)) {
            sb.append(".").append(position);
        }
        return sb.toString();
    }

    public static TrackSPM fromUri(Uri uri) {
        return fromQuery(Tracker.getSpmKey(), uri);
    }

    public static TrackSPM fromQuery(String key, Uri uri) {
        if (uri == null)
            return new TrackSPM();
        // A null key skips the lookup. spm is then set to the whole URI, so the result isn't empty
        // even when the parameter was missing and site stays blank.
        String spmString = key == null ? null : uri.getQueryParameter(key);
        TrackSPM spm = parse(spmString);
        spm.spm = uri.toString();
        return spm;
    }

    public static TrackSPM parse(String spmString) {
        if (TextUtils.isEmpty(spmString)) {
            return new TrackSPM();
        }
        TrackSPM spm = new TrackSPM();
        spm.spm = spmString;
        if (spmString != null && !spmString.isEmpty()) {
            try {
                // The limit of 3 keeps any further dots in the position: "a.b.c.d" gives site "a",
                // page "b" and position "c.d".
                String[] paths = spmString.split("\\.", 3);
                if (paths.length > 0) {
                    spm.site = paths[0];
                }
                if (paths.length > 1) {
                    String page = paths[1];
                    if (!TextUtils.isEmpty(page))
                        spm.page = page;
                }
                if (paths.length > 2) {
                    String pos = paths[2];
                    if (!TextUtils.isEmpty(pos))
                        spm.position = pos;
                }
            } catch (Throwable ignore) {
            }
        }
        return spm;
    }

    public TrackSPM fromCurrent() {
        // Ignores this instance and returns a snapshot parsed from getCurrentSpm, including any
        // page and block overrides.
        return parse(TrackSPM.getCurrentSpm());
    }

    public static void switchTo(TrackSPM spm) {
        // Values without a site are rejected. The old current value, with its overrides, becomes
        // previous, and a reparsed copy is stored so later changes to the argument don't affect
        // currentSpm.
        if (spm == null || spm.isEmpty() || TextUtils.isEmpty(spm.site)) {
            return;
        }
        if (currentSpm != null && !currentSpm.isEmpty()) {
            previousSpm = currentSpm.fromCurrent();
        }
        currentSpm = parse(spm.toSpmString());
    }

    public static void setPageSegment(String spm) {
        if (spm == null || spm.isEmpty())
            return;
        // Slashes are removed, so "/home/" becomes "home". The old segment is written into
        // previousSpm's page, creating an empty previousSpm when none exists.
        if (spm.contains("/")) {
            spm = spm.replace("/", "");
        }
        //记录前一个值
        if (pageSegment != null) {
            if (previousSpm == null) {
                previousSpm = TrackSPM.parse("");
            }
            previousSpm.page = pageSegment + "";
        }
        pageSegment = spm;
    }

    public boolean isEmpty() {
        // A fresh instance counts as empty because site starts as "" and spm as null.
        return TextUtils.isEmpty(spm) && TextUtils.isEmpty(site);
    }
}
