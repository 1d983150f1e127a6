/*
 * Shows the walking route from the current search as a list of steps, or an empty view when no
 * usable route exists. A route request starts only once the fragment is both started and visible
 * to the user, whichever of the two happens last. requestRoute gets the ShopMapViewModel scoped to
 * the host activity, subscribes to its route result and pushes new search parameters. The view
 * model then emits a result, and showRouteResult chooses between the empty view and the
 * adapter-filled list. Going hidden while started clears the adapter's selection.
 */
package com.welnelin.mishifeng.map.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.adapter.WalkSegmentListAdapter;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import timber.log.Timber;

/**
 * 步行导航路线详情
 */
public class WalkRouteDetailFragment extends Fragment {

    private TextView emptyView;
    private RecyclerView recyclerView;
    private WalkSegmentListAdapter adapter;
    private ShopMapViewModel viewModel;
    /**
     * Set from setUserVisibleHint; together with started it decides when a request fires, so both
     * onStart and setUserVisibleHint check the pair.
     */
    private boolean visibleToUser;
    /**
     * True only between onStart and onStop, so visibility changes while stopped do not trigger
     * requests.
     */
    private boolean started;

    private void initView(View view) {
        emptyView = view.findViewById(R.id.tv_empty);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter also gets the RecyclerView itself, not just a context.
        adapter = new WalkSegmentListAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment_recycler, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if(visibleToUser){
            requestRoute();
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
        this.visibleToUser = isVisibleToUser;
        // adapter is null-checked because the hint can arrive before onCreateView has built the
        // adapter.
        if(visibleToUser && started){
            requestRoute();
        }else if(!visibleToUser && started) {
            if (adapter != null) adapter.clearSelected();
        }
        // Reports the visibility change to the analytics SDK after the fragment's own handling.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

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

    /**
     * 请求路线
     */
    private void requestRoute() {
        if(getActivity()==null) return;
        // Scoped to the activity, so this fragment shares one view model, and therefore one route
        // search, with the activity's other users of it.
        viewModel = new ViewModelProvider(getActivity()).get(ShopMapViewModel.class);
        Timber.d("(searchRouteResult)");
        // requestRoute runs every time the fragment becomes visible or restarts, so old observers
        // are removed first to keep a single subscription.
        viewModel.getRouteResult().removeObservers(this);
        viewModel.getRouteResult().observe(this, result -> showRouteResult(result));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lat", getActivity().getIntent().getStringExtra("lat"));
        params.put("lng", getActivity().getIntent().getStringExtra("lng"));
        params.put("route_type", String.valueOf(3));
        // A new parameter map makes the view model start a fresh search, whose result comes back
        // through the observer registered above.
        viewModel.setRouteParams(params);
    }

    private void showRouteResult(RouteResult result) {
        if (result == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        // Results of any other route type leave both views in whatever state they were last given.
        if (result instanceof WalkRouteResult) {
            WalkRouteResult walkRouteResult = (WalkRouteResult) result;
            // The first path needs at least two steps; for example, a path with one step shows the
            // empty view, the same as no paths at all.
            if (walkRouteResult.getPaths() == null || walkRouteResult.getPaths().isEmpty() ||
                    ((WalkPath) walkRouteResult.getPaths().get(0)).getSteps().isEmpty() ||
                    ((WalkPath) walkRouteResult.getPaths().get(0)).getSteps().size() < 2) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            }
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // If loading the path into the adapter throws, the error is only logged and the list
            // stays visible.
            try {
                adapter.loadWalkPath((WalkPath) walkRouteResult.getPaths().get(0));
            } catch (Exception ex) {
                Timber.d("setDataList is error %s", ex.getMessage());
            }
        }
    }
}
