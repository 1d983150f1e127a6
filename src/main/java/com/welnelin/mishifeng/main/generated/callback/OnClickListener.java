/*
 * Adapts View.OnClickListener so one Listener can serve several views. Each instance keeps the id
 * it was built with, and a click forwards that id and the view to onItemClick, then reports the
 * click to the analytics helper.
 */
package com.welnelin.mishifeng.main.generated.callback;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int viewId;

    public OnClickListener(Listener listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        listener.onItemClick(viewId, v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface Listener {
        void onItemClick(int viewId, android.view.View view);
    }
}
