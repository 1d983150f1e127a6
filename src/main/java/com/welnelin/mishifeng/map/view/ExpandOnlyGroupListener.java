/*
 * Forwards the adapter's group-expanded callback, with the group position unchanged, to the
 * BusRouteDetailFragment it was built with.
 */
package com.welnelin.mishifeng.map.view;

import com.welnelin.mishifeng.map.adapter.BusResultListAdapter;

/**
 * Passes an expanded transit route on to the bus tab, which selects it and collapses the others.
 */
class ExpandOnlyGroupListener implements BusResultListAdapter.OnGroupExpandedListener {
    private final BusRouteDetailFragment fragment;

    ExpandOnlyGroupListener(BusRouteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        BusRouteDetailFragment.onSegmentSelected(fragment, groupPosition);
    }
}
