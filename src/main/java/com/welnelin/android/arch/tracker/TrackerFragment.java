/*
 * Fragment base that reports each lifecycle and visibility change to Tracker with a copy of its
 * track params. Because it extends BaseFragment, super first notifies the analytics auto-track
 * helper, then Tracker is called. On create it also reads SPM text from the host activity's intent
 * and from its own arguments.
 */
package com.welnelin.android.arch.tracker;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnelin.android.arch.platform.view.BaseFragment;

import java.util.HashMap;

public abstract class TrackerFragment extends BaseFragment {
    /**
     * Filled by subclasses through getTrackParams. It is copied for each report, so later edits
     * don't change what was already sent.
     */
    private HashMap<String, String> trackParams = new HashMap<>();

    private HashMap<String, String> copyTrackParams() {
        HashMap<String, String> params = new HashMap<>();
        params.putAll(getTrackParams());
        return params;
    }

    public HashMap<String, String> getTrackParams() {
        return trackParams;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() can be null when the fragment isn't attached, so the host intent is read
        // only when an activity exists.
        if (getActivity() != null) {
            String route = getActivity().getIntent().getStringExtra("route");
            if (!TextUtils.isEmpty(route)) {
                TrackSPM.fromUri(Uri.parse(route));
            }
            String spmExtra = getActivity().getIntent().getStringExtra("spm");
            if (!TextUtils.isEmpty(spmExtra)) {
                TrackSPM.parse(spmExtra);
            }
        }
        // The "spm" argument is read after the host's extras.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String spmStr = bundle.getString("spm");
            if (!TextUtils.isEmpty(spmStr)) {
                TrackSPM.parse(spmStr);
            }
        }
        Tracker.trackFragmentCreate(this, copyTrackParams());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Tracker.trackFragmentDestroy(this, copyTrackParams());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // super runs BaseFragment's auto-track call first, so both receivers see this change in
        // that order.
        Tracker.trackFragmentHiddenChanged(this, hidden, copyTrackParams());
    }

    @Override
    public void onPause() {
        super.onPause();
        Tracker.trackFragmentPause(this, copyTrackParams());
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackFragmentResume(this, copyTrackParams());
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker.trackFragmentStart(this, copyTrackParams());
    }

    @Override
    public void onStop() {
        super.onStop();
        Tracker.trackFragmentStop(this, copyTrackParams());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // As with onHiddenChanged, the auto-track helper is notified through super before Tracker
        // gets the copy of params.
        Tracker.trackFragmentUserVisibleHint(this, isVisibleToUser, copyTrackParams());
    }
}
