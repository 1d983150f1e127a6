/*
 * Shows the steps of the first driving path to the shop in a vertical list, fed by the
 * activity-scoped ShopMapViewModel. As on the bus page, a search runs only once the fragment is
 * both started and visible, subscribing to the route result and posting route_type 2 with the
 * activity's lat and lng extras. Each result either fills the adapter with the first path or swaps
 * the list for the empty text. Hiding the page while started clears the adapter's selection
 * directly.
 */
package com.welnelin.mishifeng.map.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteResult;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.adapter.DriveSegmentListAdapter;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import timber.log.Timber;

public class DriveRouteDetailFragment extends Fragment {

    private ShopMapViewModel viewModel;
    private RecyclerView recyclerView;
    private DriveSegmentListAdapter segmentAdapter;
    private TextView emptyView;
    private boolean userVisible;
    /**
     * Set in onStart and cleared in onStop; combined with userVisible, it decides whether a
     * visibility change starts a search or clears the selection.
     */
    private boolean started;


    private void searchRoute() {
        if (getActivity() == null) {
            return;
        }
        Timber.d("(searchRouteResult)");
        viewModel = new ViewModelProvider(getActivity()).get(ShopMapViewModel.class);
        // Dropping this fragment's earlier observers keeps each repeat search from adding another
        // showRouteResult callback.
        viewModel.getRouteResult().removeObservers(this);
        viewModel.getRouteResult().observe(this, this::showRouteResult);
        HashMap<String, String> routeParams = new HashMap<>();
        routeParams.put("lat", getActivity().getIntent().getStringExtra("lat"));
        routeParams.put("lng", getActivity().getIntent().getStringExtra("lng"));
        // ShopMapActivity posts this same route_type at startup.
        routeParams.put("route_type", String.valueOf(2));
        viewModel.setRouteParams(routeParams);
    }

    private void initView(View view) {
        emptyView = view.findViewById(R.id.tv_empty);
        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        segmentAdapter = new DriveSegmentListAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(segmentAdapter);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment_recycler, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Searching here covers the case where the page became visible before the fragment
        // started.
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
        if (userVisible && started) {
            searchRoute();
        } else if (!userVisible && started) {
            if (segmentAdapter != null) {
                segmentAdapter.clearSelected();
            }
        }
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Results of other types are ignored. Only the first entry of getPaths() is ever shown.
     */
    private void showRouteResult(RouteResult result) {
        // A null result shows the empty text; the activity reacts to the same null with an error
        // toast.
        if (result == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        if (result instanceof DriveRouteResult) {
            DriveRouteResult driveTransitResult = (DriveRouteResult) result;

            // The empty text is also shown when the first entry's step list holds fewer than two items.
            if (driveTransitResult.getPaths() == null || driveTransitResult.getPaths().isEmpty()
                    || driveTransitResult.getPaths().get(0).getSteps().isEmpty() || driveTransitResult.getPaths().get(0).getSteps().size() < 2) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            }

            // Visibility switches before the adapter call, so if setDrivePath throws, the list
            // stays visible with its previous contents and the error is only logged.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            try {
                segmentAdapter.setDrivePath(driveTransitResult.getPaths().get(0));
            } catch (Exception e) {
                Timber.d("setDataList is error %s", e.getMessage());
            }

        }


    }

    /**
     * Analytics overrides: each calls the base method, then reports the event to the Sensors Data
     * helper.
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
