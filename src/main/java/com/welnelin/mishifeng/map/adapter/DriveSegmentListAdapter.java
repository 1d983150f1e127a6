/*
 * Lists the steps of one driving route in a RecyclerView, with a summary header at position 0, so
 * position p shows step p - 1. setDrivePath copies the steps, collects their road names for the
 * header and marks as selected each step whose polyline starts at the location stored in the
 * shared ShopMapViewModel. Binding hands each step to DriveSegmentItemHolder and sets the row's
 * selected state from selectedIndexes, which holds adapter positions, not step indexes.
 */
package com.welnelin.mishifeng.map.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.holder.DriveSegmentItemHolder;
import com.welnelin.mishifeng.map.util.AMapUtil;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DriveSegmentListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private DrivePath drivePath;
    private List<DriveStep> steps = new ArrayList<>();
    /**
     * Adapter positions (step index + 1) of selected rows; getSelectedIndexes returns this same
     * list, so outside code can change it directly.
     */
    private final ArrayList<Integer> selectedIndexes = new ArrayList<>();
    private LayoutInflater inflater;
    private List<String> stepNames = new ArrayList<>();
    ShopMapViewModel viewModel;
    private RecyclerView recyclerView;

    public DriveSegmentListAdapter(Context context, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        // The context must be a FragmentActivity; the view model is activity-scoped and shared.
        viewModel = new ViewModelProvider((FragmentActivity) context).get(ShopMapViewModel.class);
    }

    public void setDrivePath(DrivePath mDrivePath) {
        // A path with no step list is ignored and the previous data stays shown.
        if (mDrivePath.getSteps() == null) return;
        drivePath = mDrivePath;

        List<DriveStep> driveSteps = drivePath.getSteps();
        steps.clear();
        selectedIndexes.clear();
        if (driveSteps != null && !driveSteps.isEmpty()) {
            steps.addAll(driveSteps);
        }
        stepNames = new ArrayList<>();

        for (int i = 0; i < steps.size(); i++) {
            // Matching is exact LatLng equality with the first point of each step, e.g. step 2
            // starting at the stored location selects position 3.
            if (viewModel.getLocation().getValue() != null) {
                // A step whose polyline is empty throws IndexOutOfBoundsException here.
                if (viewModel.getLocation().getValue().equals(new LatLng(steps.get(i).getPolyline().get(0).getLatitude(),
                        steps.get(i).getPolyline().get(0).getLongitude()))) {
                    selectedIndexes.add(i + 1);
                }
            }
            // Only non-empty road names are kept, so stepNames indexes need not match step
            // indexes.
            if (!TextUtils.isEmpty(steps.get(i).getRoad())) {
                stepNames.add(steps.get(i).getRoad());
            }
        }
        // The refresh is skipped only when the list is both scrolling and computing layout.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE ||
                !recyclerView.isComputingLayout()) {
            notifyDataSetChanged();
        }
    }

    public void clearSelected() {
        try {
            // The first stored position is read before clearing so that row can be redrawn; with
            // no selection, get(0) throws and the error is only logged.
            final int pos = getSelectedIndexes().get(0);
            getSelectedIndexes().clear();
            notifyItemChanged(pos);
        } catch (Exception e) {
            Timber.d("clearSelected is error %s", e.getMessage());
        }
    }

    public ArrayList<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so a path with no steps still shows it.
        return steps.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 1) {
            if (viewHolder instanceof DriveSegmentItemHolder) {
                final DriveSegmentItemHolder itemHolder = (DriveSegmentItemHolder) viewHolder;
                // The last argument equals the number of steps.
                itemHolder.bind(this, steps.get(position - 1), getItemCount() - 1);
                itemHolder.itemView.setSelected(selectedIndexes
                        .contains(position));
            }
        } else {
            bindHeader((HeaderViewHolder) viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            return new HeaderViewHolder(inflater.inflate(
                    R.layout.map_header_walk, viewGroup, false));
        } else {
            return new DriveSegmentItemHolder(inflater.inflate(
                    R.layout.map_item_bus_segment, viewGroup, false));
        }
    }

    private void bindHeader(HeaderViewHolder viewHolder) {
        if (drivePath == null) return;
        final String duration = AMapUtil.formatDuration((int) drivePath.getDuration());
        final String distance = AMapUtil.formatDistance((int) drivePath.getDistance());
        // The road chain is shown only with more than three road names: the first two and last
        // two, e.g. six roads A to F show "A>B>......>E>F".
        if (stepNames.size() > 3) {
            viewHolder.titleView.setText(String.format("%s>%s>......>%s>%s", stepNames.get(0), stepNames.get(1),
                    stepNames.get(stepNames.size() - 2), stepNames.get(stepNames.size() - 1)));
            viewHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
        }
        // Duration and distance are followed by the strategy text, colored blue through HTML.
        viewHolder.subTitleView.setText(Html.fromHtml(String.format("%s(%s)<font color='#4c90f9'>%s</font>", duration, distance, drivePath.getStrategy())));
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 (header), every other position type 1; onCreateViewHolder uses the
        // same values.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subTitleView;

        public HeaderViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            subTitleView = v.findViewById(R.id.tv_sub_title);
        }
    }
}
