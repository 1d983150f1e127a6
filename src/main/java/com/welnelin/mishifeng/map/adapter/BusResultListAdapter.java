/*
 * Shows transit route options in an expandable list where each group is one BusPath and each child
 * is one display row of that path. setRouteData copies the paths, turns each path's BusStep list
 * into SchemeBusStep rows with a start marker at the front and an end marker at the back, restores
 * the selected row from the shared ShopMapViewModel, and refreshes the list. Each row layout is
 * tagged "group:child", and its click listener parses that tag to find the step, moves the map
 * center through the view model and records the row as the single selection. highlightItem paints
 * that row gray on the next bind. Bus and railway rows also toggle an inline list of their
 * stations.
 */
package com.welnelin.mishifeng.map.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RailwayStationItem;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.util.AMapUtil;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class BusResultListAdapter extends BaseExpandableListAdapter {
    /**
     * Starts as an empty array so getGroupCount returns 0 before setRouteData is called.
     */
    private BusPath[] paths = new BusPath[]{};
    /**
     * steps[g] holds the rows for paths[g], including the leading start and trailing end markers
     * from buildSteps; setRouteData assigns both arrays in the same call.
     */
    private SchemeBusStep[][] steps = new SchemeBusStep[][]{};
    private LatLng startLatLng;
    private LatLng endLatLng;
    private OnGroupExpandedListener groupExpandedListener;
    /**
     * Maps a group position to its selected child position; selectItem always leaves at most one
     * entry. After setRouteData this can be the very map object stored in the view model's index
     * map.
     */
    private HashMap<Integer, Integer> selectedPositions = new HashMap<>();
    ShopMapViewModel viewModel;

    /**
     * The context must be a FragmentActivity or the cast throws ClassCastException; the view model
     * is activity-scoped, so it is shared with other users of the same activity.
     */
    public BusResultListAdapter(Context context) {
        viewModel = new ViewModelProvider((FragmentActivity) context).get(ShopMapViewModel.class);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // An out-of-range position is caught and printed, and the method returns null instead of
        // throwing.
        try {
            return steps[groupPosition][childPosition];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final SchemeBusStep step;
        final ChildViewHolder holder;
        // Only a new view inflates the layout and looks up its children; recycled views reuse the
        // holder stored in the view's tag.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(parent.getContext(),
                    R.layout.map_item_bus_segment, null);
            holder.itemLayout = convertView.findViewById(R.id.bus_item);
            holder.lineNameView = (TextView) convertView
                    .findViewById(R.id.bus_line_name);
            holder.directionIcon = (ImageView) convertView.findViewById(R.id.bus_dir_icon);
            holder.stationNumView = convertView
                    .findViewById(R.id.bus_station_num);
            holder.expandImage = convertView
                    .findViewById(R.id.bus_expand_image);
            holder.directionIconUp = convertView.findViewById(R.id.bus_dir_icon_up);
            holder.directionIconDown = convertView
                    .findViewById(R.id.bus_dir_icon_down);
            holder.splitLine = convertView
                    .findViewById(R.id.bus_seg_split_line);

            holder.expandContent = convertView.findViewById(R.id.expand_content);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
            // The row tag records which position this recycled view last showed; if that differs,
            // the old station list is collapsed and removed so it does not appear under a
            // different step. Expanded state survives only when the same position is bound again.
            if (!positionTag(groupPosition, childPosition).equals(holder.itemLayout.getTag())) {
                holder.expanded = false;
                holder.expandImage.setImageResource(R.drawable.down);
                holder.expandContent.removeAllViews();
            }
        }

        // The row kind is picked by position first, so child 0 is the start marker and the last
        // child is the end marker no matter what the step holds.
        step = (SchemeBusStep) getChild(groupPosition, childPosition);

        // Start row: only the downward connector is shown, and a click centers the map on
        // startLatLng.
        if (childPosition == 0) {
            holder.directionIcon.setImageResource(R.drawable.dir_start);
            holder.lineNameView.setText("出发");
            holder.directionIconUp.setVisibility(View.INVISIBLE);
            holder.directionIconDown.setVisibility(View.VISIBLE);
            holder.splitLine.setVisibility(View.GONE);
            holder.stationNumView.setVisibility(View.GONE);
            holder.expandImage.setVisibility(View.GONE);

            final ChangeMapCameraClick clickHander = new ChangeMapCameraClick(
                    holder, step);
            holder.itemLayout
                    .setTag(positionTag(groupPosition, childPosition));
            holder.itemLayout.setOnClickListener(clickHander);
            highlightItem(convertView, groupPosition, childPosition);
        } else if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.directionIcon.setImageResource(R.drawable.dir_end);
            holder.lineNameView.setText("到达终点");
            holder.directionIconUp.setVisibility(View.VISIBLE);
            holder.directionIconDown.setVisibility(View.INVISIBLE);
            holder.stationNumView.setVisibility(View.INVISIBLE);
            holder.expandImage.setVisibility(View.INVISIBLE);

            final ChangeMapCameraClick clickHander = new ChangeMapCameraClick(
                    holder, step);
            holder.itemLayout
                    .setTag(positionTag(groupPosition, childPosition));
            holder.itemLayout.setOnClickListener(clickHander);
            highlightItem(convertView, groupPosition, childPosition);
        } else if (step.isWalking() && step.getWalk() != null
                && step.getWalk().getDistance() > 0) {
            // Walk row, reached only when the step has a walk longer than 0 m; the distance is
            // truncated to whole meters, e.g. 152.8 shows "步行152米".
            holder.directionIcon.setImageResource(R.drawable.dir13);
            holder.directionIconUp.setVisibility(View.VISIBLE);
            holder.directionIconDown.setVisibility(View.VISIBLE);
            holder.lineNameView.setText("步行"
                    + (int) step.getWalk().getDistance() + "米");
            holder.stationNumView.setVisibility(View.GONE);
            holder.expandImage.setVisibility(View.GONE);
            final ChangeMapCameraClick changeCameraListener =
                    new ChangeMapCameraClick(holder, step);
            holder.itemLayout
                    .setTag(positionTag(groupPosition, childPosition));
            holder.itemLayout.setOnClickListener(changeCameraListener);
            highlightItem(convertView, groupPosition, childPosition);
        } else if (step.isBus() && step.getBusLines().size() > 0) {
            // Bus row uses only the first of the step's bus lines. The count is pass stations plus
            // one, so a line passing 5 stations shows "6站".
            holder.directionIcon.setImageResource(R.drawable.dir14);
            holder.directionIconUp.setVisibility(View.VISIBLE);
            holder.directionIconDown.setVisibility(View.VISIBLE);
            holder.lineNameView.setText(step.getBusLines().get(0)
                    .getBusLineName());
            holder.stationNumView.setVisibility(View.VISIBLE);
            holder.stationNumView
                    .setText(step.getBusLines().get(0).getPassStationNum() + 1 + "站");
            holder.expandImage.setVisibility(View.VISIBLE);
            // Bus and railway rows get ArrowClick, which toggles the station list; other row kinds
            // get ChangeMapCameraClick.
            final ArrowClick arrowClick = new ArrowClick(holder, step, parent.getContext());
            holder.itemLayout.setTag(positionTag(groupPosition, childPosition));
            holder.itemLayout.setOnClickListener(arrowClick);
            highlightItem(convertView, groupPosition, childPosition);
        } else if (step.isRailway() && step.getRailway() != null) {
            // Railway row: the count is via stops plus one, e.g. 4 via stops show "5站".
            holder.directionIcon.setImageResource(R.drawable.dir16);
            holder.directionIconUp.setVisibility(View.VISIBLE);
            holder.directionIconDown.setVisibility(View.VISIBLE);
            holder.lineNameView.setText(step.getRailway()
                    .getName());
            holder.stationNumView.setVisibility(View.VISIBLE);
            holder.stationNumView.setText(step.getRailway()
                    .getViastops().size()
                    + 1 + "站");
            holder.expandImage.setVisibility(View.VISIBLE);
            final ArrowClick arrowListener = new ArrowClick(holder, step, parent.getContext());
            holder.itemLayout.setTag(positionTag(groupPosition, childPosition));
            holder.itemLayout.setOnClickListener(arrowListener);
            highlightItem(convertView, groupPosition, childPosition);
        } else if (step.isTaxi() && step.getTaxi() != null) {
            // Taxi row reuses the bus icon and gets the camera click listener, which finds no
            // coordinate for a taxi step.
            holder.directionIcon.setImageResource(R.drawable.dir14);
            holder.directionIconUp.setVisibility(View.VISIBLE);
            holder.directionIconDown.setVisibility(View.VISIBLE);
            holder.lineNameView.setText("打车到终点");
            holder.stationNumView.setVisibility(View.GONE);
            holder.expandImage.setVisibility(View.GONE);

            final ChangeMapCameraClick changeCameraListener =
                    new ChangeMapCameraClick(holder, step);
            holder.itemLayout
                    .setTag(positionTag(groupPosition, childPosition));
            holder.itemLayout.setOnClickListener(changeCameraListener);

            highlightItem(convertView, groupPosition, childPosition);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count includes the two marker rows: a path whose only step has a 300 m walk and a
        // bus line gives four children (start, walk, bus, end).
        return steps[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            // An out-of-range position returns null instead of throwing.
            return paths[groupPosition];
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return paths.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        BusPath path;
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = View.inflate(parent.getContext(),
                    R.layout.map_item_bus_result, null);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.bus_path_title);
            holder.desView = (TextView) convertView
                    .findViewById(R.id.bus_path_des);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        path = (BusPath) getGroup(groupPosition);
        // Title and description text both come from AMapUtil for the path at this position.
        holder.titleView.setText(AMapUtil.getBusPathTitle(path));
        holder.desView.setText(AMapUtil.getBusPathDes(path));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves (see getGroupId and getChildId).
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only forwards to the registered listener; with none set, the call does nothing.
        if (groupExpandedListener != null) {
            groupExpandedListener.onGroupExpanded(groupPosition);
        }
    }

    /**
     * Both branches end with exactly one entry, so picking a row in another group drops the old
     * group's selection. notifyDataSetChanged rebinds every row so highlightItem repaints the
     * backgrounds.
     */
    private void selectItem(int groupPosition, int childPosition) {
        if (selectedPositions.isEmpty()) {
            selectedPositions.put(groupPosition, childPosition);
            notifyDataSetChanged();
        } else {
            selectedPositions.clear();
            selectedPositions.put(groupPosition, childPosition);
            notifyDataSetChanged();
        }
    }

    /**
     * selectedPositions can be the same map object held in the view model's index map, so clearing
     * it also empties that stored value.
     */
    public void clearSelected() {
        try {
            if (selectedPositions != null) {
                selectedPositions.clear();
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            Timber.d("clearSelected is error %s", e.getMessage());
        }
    }

    private class GroupViewHolder {
        TextView titleView;
        TextView desView;
    }

    private class ChildViewHolder {
        TextView lineNameView;
        ImageView directionIcon;
        TextView stationNumView;
        ImageView expandImage;
        /**
         * Carries the "group:child" tag and the click listener for the row.
         */
        public RelativeLayout itemLayout;
        ImageView directionIconUp;
        ImageView directionIconDown;
        ImageView splitLine;
        /**
         * True while expandContent holds station rows; ArrowClick toggles it, and getChildView
         * resets it when the view is rebound to another position.
         */
        boolean expanded = false;
        LinearLayout expandContent;
    }

    /**
     * Inserts a colon after the first two characters, e.g. "0830" becomes "08:30"; a string
     * shorter than two characters throws StringIndexOutOfBoundsException.
     */
    private static String formatClock(String clock) {
        return clock.substring(0, 2) + ":"
                + clock.substring(2, clock.length());
    }

    /**
     * The list is copied into an array, but the loop below reads the same list again by index (the
     * parameter shadows the field), so the list must not change during the call. An empty list
     * leaves both arrays empty.
     */
    public void setRouteData(List<BusPath> paths, LatLng startLatLng, LatLng endLatLng) {
        this.paths = new BusPath[paths.size()];
        paths.toArray(this.paths);
        this.endLatLng = endLatLng;
        this.startLatLng = startLatLng;
        SchemeBusStep[][] steps = new SchemeBusStep[this.paths.length][];
        for (int i = 0; i < steps.length; i++) {
            // A path whose step list is null gets zero children, because buildSteps then adds no
            // markers either.
            List<SchemeBusStep> schemeBusSteps = buildSteps(paths.get(i).getSteps());
            SchemeBusStep[] schemeBusStepArrays = new SchemeBusStep[schemeBusSteps.size()];
            schemeBusSteps.toArray(schemeBusStepArrays);
            steps[i] = schemeBusStepArrays;
        }
        // Reuses the selection stored by updateMapCenter, so a highlight survives a data reload;
        // when nothing has been stored yet, a new empty map is used.
        selectedPositions = viewModel.getIndexMap().getValue();
        if (null == selectedPositions) {
            selectedPositions = new HashMap<>();
        }
        // steps is assigned only after every row array is built, right before the refresh.
        this.steps = steps;
        notifyDataSetChanged();
    }

    /**
     * 在每个跨度集合首尾各添加一个对象用于格式化显示（起止）
     */
    private List<SchemeBusStep> buildSteps(List<BusStep> steps) {
        List<SchemeBusStep> stepList = new ArrayList<>();
        // Returns an empty list, with no start or end marker, when the path has no step list.
        if (steps == null) return stepList;

        // The markers wrap null, so they carry no segment data; only the start and end flags mark
        // them.
        SchemeBusStep start = new SchemeBusStep(null);
        start.setStart(true);
        stepList.add(start);
        for (BusStep busStep : steps) {
            // One BusStep can give up to four rows, added in the fixed order walk, bus, railway,
            // taxi, each wrapping the same step with one type flag set. A walk of 0 m is dropped,
            // e.g. a step with a 0 m walk and a bus line gives just one bus row.
            if (busStep.getWalk() != null && busStep.getWalk().getDistance() > 0) {
                final SchemeBusStep schemeBusSteps = new SchemeBusStep(busStep);
                schemeBusSteps.setWalking(true);
                stepList.add(schemeBusSteps);
            }
            if (busStep.getBusLine() != null) {
                final SchemeBusStep schemeBusSteps = new SchemeBusStep(busStep);
                schemeBusSteps.setBus(true);
                stepList.add(schemeBusSteps);
            }
            if (busStep.getRailway() != null) {
                final SchemeBusStep schemeBusSteps = new SchemeBusStep(busStep);
                schemeBusSteps.setRailway(true);
                stepList.add(schemeBusSteps);
            }
            if (busStep.getTaxi() != null) {
                final SchemeBusStep schemeBusSteps = new SchemeBusStep(busStep);
                schemeBusSteps.setTaxi(true);
                stepList.add(schemeBusSteps);
            }
        }
        SchemeBusStep end = new SchemeBusStep(null);
        end.setEnd(true);
        stepList.add(end);

        return stepList;
    }

    private void highlightItem(View convertView, int groupPosition, int childPosition) {
        // Every bound row gets its background set explicitly, so a recycled view never keeps an
        // old highlight.
        final Integer position = selectedPositions.get(groupPosition);

        // Gray only when this group's stored child equals this row's position; any other row, and
        // any group with no entry, is white.
        if (position != null && position == childPosition) {
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.map_gray));
        } else {
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.white));
        }
    }

    @SuppressLint("DefaultLocale")
    private Object positionTag(int groupPosition, int childPosition) {
        // Gives e.g. "1:3" for group 1, child 3; both click listeners split this on ":" to get the
        // positions back.
        return String.format("%d:%d", groupPosition, childPosition);
    }

    private void updateMapCenter(View view, LatLng latLng) {
        // A null coordinate returns before anything is stored, so neither the location nor the
        // selection map is updated.
        if (latLng == null) return;
        new ViewModelProvider((FragmentActivity) view.getContext()).get(ShopMapViewModel.class).setLocation(latLng);
        // LiveData keeps the map object itself, so the selectItem call that follows in both click
        // handlers still shows up in the stored value.
        viewModel.getIndexMap().setValue(selectedPositions);
    }

    /**
     * Click handler for bus and railway rows; it keeps the holder from bind time and looks the
     * step up again from the clicked view's tag.
     */
    private class ArrowClick implements View.OnClickListener {
        private ChildViewHolder holder;
        private SchemeBusStep step;
        private Context context;

        public ArrowClick(ChildViewHolder holder, SchemeBusStep step, Context context) {
            this.holder = holder;
            this.step = step;
            this.context = context;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            try {
                // The tag comes from itemLayout, the view this listener is attached to; a tag that
                // does not parse throws and is caught below.
                final int groupPosition = Integer.parseInt(String.valueOf(view.getTag()).split(":")[0]);
                final int childPosition = Integer.parseInt(String.valueOf(view.getTag()).split(":")[1]);
                step = (SchemeBusStep) getChild(groupPosition, childPosition);
                // Recentering and highlighting happen only when the departure station is non-null. The
                // expand toggle runs either way.
                if (step.getBusLine() != null && step.getBusLine().getDepartureBusStation() != null) {
                    final LatLonPoint latLonPoint = step.getBusLine().getDepartureBusStation().getLatLonPoint();
                    updateMapCenter(view, new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
                    selectItem(groupPosition, childPosition);
                }
                // Expanding adds the departure station, each pass station and the arrival station,
                // so a line with 3 pass stations shows 5 rows; collapsing removes all of them.
                if (step.isBus()) {
                    if (!holder.expanded) {
                        holder.expanded = true;
                        holder.expandImage.setImageResource(R.drawable.up);
                        final BusStationItem startItem = step.getBusLine().getDepartureBusStation();
                        addBusStation(startItem);
                        List<BusStationItem> busStationItems = step.getBusLine()
                                .getPassStations();
                        for (BusStationItem item : busStationItems) {
                            addBusStation(item);
                        }
                        final BusStationItem endItem = step.getBusLine().getArrivalBusStation();
                        addBusStation(endItem);
                    } else {
                        holder.expanded = false;
                        holder.expandImage.setImageResource(R.drawable.down);
                        holder.expandContent.removeAllViews();
                    }
                } else if (step.isRailway()) {
                    // Same toggle for railways: departure stop, each via stop, then arrival stop,
                    // each with its time.
                    if (!holder.expanded) {
                        holder.expanded = true;
                        holder.expandImage.setImageResource(R.drawable.up);
                        final RailwayStationItem startItem = step.getRailway().getDeparturestop();
                        addRailwayStation(startItem);
                        List<RailwayStationItem> railwayStationItems = step.getRailway().getViastops();
                        for (RailwayStationItem item : railwayStationItems) {
                            addRailwayStation(item);
                        }
                        final RailwayStationItem endItem = step.getRailway().getArrivalstop();
                        addRailwayStation(endItem);
                    } else {
                        holder.expanded = false;
                        holder.expandImage.setImageResource(R.drawable.down);
                        holder.expandContent.removeAllViews();
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a null bus line or station time, is only logged; rows added
                // before the failure stay in expandContent.
                Timber.d("ArrowClick Error %s", e.getMessage());
            }
            // Placed after the try block so analytics records the click even when handling fails.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Row text is the name, a space, then the time through formatClock, so the time needs at
         * least two characters.
         */
        private void addRailwayStation(RailwayStationItem item) {
            // Inflated without a parent and appended to the expandContent of the holder captured
            // at bind time.
            final LinearLayout expandLayout = (LinearLayout) View
                    .inflate(context, R.layout.map_item_bus_segment_ex,
                            null);
            final TextView stationName = expandLayout
                    .findViewById(R.id.bus_line_station_name);
            stationName.setText(item.getName()
                    + " "
                    + formatClock(item.getTime()));
            holder.expandContent.addView(expandLayout);
        }

        private void addBusStation(BusStationItem item) {
            final LinearLayout expandLayout = (LinearLayout) View
                    .inflate(context, R.layout.map_item_bus_segment_ex,
                            null);
            final TextView stationName = expandLayout
                    .findViewById(R.id.bus_line_station_name);
            // Bus stations show only the name, with no time.
            stationName.setText(item.getBusStationName());
            holder.expandContent.addView(expandLayout);
        }
    }

    /**
     * Click handler for start, end, walk and taxi rows; it keeps only the step, which onClick
     * replaces with the one found through the view's tag.
     */
    private class ChangeMapCameraClick implements View.OnClickListener {
        private SchemeBusStep step;

        public ChangeMapCameraClick(ChildViewHolder holder, SchemeBusStep step) {
            this.step = step;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            try {
                final int groupPosition = Integer.parseInt(String.valueOf(v.getTag()).split(":")[0]);
                final int childPosition = Integer.parseInt(String.valueOf(v.getTag()).split(":")[1]);

                step = (SchemeBusStep) getChild(groupPosition, childPosition);
                LatLng latLng = null;
                // Walk rows center on the walk's origin, start and end markers on the coordinates
                // given to setRouteData; any other row, such as taxi, leaves latLng null.
                if (step.isWalking()) {
                    final LatLonPoint latLonPoint = step.getWalk()
                            .getOrigin();
                    latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                } else if (step.isStart()) {
                    latLng = startLatLng;
                } else if (step.isEnd()) {
                    latLng = endLatLng;
                }
                // With a null coordinate updateMapCenter does nothing, but the row is still
                // selected and highlighted.
                updateMapCenter(v, latLng);
                selectItem(groupPosition, childPosition);
            } catch (Exception e) {
                Timber.d("ChangeMapCameraClick error %s", e.getMessage());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public void setOnGroupExpandedListener(OnGroupExpandedListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and null turns
        // forwarding off.
        this.groupExpandedListener = listener;
    }

    public interface OnGroupExpandedListener {
        public void onGroupExpanded(int groupPosition);
    }
}
