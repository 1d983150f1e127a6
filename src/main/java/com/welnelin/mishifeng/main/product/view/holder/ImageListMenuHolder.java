/*
 * Shows a model's ImageLink list as a grid of icons with titles inside a vertical LinearLayout
 * RecyclerView item. setData clears the old content, applies the margins, then inflates a layout
 * holding a nested RecyclerView. That nested list uses a GridLayoutManager and a BaseQuickAdapter
 * that binds each item's image and title. A tap on an icon opens a URL built from that item with a
 * fixed module_name_class1 value, then sends two tracking events that include moduleIndex.
 */
package com.welnelin.mishifeng.main.product.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.ImageLink;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.welnelin.mishifeng.main.product.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageListMenuHolder extends MultiTypeHolder<BaseModel<ImageLink>> {
    /**
     * The same list object is given to the adapter, and the click handler reads it by adapter
     * position.
     */
    private ArrayList<ImageLink> menuItems = new ArrayList<>();
    private int moduleIndex;


    public ImageListMenuHolder(View root) {
        super(root);
        // Only a LinearLayout root is accepted, because the inflated menu layout is added to it as
        // a child.
        if (root instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) root;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // setData later casts these params back to RecyclerView.LayoutParams and edits them.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(params);
        } else {
            throw new IllegalArgumentException("unsupported view type: " + root.getClass());
        }
    }

    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    @Override
    public void setData(BaseModel<ImageLink> model) {

        super.setData(model);

        if (itemView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) itemView;
            // Any menu from an earlier bind is removed before the null check, so a null model
            // leaves the item empty.
            linearLayout.removeAllViews();
        }
        menuItems.clear();

        if (model != null) {

            this.data = model;

            if (!(itemView instanceof LinearLayout)) {
                return;
            }

            LinearLayout linearLayout = (LinearLayout) itemView;

            // A side margin that is not positive is replaced by 7 and saved back into the model.
            if (model.getMarginLeftRight() <= 0) {
                model.setMarginLeftRight(7);
            }

            RecyclerView.LayoutParams linearLayoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Margins are converted from dp to px, and values that are not positive become 0.
            linearLayoutParams.topMargin = model.getMarginTop() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginTop()) : 0;
            linearLayoutParams.bottomMargin = model.getMarginBottom() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginBottom()) : 0;
            linearLayoutParams.leftMargin = model.getMarginLeftRight() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginLeftRight()) : 0;
            linearLayoutParams.rightMargin = model.getMarginLeftRight() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginLeftRight()) : 0;
            linearLayout.setLayoutParams(linearLayoutParams);

            if (model.getList() != null) {
                menuItems.addAll(model.getList());
            }

            // Returning here also keeps the grid's span count from being 0 in the code below.
            if (menuItems.isEmpty()) {
                return;
            }
            View view = View.inflate(itemView.getContext(), R.layout.main_layout_product_list_menu, null);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_menu);
            BaseQuickAdapter<ImageLink, BaseViewHolder> baseQuickAdapter = new MyAdapter(menuItems);
            // Fewer than 5 items get one column each in a single row, e.g. 3 items give 3 columns;
            // 5 or more use 5 columns, so 7 items give two rows of 5 and 2.
            if (menuItems.size() < 5) {
                recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), menuItems.size()));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5, RecyclerView.VERTICAL, false));
            }
            recyclerView.setAdapter(baseQuickAdapter);
            linearLayout.addView(view);
            // The listener is attached after the adapter is set; it only has to be in place before
            // the first tap.
            baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    URLBuilder urlBuilder = new URLBuilder();
                    // The path comes from the tapped item's link, and module_name_class1 is a
                    // fixed constant rather than a field.
                    urlBuilder.appendPath(menuItems.get(position).getLink());
                    urlBuilder.appendParam("module_name_class1","探店页");
                    // user_identity is added only when it is not -1, and is_need_login only when
                    // it is true.
                    if (menuItems.get(position).getUserIdentify()!=-1){
                        urlBuilder.appendParam("user_identity",String.valueOf(menuItems.get(position).getUserIdentify()));
                    }
                    if (menuItems.get(position).isNeedLogin()){
                        urlBuilder.appendParam("is_need_login",String.valueOf(menuItems.get(position).isNeedLogin()));
                    }
                    String link = urlBuilder.toString();


                    JumpService.openScheme(link);

                    //埋点
                    String type = model.getType();
                    TrackEvent.Builder builder = TrackEvent.track();
                    builder.setIndex(position);
                    builder.putObject("id", menuItems.get(position).getId());
                    builder.putObject("link", menuItems.get(position).getLink());
                    Tracker.trackEventObject(type, builder.build());

                    // The banner_click map uses fixed page and module names; empty ids, titles and
                    // links become empty strings.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("banner_id", TextUtils.isEmpty(menuItems.get(position).getId()) ? "" : menuItems.get(position).getId());
                    map.put("banner_name", TextUtils.isEmpty(menuItems.get(position).getTitle()) ? "" : menuItems.get(position).getTitle());
                    map.put("module_index", moduleIndex);
                    map.put("index", position);
                    map.put("page_name", "探店");
                    map.put("module_name", "豆腐块");
                    // page_link is the full built URL, or an empty string when the item's raw link
                    // is empty.
                    map.put("page_link", TextUtils.isEmpty(menuItems.get(position).getLink()) ? "" : link);
                    map.put("is_new", false);
                    map.put("module_name_class1","探店页");

                    TrackEvent.Builder mapBuilder = TrackEvent.track();
                    mapBuilder.setValue(map);
                    Tracker.trackEventObject("banner_click", mapBuilder.build());
                }
            });
        }
    }

    /**
     * Binds each grid cell from the main_layout_product_list_menu_item layout to one ImageLink.
     */
    private static class MyAdapter extends BaseQuickAdapter<ImageLink, BaseViewHolder> {

        public MyAdapter(List<ImageLink> data) {
            super(R.layout.main_layout_product_list_menu_item, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ImageLink imageLink) {
            SimpleImageView simpleImageView = baseViewHolder.getView(R.id.siv_menu);
            // Uses setImageURI, while the double-image holder uses setAnimImageURI; getImage()
            // must return non-null here.
            simpleImageView.setImageURI(imageLink.getImage().getUrl());
            baseViewHolder.setText(R.id.tv_title, imageLink.getTitle());
        }
    }
}
