/*
 * Inflates a title and a GridLayout once, in the constructor. setCityList() then rebuilds the
 * grid, one inflated button per city, using the background, source tag and listener set before it.
 * The listener and source are read when a button is tapped, but the background only while the
 * buttons are built, so setItemBackground must come before setCityList.
 */
package com.welnelin.mishifeng.city.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelin.mishifeng.city.R;
import com.welnelin.mishifeng.city.model.CityItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * A titled block of city buttons, three a row; a tap hands the city to the listener.
 */
public class CityListLayout extends LinearLayout {
    private final TextView titleView;
    private final GridLayout gridView;
    /**
     * 0 means the button keeps its layout's own background.
     */
    private int itemBackground;
    private String source;
    private OnCityItemClickListener listener;

    public CityListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.city_layout_city_list, this, true);
        titleView = findViewById(R.id.tv_city_list_title);
        gridView = findViewById(R.id.grid_city_list);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setItemBackground(int backgroundRes) {
        itemBackground = backgroundRes;
    }

    public void setItemClickListener(String source, OnCityItemClickListener listener) {
        this.source = source;
        this.listener = listener;
    }

    public void setCityList(List<CityItem> cities) {
        // The old buttons go first, so each call replaces the list, and null leaves the grid
        // empty.
        gridView.removeAllViews();
        if (cities == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (CityItem city : cities) {
            TextView item = (TextView) inflater.inflate(R.layout.city_item_city_button, gridView, false);
            item.setText(city.getName());
            if (itemBackground != 0) {
                item.setBackgroundResource(itemBackground);
            }
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(source, city);
                }
                // The analytics click is recorded after the listener runs, and it is recorded even
                // when no listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(item.getLayoutParams());
            // UNDEFINED lets the grid place the button in the next free cell. Weight 1 with width
            // 0 splits a row evenly, so each of three buttons gets a third.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            gridView.addView(item, params);
        }
    }
}
