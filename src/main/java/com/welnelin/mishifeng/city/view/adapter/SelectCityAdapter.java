/*
 * Lists cities by name as text rows. setItems copies the given cities into the adapter's own list
 * and redraws everything; setClickListener stores a source string and a listener. On a tap, the
 * holder passes that source and the city it last bound to the listener, then reports the click to
 * Sensors analytics.
 */
package com.welnelin.mishifeng.city.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.city.R;
import com.welnelin.mishifeng.city.model.CityItem;
import com.welnelin.mishifeng.city.widget.OnCityItemClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SelectCityAdapter extends RecyclerView.Adapter<SelectCityAdapter.ShopCatViewHolder> {
    /**
     * Owned by the adapter and only changed through setItems, which clears it and copies in the
     * new contents.
     */
    List<CityItem> items = new ArrayList<>();

    Context context;

    private LayoutInflater inflater;

    private OnCityItemClickListener listener;

    private String source;

    /**
     * The context is kept as a field and also used once to get the inflater for row views.
     */
    public SelectCityAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ShopCatViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ShopCatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.city_item_city_list, parent, false);
        return new ShopCatViewHolder(view);
    }

    public void setClickListener(String source, OnCityItemClickListener listener) {
        this.source = source;
        this.listener = listener;
    }

    public void setItems(List<CityItem> items) {
        this.items.clear();
        // A null or empty argument leaves the list empty rather than failing.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        // Redraws every row, as the new list may differ at any position.
        notifyDataSetChanged();
    }

    class ShopCatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;

        private CityItem item;

        public ShopCatViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_cat);
            // Only the name text view takes taps, not the whole row, so a tap outside its bounds
            // does nothing.
            nameView.setOnClickListener(this);
        }

        /**
         * Holders are reused, so the item stored here is always the one the row currently shows.
         */
        public void bind(CityItem item) {
            this.item = item;

            nameView.setText(item.getName());
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A missing listener skips the callback, but the click is still tracked below.
            if (listener != null) {
                listener.onItemClick(source, item);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    }
}
