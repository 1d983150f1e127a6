/*
 * Activity base that reports each lifecycle step and touch to Tracker with a copy of its track
 * params, and keeps this screen's SPM. The SPM comes from the launch intent. After a back press,
 * the activity resumed next makes its own SPM current again.
 */
package com.welnelin.android.arch.tracker;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.welnelin.android.arch.platform.view.BaseActivity;

import java.util.HashMap;

/**
 * Activity 埋点基类
 */
public abstract class TrackerActivity extends BaseActivity {
    /**
     * Subclasses add entries through getTrackParams. Each report receives a copy, so the backend
     * never shares this map.
     */
    private HashMap<String, String> trackParams = new HashMap<>();
    protected TrackSPM spm;

    private HashMap<String, String> copyTrackParams() {
        HashMap<String, String> params = new HashMap<>();
        params.putAll(getTrackParams());
        return params;
    }

    public HashMap<String, String> getTrackParams() {
        return trackParams;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // The touch is reported before dispatch. If tracking or dispatch throws, the event is
            // treated as consumed.
            Tracker.trackTouchEvent(this, ev);
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            return true;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super, so the activity returned to restores its SPM in onResume.
        TrackSPM.setRouteMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackSPM.setPageMode();
        String route = getIntent().getStringExtra("route");
        if (!TextUtils.isEmpty(route)) {
            spm = TrackSPM.fromUri(Uri.parse(route));
        }
        // The "spm" extra is read after "route", so it wins when both are present. With neither,
        // spm stays null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("spm"))) {
            spm = TrackSPM.parse(getIntent().getStringExtra("spm"));
        }
        Tracker.trackActivityCreate(this, copyTrackParams());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tracker.trackActivityDestroy(this, copyTrackParams());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Tracker.trackActivityPause(this, copyTrackParams());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Route mode is cleared first, so only the first activity resumed after a back press swaps
        // the current SPM. The old current value, with its overrides, becomes previous.
        if (TrackSPM.isRouteMode()) {
            TrackSPM.setNormalMode();
            if (spm != null && !spm.isEmpty()) {
                TrackSPM.previousSpm = TrackSPM.currentSpm.fromCurrent();
                TrackSPM.currentSpm = TrackSPM.parse(spm.toSpmString());
            }
        }
        Tracker.trackActivityResume(this, copyTrackParams());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker.trackActivityStart(this, copyTrackParams());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Tracker.trackActivityStop(this, copyTrackParams());
    }
}
