/*
 * Shows a model's list of ImageLink items in a BannerView placed inside a LinearLayout item view,
 * sizing the banner from the model's width, height and side margin. The constructor builds the
 * views once. setData resizes the banner and refills its item list on each bind. Taps reach
 * onItemClick, which opens a link built from the tapped item and sends two tracking events.
 * moduleIndex and moduleName come from setters and are read only at tap time, together with the
 * model that setData stored.
 */
package com.welnelin.mishifeng.main.product.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.ImageLink;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.welnelin.mishifeng.main.product.model.BaseModel;
import com.welnelin.mishifeng.main.product.widget.BannerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageCarouselHolder extends MultiTypeHolder<BaseModel<ImageLink>> implements BannerView.OnItemClickListener {

    private BannerView banner;
    /**
     * Owned by this holder and handed to the banner; it is cleared and refilled on every bind
     * instead of being replaced.
     */
    private ArrayList<ImageLink> images = new ArrayList<>();
    /**
     * Position of this module on the page, reported as module_index in the click event.
     */
    private int moduleIndex;
    /**
     * Sent both as a URL parameter and as an event field; it stays null unless setModuleName is
     * called.
     */
    private String moduleName;

    public ImageCarouselHolder(View root) {
        super(root);
        // Only a LinearLayout can host the banner plus its spacer, so any other root type fails
        // fast.
        if (root instanceof LinearLayout) {
            banner = (BannerView) View.inflate(root.getContext(), R.layout.main_layout_product_list_model_banner, null);
            banner.setOnItemClickListener(this);
            LinearLayout linearLayout = (LinearLayout) root;
            linearLayout.addView(banner);
            // Fixed 5dp blank view under the banner that separates it from the next list item.
            View view = new View(root.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPx(root.getContext(), 5));
            view.setLayoutParams(params);
            linearLayout.addView(view);
        } else {
            throw new IllegalArgumentException("unsupported view type: " + root.getClass());
        }
    }

    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    @Override
    public void setData(BaseModel<ImageLink> model) {
        if (model != null) {
            this.data = model;
            // Writes the default of 7 back into the model itself, so later reads of this model
            // also see 7.
            if (model.getMarginLeftRight() <= 0) {
                model.setMarginLeftRight(7);
            }
            int newWidth = 0;
            int newHeight = 0;
            int width = model.getWidth();
            int height = model.getHeight();
            // Width is the screen width minus both side margins and 30, e.g. 1080 px - 7*2 - 30 =
            // 1036; the height comes from DipUtil.getScaledHeight with the model's own width and
            // height.
            if (width > 0 && height > 0) {
                newWidth = itemView.getResources().getDisplayMetrics().widthPixels - model.getMarginLeftRight() * 2 - 30;
                newHeight = DipUtil.getScaledHeight(width, height, newWidth);
            }
            // When width or height is not positive, newHeight stays 0, so the banner gets zero
            // height and a new width of 0.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
            linearLayoutParams.topMargin = DipUtil.dipToPx(itemView.getContext(), model.getMarginTop());
            linearLayoutParams.bottomMargin = DipUtil.dipToPx(itemView.getContext(), model.getMarginBottom());
            linearLayoutParams.leftMargin = model.getMarginLeftRight() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginLeftRight()) : 0;
            linearLayoutParams.rightMargin = model.getMarginLeftRight() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginLeftRight()) : 0;
            banner.setLayoutParams(linearLayoutParams);
            // Clearing first keeps items from an earlier bind out of the list when the holder is
            // reused.
            images.clear();
            if (model.getList() != null) {
                images.addAll(model.getList());
            }
            banner.setNewWidth(newWidth);
            banner.setData(images, 5000);
        }
    }

    @Override
    public void onItemClick(int position, ImageLink t) {
        // The URL is the item's link plus module_name_class1, with user_identity added only when
        // it is not -1 and is_need_login added only when it is true.
        URLBuilder urlBuilder = new URLBuilder();
        urlBuilder.appendPath(t.getLink());
        urlBuilder.appendParam("module_name_class1", moduleName);
        if (t.getUserIdentify()!=-1){
            urlBuilder.appendParam("user_identity",String.valueOf(t.getUserIdentify()));
        }
        if (t.isNeedLogin()){
            urlBuilder.appendParam("is_need_login",String.valueOf(t.isNeedLogin()));
        }
        String link = urlBuilder.toString();
        JumpService.openScheme(link);

        //埋点
        String type = data.getId();
        // This first event is named after the bound model's id and carries the tap position and
        // the item's id and link; it relies on data having been set by setData.
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setIndex(position);
        builder.putObject("id", t.getId());
        builder.putObject("link", t.getLink());
        Tracker.trackEventObject(type, builder.build());

        // The second event, banner_click, carries page and module fields; missing ids and titles
        // are sent as empty strings.
        HashMap<String, Object> map = new HashMap<>();
        map.put("banner_id", TextUtils.isEmpty(data.getId()) ? "" : data.getId());
        map.put("banner_name", TextUtils.isEmpty(t.getTitle()) ? "" : t.getTitle());
        map.put("module_index", moduleIndex);
        map.put("index", position);
        map.put("page_name", "探店");
        map.put("module_name", "轮播图");
        // Sends the full built URL, not the raw link, and an empty string when the item has no
        // link.
        map.put("page_link", TextUtils.isEmpty(t.getLink()) ? "" : link);
        map.put("is_new", false);
        map.put("module_name_class1", moduleName);

        TrackEvent.Builder adBuilder = TrackEvent.track();
        adBuilder.setValue(map);
        Tracker.trackEventObject("banner_click", adBuilder.build());
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
