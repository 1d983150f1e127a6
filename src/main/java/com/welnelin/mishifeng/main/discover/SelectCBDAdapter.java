/*
 * Shows districts as City rows in a RecyclerView, with an optional title header at position 0 that
 * shifts each city down by one. getItemViewType marks the header as type 0 and cities as type 1.
 * onCreateViewHolder picks the header, grid-item or search-item layout from that type and from
 * whether a header exists, and onBindViewHolder maps positions back to list indexes. Taps on a
 * city name go to the context when it implements OnCBDClickListener, and the caller calls
 * notifyDataSetChanged after changing the shared list.
 */
package com.welnelin.mishifeng.main.discover;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.main.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SelectCBDAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean mHasHeader;

    private Context mContext;

    private List<City> mCities;

    private OnCBDClickListener mListener;

    private String mHeaderTitle;

    public SelectCBDAdapter(Context context, List<City> cities, String headerTitle) {
        this.mContext = context;
        // If the context doesn't implement the listener, taps are only reported to analytics.
        if (context instanceof OnCBDClickListener) {
            this.mListener = (OnCBDClickListener) context;
        }
        this.mCities = cities;
        // A null or empty title turns the header off entirely, so positions map one-to-one onto
        // mCities.
        if (TextUtils.isEmpty(headerTitle)) {
            this.mHasHeader = false;
        } else {
            this.mHeaderTitle = headerTitle;
            this.mHasHeader = true;
        }
    }

    @Override
    public int getItemCount() {
        // With a header and 5 cities the count is 6. An empty list with a header still shows the
        // header alone.
        if (this.mHasHeader) {
            return this.mCities.size() + 1;
        } else {
            return this.mCities.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 0 only at position 0 and only when mHasHeader is set; every other row
        // is type 1.
        if (this.mHasHeader) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Both this check and the index shift below rely on mHasHeader, so header and city rows
        // stay aligned.
        if (getItemViewType(i) == 1) {
            final City clicked;
            if (this.mHasHeader) {
                // Position 3 with a header binds mCities.get(2).
                clicked = this.mCities.get(i - 1);
            } else {
                clicked = this.mCities.get(i);
            }
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Only the name is displayed, but the whole City object is handed to the listener on
            // tap.
            itemViewHolder.nameView.setText(clicked.getName());
            itemViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onCbdClick(view, clicked);
                    }
                    // The analytics click is recorded even when no listener is attached.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(this.mHeaderTitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            return new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_header_cbd, viewGroup, false));
        } else {
            // Headerless adapters use the search-item layout. SearchResultView extends
            // ItemViewHolder, so the cast in onBindViewHolder works for both layouts.
            if (this.mHasHeader) {
                return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_item_cbd, viewGroup, false));
            } else {
                return new SearchResultView(LayoutInflater.from(mContext).inflate(R.layout.main_item_cbd_search, viewGroup, false));
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public ItemViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Adds nothing to ItemViewHolder; it only marks rows built from the search layout.
     */
    class SearchResultView extends ItemViewHolder {

        public SearchResultView(View view) {
            super(view);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Receives the tapped name view and the City bound to that row.
     */
    public interface OnCBDClickListener {
        void onCbdClick(View view, City city);
    }
}
