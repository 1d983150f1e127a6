/*
 * Feeds a RecyclerView with a walking route: row 0 summarizes the whole path, and each later row
 * shows one WalkStep through WalkSegmentItemHolder. loadWalkPath copies the steps, gathers road
 * names for the header, and marks as selected any step whose first polyline point equals the
 * location in the activity-scoped ShopMapViewModel. The holders edit the selected-positions list
 * directly on click, so adapter and holders share that state, and it stores adapter positions,
 * offset by one for the header.
 */
package com.welnelin.mishifeng.map.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.holder.WalkSegmentItemHolder;
import com.welnelin.mishifeng.map.util.AMapUtil;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Steps of a walking route: a summary header at position 0, then one row per step.
 */
public class WalkSegmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WalkPath walkPath;
    private List<WalkStep> steps = new ArrayList<>();
    /**
     * Holds adapter positions, which are step index plus one. It is final, so every holder that
     * gets it from getSelectedPositions edits this same list.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    ShopMapViewModel viewModel;
    /**
     * Holds road names in step order, skipping steps with an empty road, so its size can be
     * smaller than that of steps.
     */
    private List<String> stepNames = new ArrayList<>();

    public WalkSegmentListAdapter(Context context, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        // The context must be a FragmentActivity, or the cast throws. The ViewModel is scoped to
        // the activity, so it is the same instance the holders fetch on click.
        viewModel = new ViewModelProvider((FragmentActivity) context).get(ShopMapViewModel.class);
    }

    public void loadWalkPath(WalkPath walkPath) {
        // A path without steps leaves the old data and selection in place and triggers no refresh.
        if (walkPath.getSteps() == null) {
            return;
        }
        this.walkPath = walkPath;
        List<WalkStep> steps = walkPath.getSteps();
        this.steps.clear();
        selectedPositions.clear();
        if (steps != null && !steps.isEmpty()) {
            this.steps.addAll(steps);
        }

        stepNames = new ArrayList<>();
        for (int i = 0; i < this.steps.size(); i++) {
            if (viewModel.getLocation().getValue() != null && viewModel.getLocation().getValue().equals(new LatLng(this.steps.get(i).getPolyline().get(0).getLatitude(), this.steps.get(i).getPolyline().get(0).getLongitude()))) {
                // Adds i + 1 because position 0 is the header. For example, a match on the third
                // step (i = 2) selects adapter position 3.
                selectedPositions.add(i + 1);
            }
            if (!TextUtils.isEmpty(this.steps.get(i).getRoad())) {
                stepNames.add(this.steps.get(i).getRoad());
            }
        }

        // RecyclerView throws if it is notified while computing layout. The refresh is skipped
        // only when the list is both not idle and mid-layout.
        if (recyclerView.getScrollState() == 0 || !recyclerView.isComputingLayout()) {
            notifyDataSetChanged();
        }
    }

    public void clearSelected() {
        try {
            // With nothing selected, get(0) throws and the catch only logs it.
            int position = getSelectedPositions().get(0);
            getSelectedPositions().clear();
            notifyItemChanged(position);
        } catch (Exception e) {
            Timber.d("clearSelected is error %s", e.getMessage());
        }

    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public int getItemCount() {
        return steps.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            if (holder instanceof WalkSegmentItemHolder) {
                WalkSegmentItemHolder walkSegmentItemHolder = (WalkSegmentItemHolder) holder;
                // position - 1 maps the row back to its step index, and totalCount is
                // steps.size(). With 5 steps, rows 1 to 5 hold steps and the holder treats row 5
                // as the end.
                walkSegmentItemHolder.bind(this, steps.get(position - 1), getItemCount() - 1);
                // Selection is reapplied on each bind, so a recycled view does not keep the
                // highlight of the row it showed before.
                walkSegmentItemHolder.itemView.setSelected(selectedPositions.contains(position));
            }
        } else {
            bindHeader((HeaderViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.map_header_walk, parent, false));
        } else {
            return new WalkSegmentItemHolder(inflater.inflate(R.layout.map_item_bus_segment, parent, false));
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // The header can bind before any path is loaded, because getItemCount is at least 1.
        if (walkPath == null) {
            return;
        }
        String duration = AMapUtil.formatDuration((int) walkPath.getDuration());
        String distance = AMapUtil.formatDistance((int) walkPath.getDistance());
        // The title appears only with more than three road names. Roads A, B, C, D, E give
        // "A>B>......>D>E", and three or fewer hide it.
        if (stepNames.size() > 3) {
            holder.titleView.setText(String.format("%s>%s>......>%s>%s", stepNames.get(0), stepNames.get(1),
                    stepNames.get(stepNames.size() - 2), stepNames.get(stepNames.size() - 1)));
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        holder.subTitleView.setText(duration + "(" + distance + ")");
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subTitleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            subTitleView = view.findViewById(R.id.tv_sub_title);
        }
    }
}
