/*
 * Shows group category tabs as a row of images, sizing each image by how many tabs there are, and
 * opens the hot product page when one is tapped. setList replaces the tabs and refreshes. A tap
 * passes a type index together with the whole tab list to the next page.
 */
package com.welnelin.mishifeng.product.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.ArticleUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.welnelin.mishifeng.product.view.holder.ProductTypeHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeAdapter extends RecyclerView.Adapter {
    ArrayList<GroupTabItem> groupTabs;
    private LayoutInflater inflater;
    private Context context;

    public ProductTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        groupTabs = new ArrayList<>();
    }

    /**
     * Example on a 1080-pixel-wide screen: three or more tabs give 400 px each, a single tab takes
     * the full width, and two tabs take 540 px minus 10dp converted to pixels.
     */
    public int getItemWidth(int size) {
        if (size == 2) {
            return (int) ((context.getResources().getDisplayMetrics().widthPixels) / 2 - DipUtil.dpToPx(context, 10.0F));
        } else if (size >= 3) {
            return (int) ((context.getResources().getDisplayMetrics().widthPixels) / 2.7f);
        } else {
            return (int) ((context.getResources().getDisplayMetrics().widthPixels));
        }

    }

    /**
     * Image height is the width times this ratio, so with three tabs at 400 px each image is 288
     * px tall.
     */
    public float getItemHeightRatio(int size) {
        if (size == 2) {
            return 0.53f;
        } else if (size >= 3) {
            return 0.72f;
        } else {
            return 0.5f;
        }
    }

    @Override
    public int getItemCount() {
        return groupTabs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductTypeHolder simpleImageView = (ProductTypeHolder) holder;
        // The cast requires the root of product_group_type to be a SimpleImageView.
        SimpleImageView imageView = (SimpleImageView) simpleImageView.itemView;
        int width = getItemWidth(getItemCount());
        imageView.loadResizedImage(groupTabs.get(position).getImage(), width, (int) (width * getItemHeightRatio(getItemCount())), ArticleUtils.randomPlaceholder());
        imageView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // With exactly three tabs, positions 1 and 2 are sent swapped and position 0 sends no
            // typeIndex; any other count sends the position itself.
            if (getItemCount() == 3) {
                if (position == 1) {
                    bundle.putInt("typeIndex", 2);
                }
                if (position == 2) {
                    bundle.putInt("typeIndex", 1);
                }
            } else {
                bundle.putInt("typeIndex", position);
            }
            // The full tab list is sent along with the index.
            bundle.putSerializable("types", groupTabs);
            JumpService.navigate("/product/hot/", bundle);
            // The click is also logged with the tapped tab's list type.
            Tracker.trackEventParam("c_category", "category", String.valueOf(groupTabs.get(position).getList_type()));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ProductTypeHolder(inflater.inflate(R.layout.product_group_type, viewGroup, false));
    }

    public void setList(List<GroupTabItem> list) {
        groupTabs.clear();
        if (list != null && !list.isEmpty()) {
            groupTabs.addAll(list);
        }

        notifyDataSetChanged();
    }
}
