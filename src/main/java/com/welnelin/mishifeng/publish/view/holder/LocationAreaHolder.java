/*
 * List row that shows the current city and up to three area buttons, and reports taps to a
 * search-result listener as BranchLocation values. Construction starts a locate request whose
 * callback fills in the location text and sets currentCity. Tapping the row then reports that
 * city, and does nothing while no city is known. setData keeps the first three entries of the
 * list, and renderAreaItems rebuilds three equal-weight buttons, hiding the unused ones.
 */
package com.welnelin.mishifeng.publish.view.holder;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.locate.LocationResult;
import com.welnelin.mishifeng.common.model.BranchLocation;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.widget.LocationLayout;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.view.adapter.OnSearchResultItemClickedListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class LocationAreaHolder extends MultiTypeHolder<ArrayList<BranchLocation>> implements View.OnClickListener {
    private LinearLayout areaLayout;
    private LocationLayout locationLayout;
    private OnSearchResultItemClickedListener<BranchLocation> clickListener;
    /**
     * Null until a locate callback supplies a city; onClick ignores taps while it is null.
     */
    private City currentCity;

    private View areaTitle;
    /**
     * Holds at most three entries, copied from the list given to setData.
     */
    private ArrayList<BranchLocation> areaLocations = new ArrayList<>();

    public LocationAreaHolder(View itemView, OnSearchResultItemClickedListener<BranchLocation> listener) {
        super(itemView);
        this.clickListener = listener;
        itemView.setOnClickListener(this);
        locationLayout = itemView.findViewById(R.id.layout_location);
        areaTitle = itemView.findViewById(R.id.tv_area_title);
        areaLayout = itemView.findViewById(R.id.layout_area);
        // The field has no initializer, so every construction starts a locate request.
        if (currentCity == null) {
            locateCurrentCity();
        }
    }

    private void renderAreaItems() {
        // Clearing first keeps repeated setData calls from stacking buttons.
        areaLayout.removeAllViews();
        int areaHeight = DipUtil.dpToPx(itemView.getContext(), 30f);
        int marginLeft = DipUtil.dpToPx(itemView.getContext(), 5f);
        // Always builds three slots with weight 1. With two areas, for example, the third slot is
        // an invisible placeholder, so each visible button still takes a third of the width.
        for (int i = 0; i < 3; i++) {
            BranchLocation currentArea;
            if (i < areaLocations.size()) {
                currentArea = areaLocations.get(i);
            } else {
                currentArea = new BranchLocation();
            }
            TextView areaView = new TextView(itemView.getContext());
            areaView.setBackgroundResource(R.drawable.bg_btn_fillet_gray);
            areaView.setGravity(Gravity.CENTER);
            areaView.setTextSize(13f);
            areaView.setTextColor(Color.rgb(35, 24, 21));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, areaHeight, 1f);
            if (i > 0) {
                layoutParams.leftMargin = marginLeft;
            }
            currentArea.setBranchName(areaView.getText().toString());
            // A final copy is needed so the click lambda can capture it.
            final BranchLocation clickedLocation = currentArea;
            areaView.setOnClickListener((v) -> {
                if (clickListener != null) {
                    clickListener.onItemClicked(clickedLocation);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            if (i >= areaLocations.size()) {
                // INVISIBLE rather than GONE keeps the slot's space in the weighted row.
                areaView.setVisibility(View.INVISIBLE);
            }
            // The button label is the area's name, copied into the branch name.
            currentArea.setBranchName(currentArea.getName());
            areaView.setText(currentArea.getBranchName());
            areaLayout.addView(areaView, layoutParams);
        }
    }

    public void locateCurrentCity() {
        LocateUtils.locate(new LocateUtils.OnLocateListener() {
            @Override
            public void onLocateFailed() {
                locationLayout.setLocationDescText("(定位中...)");
            }

            @Override
            public void onLocated(int errorCode, LocationResult locationResult, City locatedCity) {
                if (locatedCity != null) {
                    City selectedCity = LocateUtils.getSelectedCity();
                    // If the located city matches the selected city by map id, its address is
                    // shown with an empty suffix. Otherwise the selected city is shown with a
                    // current-city label. Both branches display the selected city's address.
                    if (locatedCity.getAmapCityId() == selectedCity.getAmapCityId()) {
                        currentCity = locatedCity;
                        locationLayout.setLocationText(selectedCity.getAddress());
                        locationLayout.setLocationDescText("");
                    } else {
                        currentCity = selectedCity;
                        locationLayout.setLocationText(selectedCity.getAddress());
                        locationLayout.setLocationDescText("(当前城市)");
                    }
                } else {
                    locationLayout.setLocationDescText("(获取定位失败，点击屏幕重试一下)");
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Builds a BranchLocation from the current city's name, address, coordinates and zone id.
        if (clickListener != null && currentCity != null) {
            BranchLocation location = new BranchLocation();
            location.setBranchName(currentCity.getName());
            location.setAddress(currentCity.getAddress());
            location.setLat(currentCity.getLatitude());
            location.setLng(currentCity.getLongitude());
            location.setZoneId(currentCity.getZoneId());
            clickListener.onItemClicked(location);
        }
        // The tracking call runs on every click, even one that is ignored.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setData(ArrayList<BranchLocation> data) {
        super.setData(data);
        // A null or empty list hides the title and the area row, and returns before areaLocations
        // is cleared.
        if (data == null || data.isEmpty()) {
            areaTitle.setVisibility(View.GONE);
            areaLayout.setVisibility(View.GONE);
            return;
        }
        areaTitle.setVisibility(View.VISIBLE);
        areaLayout.setVisibility(View.VISIBLE);
        areaLocations.clear();
        // For example, a list of five entries keeps only the first three.
        for (int i = 0; i < Math.min(3, data.size()); i++) {
            areaLocations.add(data.get(i));
        }
        renderAreaItems();
    }
}
