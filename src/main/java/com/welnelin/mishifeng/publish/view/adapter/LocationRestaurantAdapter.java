/*
 * Lists restaurant branches for choosing a post's location, below an area section at position 0
 * and above an optional footer message. Search results come from setSearchResults and area
 * branches from setAreaLocations. The area row's holder is kept so new area data can be pushed to
 * it directly. One item click listener serves both the area holder, which gets it when created,
 * and the result rows.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.model.BranchLocation;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.view.holder.LocationAreaHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class LocationRestaurantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<BranchLocation> searchResults;

    private OnSearchResultItemClickedListener itemClickListener;
    /**
     * 0 means no footer row. Any other value adds one and is passed to FooterMessage.create.
     */
    private int footerMode;
    private ArrayList<BranchLocation> areaLocations;
    /**
     * Set when the area row's holder is created. setAreaLocations and releaseAreaHolder act on it.
     */
    private LocationAreaHolder areaHolder;

    public LocationRestaurantAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list for later binds and also updates an existing area holder at once, since no
     * notify call is made here. Any exception from the holder is caught and printed.
     */
    public void setAreaLocations(ArrayList<BranchLocation> areaLocations) {
        try {
            this.areaLocations = areaLocations;
            if (areaHolder != null) {
                areaHolder.setData(areaLocations);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Area row, plus results, plus footer: 4 results with a footer give 1 + 4 + 1 = 6 rows.
        return 1 + (searchResults != null ? searchResults.size() : 0) + (footerMode != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so the last row is the footer whenever footerMode is set.
        // With no results and a footer there are 2 items, and position 1 is the footer.
        if (footerMode != 0 && position == getItemCount() - 1) {
            return -1;
        }
        if (position == 0) return 0;
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Result rows are offset by one for the area row, so position 1 shows searchResults index
        // 0.
        if (holder instanceof LocationAreaHolder) {
            ((LocationAreaHolder) holder).setData(areaLocations);
        } else if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(searchResults.get(position - 1));
        } else if (holder instanceof FooterMessageHolder) {
            ((FooterMessageHolder) holder).setData(FooterMessage.create(footerMode, "去搜索试试"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View types: -1 is the footer, 0 the area section, anything else a result row.
        switch (viewType) {
            case -1:
                viewHolder = new FooterMessageHolder(inflater.inflate(R.layout.main_layout_article_list_footer_message, parent, false));
                break;
            case 0:
                View view = inflater.inflate(R.layout.publish_layout_location_area, parent, false);
                // The listener is passed in only here, so it must be set before this row is
                // created.
                areaHolder = new LocationAreaHolder(view, itemClickListener);
                viewHolder = areaHolder;
                break;
            default:
                viewHolder = new ViewHolder(inflater.inflate(R.layout.publish_item_location_search_restaurant, parent, false));
        }
        return viewHolder;
    }

    public void setSearchResults(ArrayList<BranchLocation> results) {
        searchResults = results;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnSearchResultItemClickedListener<BranchLocation> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only asks the area holder, if one exists, to locate the current city. Any exception is
     * caught and printed.
     */
    public void releaseAreaHolder() {
        try {
            if (areaHolder != null) {
                areaHolder.locateCurrentCity();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BranchLocation branch;
        private TextView distanceView;
        private TextView locationView;
        private SimpleDraweeView thumbnail;
        private TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.tv_restaurant_title);
            locationView = (TextView) itemView.findViewById(R.id.tv_restaurant_location);
            distanceView = (TextView) itemView.findViewById(R.id.tv_restaurant_distance);
        }

        void bind(BranchLocation branch) {
            this.branch = branch;
            thumbnail.setImageURI(branch.getBranchImage());
            titleView.setText(branch.getBranchName());
            // The location line is the category name plus a space, then the business-district
            // name. Category "Hotpot" and district "Downtown" give "Hotpot Downtown"; either part
            // is skipped when missing.
            StringBuilder cbdBuilder = new StringBuilder();
            String cat_name = "";
            if (branch.getCatInfo() != null && !TextUtils.isEmpty(branch.getCatInfo().getName())) {
                cat_name = branch.getCatInfo().getName() + " ";
            }
            if (branch.getCbdInfo() != null && !TextUtils.isEmpty(branch.getCbdInfo().getName())) {
                cat_name = cat_name + branch.getCbdInfo().getName();
            }
            cbdBuilder.append(cat_name);
            locationView.setText(cbdBuilder.toString());
            distanceView.setText(StringUtils.formatDistance(branch.getDistance()));
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Passes the branch from the last bind, then reports the click to analytics.
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(branch);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
