/*
 * Deprecated base fragment that reports its own page visibility through the static Tracker facade,
 * using the params collected in pageParams. Lifecycle callbacks and setUserVisibleHint both end in
 * trackVisibility: becoming visible forwards to Tracker.trackFragmentResume, and becoming hidden
 * sends an "end_page" event plus MobclickAgent and Bugtags pause calls.
 */
package com.welnelin.mishifeng.common;

import android.net.Uri;
import android.os.Bundle;

import com.bugtags.library.Bugtags;
import com.welnelin.android.arch.platform.view.BaseFragment;
import com.welnelin.android.arch.tracker.Tracker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Deprecated
public class TrackerVisibleFragment extends BaseFragment {

    /**
     * Passed by reference to each Tracker call, so params added with putParam before onResume
     * appear in that resume report.
     */
    HashMap<String, String> pageParams = new HashMap<>();

    public void putParam(String key, String value) {
        pageParams.put(key, value);
    }

    public void trackVisibility(boolean visibility) {
        if (!visibility) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
            Bugtags.onPause(this);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("end_page", getClass().getName() + buildQueryString(pageParams));
            // Unlike the end_page event in TrackerImpl, the page params are also merged into the
            // event map as separate fields next to the "end_page" path.
            if (!pageParams.isEmpty()) {
                map.putAll(pageParams);
            }
            Tracker.trackEventMap("end_page", map);
        } else {
            Tracker.trackFragmentResume(this, pageParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker.trackFragmentCreate(this, pageParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Tracker.trackFragmentDestroy(this, pageParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a user-visible fragment reports on pause and resume; hidden pager pages stay
        // silent.
        if (getUserVisibleHint()) {
            trackVisibility(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            trackVisibility(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment is not resumed, the next onResume or onPause reports the change
        // instead, so each transition is reported once.
        if (isResumed()) {
            trackVisibility(isVisibleToUser);
        }
    }

    /**
     * Builds the same "?k=v&k2=v2" string as TrackerImpl, with encoded values and "?" alone when
     * there are no params.
     */
    private String buildQueryString(HashMap<String, String> pageParams) {
        StringBuilder sb = new StringBuilder("?");
        if (pageParams != null && !pageParams.isEmpty()) {
            Set<Map.Entry<String, String>> entries = pageParams.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(Uri.encode(entry.getValue()));
                sb.append("&");
            }
        }
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

}
