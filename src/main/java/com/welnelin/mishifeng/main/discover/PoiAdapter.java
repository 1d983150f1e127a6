/*
 * Lists AMap PoiItem search results in a RecyclerView, with an optional header row that shifts
 * every item down one position. The header is view type 0 and items are type 1. onCreateViewHolder
 * picks a layout from the type and from whether a header exists, and onBindViewHolder maps the
 * adapter position back to a list index. Item taps go to the OnPoiClickListener taken from the
 * context, if the context implements it. The adapter keeps the caller's list reference, so the
 * caller changes that list and then calls notifyDataSetChanged.
 */
package com.welnelin.mishifeng.main.discover;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.welnelin.mishifeng.main.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean mHasHeader;

    private Context mContext;

    private List<PoiItem> mPoiItems;

    private OnPoiClickListener mListener;

    private String mHeaderTitle;

    public PoiAdapter(Context context, List<PoiItem> items, String headerTitle) {
        this.mContext = context;
        // If the context doesn't implement the listener, mListener stays null and taps are only
        // reported to analytics.
        if (context instanceof OnPoiClickListener) {
            this.mListener = (OnPoiClickListener) context;
        }
        this.mPoiItems = items;
        // A null or empty title means no header, so mHeaderTitle stays null and only item rows are
        // shown.
        if (TextUtils.isEmpty(headerTitle)) {
            this.mHasHeader = false;
        } else {
            this.mHeaderTitle = headerTitle;
            this.mHasHeader = true;
        }
    }

    @Override
    public int getItemCount() {
        // With a header and 3 results the count is 4: position 0 is the header and positions 1-3
        // are the results.
        if (this.mHasHeader) {
            return this.mPoiItems.size() + 1;
        } else {
            return this.mPoiItems.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 occurs only at position 0 when there is a header; every other position is type 1.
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
        if (getItemViewType(i) == 1) {
            // The item is held in a final local so the anonymous click listener captures the item
            // bound now, not the position.
            final PoiItem clicked;
            if (this.mHasHeader) {
                // This undoes the header shift: position 2 with a header reads mPoiItems.get(1).
                clicked = this.mPoiItems.get(i - 1);
            } else {
                clicked = this.mPoiItems.get(i);
            }
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.nameView.setText(clicked.getTitle());
            itemViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onPoiClick(view, clicked);
                    }
                    // The tap is reported to the analytics helper whether or not a listener
                    // exists.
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
            // Without a header, items use the search-result layout. SearchResultView extends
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
     * Receives the tapped view and the PoiItem that was bound to that row.
     */
    public interface OnPoiClickListener {
        void onPoiClick(View view, PoiItem item);
    }
}
