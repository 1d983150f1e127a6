/*
 * Shows one walking step for WalkSegmentListAdapter and moves the map focus to it on click. bind
 * picks the row's look from its layout position: the start icon and label for the first step row,
 * the end icon and label for the last, and the walk action icon and instruction for any other. A
 * click replaces the adapter's shared selected positions with this row and publishes the step's
 * first polyline point to ShopMapViewModel, the value loadWalkPath compares against to restore the
 * selection.
 */
package com.welnelin.mishifeng.map.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.WalkStep;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.adapter.WalkSegmentListAdapter;
import com.welnelin.mishifeng.map.util.AMapUtil;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import timber.log.Timber;

public class WalkSegmentItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView lineName;
    ImageView dirIcon;
    WalkSegmentListAdapter adapter;
    ImageView dirIconUp;
    ImageView dirIconDown;
    ImageView splitLine;
    WalkStep step;

    public WalkSegmentItemHolder(View view) {
        super(view);
        view.setOnClickListener(this);
        lineName = view.findViewById(R.id.bus_line_name);
        dirIcon = view.findViewById(R.id.bus_dir_icon);
        dirIconUp = view.findViewById(R.id.bus_dir_icon_up);
        dirIconDown = view.findViewById(R.id.bus_dir_icon_down);
        splitLine = view.findViewById(R.id.bus_seg_split_line);
    }

    /**
     * totalCount is steps.size() from the adapter. With 3 steps, row 1 is the start, row 3 the
     * end, and row 2 uses its action icon.
     */
    public void bind(WalkSegmentListAdapter adapter, WalkStep step, int totalCount) {
        this.step = step;
        this.adapter = adapter;
        // Adapter position 0 is the header, so the first step sits at position 1.
        if (getLayoutPosition() - 1 == 0) {
            dirIcon.setImageResource(R.drawable.dir_start);
            lineName.setText("出发");
            // INVISIBLE hides the upper connector and the split line but keeps their space in the
            // layout.
            dirIconUp.setVisibility(View.INVISIBLE);
            dirIconDown.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.INVISIBLE);
        } else if (getLayoutPosition() - 1 == totalCount - 1) {
            dirIcon.setImageResource(R.drawable.dir_end);
            lineName.setText("到达终点");
            dirIconUp.setVisibility(View.VISIBLE);
            dirIconDown.setVisibility(View.INVISIBLE);
        } else {
            splitLine.setVisibility(View.VISIBLE);
            dirIconUp.setVisibility(View.VISIBLE);
            dirIconDown.setVisibility(View.VISIBLE);
            int icon = AMapUtil.getWalkActionIcon(step.getAction());
            dirIcon.setImageResource(icon);
            lineName.setText(step.getInstruction());
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        try {
            if (step.getPolyline() != null && !step.getPolyline().isEmpty()) {
                // The selection keeps a single position. Any earlier position is redrawn first and
                // then replaced by this row's position.
                if (adapter.getSelectedPositions().isEmpty()) {
                    adapter.getSelectedPositions().add(getLayoutPosition());
                } else {
                    int lastIdx = adapter.getSelectedPositions().get(0);
                    adapter.notifyItemChanged(lastIdx);
                    adapter.getSelectedPositions().clear();
                    adapter.getSelectedPositions().add(getLayoutPosition());
                }
                int idx = adapter.getSelectedPositions().get(0);
                // Rebinding this row lets onBindViewHolder apply the selected state from the list.
                adapter.notifyItemChanged(idx);
                // This needs a FragmentActivity context. The activity-scoped ViewModel is the one
                // the adapter reads in loadWalkPath.
                new ViewModelProvider((FragmentActivity) v.getContext()).get(ShopMapViewModel.class).setLocation(new LatLng(step.getPolyline().get(0).getLatitude(), step.getPolyline().get(0).getLongitude()));
            }
        } catch (Exception e) {
            // Errors are only logged, and the tracking call below runs either way.
            Timber.d(" click changeMapCameraLatLng  is error %s", e.getMessage());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
