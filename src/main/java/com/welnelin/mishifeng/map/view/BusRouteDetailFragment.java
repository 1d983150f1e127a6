/*
 * Shows the bus options for the trip to the shop as an expandable list, with one group per path,
 * fed by the ShopMapViewModel shared at activity scope. A search runs only once the fragment is
 * both started and visible to the user, whichever of onStart or setUserVisibleHint comes last. The
 * search subscribes to the route result and the index map, then posts route_type 1 with the
 * activity's lat and lng extras. Each result fills the adapter and re-expands the path whose index
 * the view model holds. Hiding the page while started posts an empty index map, which the
 * subscription turns into a cleared selection.
 */
package com.welnelin.mishifeng.map.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.RouteResult;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.adapter.BusResultListAdapter;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import timber.log.Timber;

public class BusRouteDetailFragment extends Fragment {

    private ShopMapViewModel viewModel;
    private ExpandableListView routeList;
    private BusResultListAdapter busAdapter;
    private TextView emptyView;
    /**
     * Together with started, this gates searchRoute: each flag is set by its own callback, and the
     * search runs when the second of the two turns true.
     */
    private boolean userVisible;
    private boolean started;


    private void searchRoute() {
        if (getActivity() == null) {
            return;
        }
        // Scoping the provider to the activity gives this fragment the same ShopMapViewModel
        // instance as the activity and the other route pages.
        viewModel = new ViewModelProvider(getActivity()).get(ShopMapViewModel.class);
        Timber.d("(searchRouteResult)");
        // Removing this fragment's earlier route observers first keeps a repeat search, after a
        // restart or a new show, from adding a second showRouteResult call per result.
        viewModel.getRouteResult().removeObservers(this);
        viewModel.getRouteResult().observe(this, this::showRouteResult);
        viewModel.getIndexMap().observe(this, indexMap -> {
            // Only an empty map clears the selection; a null or non-empty map leaves it, so the
            // empty HashMap posted in setUserVisibleHint acts as the reset signal.
            if (indexMap != null && indexMap.isEmpty()) {
                busAdapter.clearSelected();
            }
        });
        HashMap<String, String> routeParams = new HashMap<>();
        routeParams.put("lat", getActivity().getIntent().getStringExtra("lat"));
        routeParams.put("lng", getActivity().getIntent().getStringExtra("lng"));
        routeParams.put("route_type", String.valueOf(1));
        viewModel.setRouteParams(routeParams);
    }


    private void initView(View view) {
        emptyView = view.findViewById(R.id.tv_empty);
        routeList = view.findViewById(R.id.expand_list);
        busAdapter = new BusResultListAdapter(getActivity());
        routeList.setAdapter(busAdapter);
        busAdapter.setOnGroupExpandedListener(new ExpandOnlyGroupListener(this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment_expand_list_view, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (userVisible) {
            searchRoute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // When the page is hidden after starting, the selection is reset through the view model,
        // and only if a search has already set viewModel.
        if (userVisible && started) {
            searchRoute();
        } else if (!userVisible && started) {
            if (viewModel != null) {
                viewModel.getIndexMap().setValue(new HashMap<>());
            }
        }
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    private void selectSegment(Integer index) {
        if (index != null) {
            // Storing the index in the view model lets the next route result reselect the same
            // path; a null index changes nothing.
            viewModel.setPathIndex(index);
            expandOnlyGroup(index);
        }
    }

    private void showRouteResult(RouteResult result) {
        try {
            if (result == null) {
                emptyView.setVisibility(View.VISIBLE);
                routeList.setVisibility(View.GONE);
                return;
            }
            if (result instanceof BusRouteResult) {
                BusRouteResult busRouteResult = (BusRouteResult) result;
                // A null or empty path list shows the empty text instead of the list.
                if (busRouteResult.getPaths() == null || busRouteResult.getPaths().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    routeList.setVisibility(View.GONE);
                    return;
                }

                emptyView.setVisibility(View.GONE);
                routeList.setVisibility(View.VISIBLE);
                // Start and target arrive as LatLonPoint and are converted to map LatLng values. A
                // missing position throws here and lands in the catch below, which leaves the list
                // visible but not refilled.
                busAdapter.setRouteData(busRouteResult.getPaths(),
                        new LatLng(busRouteResult.getStartPos().getLatitude(), busRouteResult.getStartPos().getLongitude()),
                        new LatLng(busRouteResult.getTargetPos().getLatitude(), busRouteResult.getTargetPos().getLongitude()));
                if (!busRouteResult.getPaths().isEmpty()) {
                    // Reapplies the stored path index, for example 2 after the third path was
                    // picked, so a refreshed result keeps that group open.
                    selectSegment(viewModel.getPathIndex().getValue());
                }
                return;

            }
        } catch (Exception e) {
            Timber.d("onBusRouteSearched is error %s", e.getMessage());
        }

    }

    /**
     * Expands the given group with animation if it is closed, then collapses every other expanded
     * group, returning true only if each collapse reported success. With five groups and index 2,
     * groups 0, 1, 3 and 4 are closed if they were open.
     */
    private boolean expandOnlyGroup(int group) {
        boolean result = true;
        if (!routeList.isGroupExpanded(group)) {
            routeList.expandGroup(group, true);
        }

        int count = routeList.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            if (i == group) {
                continue;
            }
            if (routeList.isGroupExpanded(i)) {
                result &= routeList.collapseGroup(i);
            }
        }
        return result;
    }

    // Called by the group-expand listener to select a route segment.
    public static void onSegmentSelected(BusRouteDetailFragment fragment, Integer index) {
        fragment.selectSegment(index);
    }

    /**
     * These overrides keep the base behavior and report each lifecycle or visibility event to the
     * analytics helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
