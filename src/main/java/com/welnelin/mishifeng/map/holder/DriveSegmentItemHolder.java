/*
 * Shows one driving step in a route list and makes it selectable. bind picks the row's look from
 * its layout position: the first step row gets the start icon and label, the last gets the end
 * icon and label, and any other gets its action icon and instruction. A click moves the adapter's
 * selection to this row, redraws the old and new rows, and sets the step's first polyline point as
 * the location in the activity-scoped ShopMapViewModel.
 */
package com.welnelin.mishifeng.map.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveStep;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.adapter.DriveSegmentListAdapter;
import com.welnelin.mishifeng.map.util.AMapUtil;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import timber.log.Timber;

public class DriveSegmentItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView lineName;
    ImageView dirIcon;
    DriveSegmentListAdapter adapter;
    ImageView dirIconUp;
    ImageView dirIconDown;
    ImageView splitLine;
    DriveStep step;

    public DriveSegmentItemHolder(View view) {
        super(view);
        view.setOnClickListener(this);
        dirIcon = view.findViewById(R.id.bus_dir_icon);
        lineName = view.findViewById(R.id.bus_line_name);
        dirIconUp = view.findViewById(R.id.bus_dir_icon_up);
        dirIconDown = view.findViewById(R.id.bus_dir_icon_down);
        splitLine = view.findViewById(R.id.bus_seg_split_line);
    }

    /**
     * totalCount is the number of step rows. With 4 steps, row 1 is the start and row 4 the end. A
     * single step takes the first branch.
     */
    public void bind(DriveSegmentListAdapter adapter, DriveStep step, int totalCount) {
        this.step = step;
        this.adapter = adapter;
        // Adapter position 0 is the header, so the first step sits at position 1.
        if (getLayoutPosition() - 1 == 0) {
            dirIcon.setImageResource(R.drawable.dir_start);
            lineName.setText("出发");
            dirIconUp.setVisibility(View.GONE);
            dirIconDown.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.GONE);
        } else if (getLayoutPosition() - 1 == totalCount - 1) {
            dirIcon.setImageResource(R.drawable.dir_end);
            lineName.setText("到达终点");
            dirIconUp.setVisibility(View.VISIBLE);
            dirIconDown.setVisibility(View.GONE);
            splitLine.setVisibility(View.VISIBLE);
        } else {
            int icon = AMapUtil.getDriveActionIcon(step.getAction());
            dirIcon.setImageResource(icon);
            lineName.setText(step.getInstruction());
            dirIconUp.setVisibility(View.VISIBLE);
            dirIconDown.setVisibility(View.VISIBLE);

            splitLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        try {
            // A step with no polyline points changes neither the selection nor the location.
            if (step.getPolyline() != null && !step.getPolyline().isEmpty()) {
                if (adapter.getSelectedIndexes().isEmpty()) {
                    adapter.getSelectedIndexes().add(getLayoutPosition());
                } else {
                    int lastIdx = adapter.getSelectedIndexes().get(0);
                    // The old index is notified before the selection is cleared, so the adapter
                    // rebinds that row without its highlight.
                    adapter.notifyItemChanged(lastIdx);
                    adapter.getSelectedIndexes().clear();
                    adapter.getSelectedIndexes().add(getLayoutPosition());
                }
                int idx = adapter.getSelectedIndexes().get(0);
                adapter.notifyItemChanged(idx);
                // This needs a FragmentActivity context. The location is the first point of this
                // step's polyline.
                new ViewModelProvider((FragmentActivity) v.getContext()).get(ShopMapViewModel.class).setLocation(new LatLng(step.getPolyline().get(0).getLatitude(), step.getPolyline().get(0).getLongitude()));
            }
        } catch (Exception e) {
            // Errors are only logged. The tracking call below still runs because it sits outside
            // the try.
            Timber.d(" click changeMapCameraLatLng  is error %s", e.getMessage());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
