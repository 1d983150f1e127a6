/*
 * Binds a row of group tab cards on the home screen from a list of GroupTabItem, and sizes each
 * card's width and image height from how many items there are. setList replaces the data and
 * redraws the row. onBindViewHolder loads the image, sets the name and title, and shows a "new"
 * marker when the item's latest time differs from the value stored in preferences for that
 * position. Clicking a card's image stores that time, rebinds the card so the marker clears, opens
 * a screen chosen by position, and sends analytics events.
 */
package com.welnelin.mishifeng.main.home.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.util.ArticleUtils;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeGroupTabsAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Package-private and filled only through setList, which copies the entries in, so the adapter
     * never keeps the caller's list.
     */
    ArrayList<GroupTabItem> tabItems;
    private LayoutInflater inflater;

    public HomeGroupTabsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        tabItems = new ArrayList<>();
    }

    /**
     * Gives each card's width in pixels from the screen width. Two items take half the screen less
     * 10dp, three or more take width/2.7, and zero or one fill the screen. On a 1080px screen,
     * three items give 400px each.
     */
    public int getItemWidth(int size) {
        if (size == 2) {
            return (context.getResources().getDisplayMetrics().widthPixels / 2) - DipUtil.dpToPx(context, 10.0f);
        } else if (size >= 3) {
            return (int) (context.getResources().getDisplayMetrics().widthPixels / 2.7f);
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gives the image's height-to-width ratio, using the same size cases as getItemWidth; with
     * three items, a 400px card gets a 288px tall image.
     */
    public float getImageRatio(int size) {
        if (size == 2) {
            return 0.53f;
        } else if (size >= 3) {
            return 0.72f;
        }
        return 0.5f;
    }

    @Override
    public int getItemCount() {
        return tabItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed, and the card is left bound only as far as it
        // got.
        try {
            // Properties for banner_click, created on each bind and filled in by the click
            // listener below.
            HashMap<String, Object> params = new HashMap<>();
            HomeGroupTabsHolder holder2 = (HomeGroupTabsHolder) holder;
            TextView name = holder2.itemView.findViewById(R.id.tv_name);
            TextView title = holder2.itemView.findViewById(R.id.tv_title);
            ImageView ivNew = holder2.itemView.findViewById(R.id.iv_tip_new);
            final GroupTabItem item = tabItems.get(position);
            SimpleImageView ivImage = holder2.itemView.findViewById(R.id.iv_image);
            // The size is the full item count, so every card in the row gets the same width and
            // image height.
            final int width = getItemWidth(getItemCount());
            ivImage.loadResizedImage(item.getImage(),
                    width,
                    (int) (width * getImageRatio(getItemCount())),
                    ArticleUtils.randomPlaceholder());
            // A null or empty title returns here after the image starts loading, so the name,
            // title, marker and click listener are not set for this card.
            if (TextUtils.isEmpty(item.getTitle())) {
                return;
            }
            name.setText(item.getName());
            // Positions 0 and 2 wrap the title in # marks unless it already starts with one, so
            // "abc" becomes "#abc#" while "#abc" stays as it is. Position 1 shows the title
            // unchanged, and later positions get no title text or gravity.
            if (position == 0) {
                title.setText(item.getTitle().startsWith("#") ? item.getTitle() : String.format("#%s#", item.getTitle()));
                title.setGravity(Gravity.CENTER_HORIZONTAL);
                name.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position == 1) {
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER_HORIZONTAL);
                name.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (position == 2) {
                title.setText(item.getTitle().startsWith("#") ? item.getTitle() : String.format("#%s#", item.getTitle()));
                title.setGravity(Gravity.CENTER_HORIZONTAL);
                name.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // Hidden first because the holder may be reused from another position.
            ivNew.setVisibility(View.GONE);
            // The stored time per position defaults to 0, so an item with a nonzero latest time
            // shows the marker until it is first clicked.
            final long latestTime = PreferenceUtils.getLong("HomeGroupTabsAdapter_" + position, 0L);
            if (latestTime != item.getLatest_time()) {
                ivNew.setVisibility(View.VISIBLE);
                ivNew.setImageResource(R.drawable.ic_main_new_tip);
            }
            ivImage.setOnClickListener(v -> {
                // Saves the item's time and rebinds the card so the marker hides at once.
                // latestTime was read at bind time, so the checks below still report whether the
                // marker was showing when the card was clicked.
                PreferenceUtils.putLong("HomeGroupTabsAdapter_" + position, item.getLatest_time());
                notifyItemChanged(position);
                HashMap<String, Object> props = new HashMap<String, Object>() {
                    {
                        put("ifNew", latestTime != item.getLatest_time() ? 1 : 0);
                    }
                };
                // The position picks the destination and event: 0 opens the topic list, 1 the free
                // product page and 2 the discussion list. A later position navigates nowhere but
                // still sends banner_click without a banner_name.
                if (position == 0) {
                    JumpService.navigate("/main/topiclist", Bundle.EMPTY);
                    Tracker.trackEventMap("c_discussions", props);
                    params.put("banner_name", "话题广场");
                } else if (position == 2) {
                    JumpService.navigate("/main/discussslist", Bundle.EMPTY);
                    Tracker.trackEventMap("c_discussions", props);
                    params.put("banner_name", "讨论专区");
                } else if (position == 1) {
                    JumpService.navigate("/product/free/", Bundle.EMPTY);
                    Tracker.trackEventMap("c_freemeals", props);
                    params.put("banner_name", "霸王餐");
                }
                params.put("banner_id", "0");
                params.put("module_index", 0);
                params.put("index", position);
                params.put("page_name", "觅食记");
                params.put("module_name", "minibanner");
                params.put("page_link", RouteMapped.buildPath(RouteMapped.indexPath));
                params.put("is_new", latestTime != item.getLatest_time());
                TrackEvent.Builder builder = TrackEvent.track();
                builder.setValue(params);
                Tracker.trackEventObject("banner_click", builder.build());
                // Reports the click to the Sensors auto-track helper after the app's own events.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new HomeGroupTabsAdapter.HomeGroupTabsHolder(inflater.inflate(R.layout.main_group_type, parent, false));
    }

    /**
     * Replaces the contents; a null or empty list leaves the adapter empty, and the whole list is
     * redrawn either way.
     */
    public void setList(List<GroupTabItem> list) {
        tabItems.clear();
        if (list != null && !list.isEmpty()) {
            tabItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds only the item view; the child views are looked up by id on each bind.
     */
    private class HomeGroupTabsHolder extends RecyclerView.ViewHolder {
        public HomeGroupTabsHolder(View itemView) {
            super(itemView);
        }
    }

}
