/*
 * Shows a grid or list of cities as images loaded from each item's cover URL. The adapter keeps
 * its own list, which setItems replaces wholesale before redrawing everything. Each holder
 * remembers the item it last bound, so a tap hands that item and the source string from
 * setClickListener to the listener, then reports the click to Sensors analytics.
 */
package com.welnelin.mishifeng.city.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.city.R;
import com.welnelin.mishifeng.city.model.CityItem;
import com.welnelin.mishifeng.city.widget.OnCityItemClickListener;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class HotCityListAdapter extends RecyclerView.Adapter<HotCityListAdapter.ViewHolder> {
    private LayoutInflater inflater;

    private OnCityItemClickListener listener;

    /**
     * Owned by the adapter; setItems copies into it rather than keeping the caller's list, so
     * later changes to that list are not seen.
     */
    private ArrayList<CityItem> items = new ArrayList<>();

    private String source;

    public HotCityListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.bind(items.get(i));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view =  inflater.inflate(R.layout.city_item_hot_list, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setItems(ArrayList<CityItem> items) {
        this.items.clear();
        // A null or empty argument simply leaves the list cleared, showing no cells.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        // Full refresh with no item animations, since the whole list may have changed.
        notifyDataSetChanged();
    }

    /**
     * Listener and source are read at tap time, so they can be set before or after items are
     * loaded.
     */
    public void setClickListener(String source, OnCityItemClickListener listener) {
        this.source = source;
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleImageView icon;

        private CityItem item;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole cell is the tap target.
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.iv_icon);
        }

        /**
         * Recycled holders are rebound here, replacing the item a later tap will report.
         */
        public void bind(CityItem item) {
            this.item = item;
            icon.setImageURI(item.getCover());
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // With no listener the tap still reaches the analytics call below.
            if (listener != null) {
                listener.onItemClick(source, item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    }
}
