/*
 * Builds a RecyclerView row as a vertical stack inside a LinearLayout from a BaseModel of
 * ImageLink items. The constructor rejects any other item view and sets vertical, full-width,
 * wrap-height params, and bind rebuilds all children on every call. bind applies the model's
 * margins in dip, shows at most the first two images, each followed by a 5dp spacer, and ends with
 * one more spacer. A click on an image builds a scheme URL, opens it and sends two tracking
 * events. Those events read moduleIndex and moduleNameClass1 at click time, so their setters take
 * effect even after bind.
 */
package com.welnelin.mishifeng.main.product.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.Countdown;
import com.welnelin.mishifeng.common.model.ImageLink;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.SimpleImageViewWithCountdown;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.welnelin.mishifeng.main.product.model.BaseModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 顶部图片
 */
public class ImageListVerticalHolder extends MultiTypeHolder<BaseModel<ImageLink>> {

    /**
     * Scratch copy of the model's list, cleared and refilled on every bind.
     */
    private ArrayList<ImageLink> images = new ArrayList<>();
    /**
     * Default first-level module name, sent both as a URL parameter and in click tracking until
     * setModuleNameClass1 replaces it.
     */
    private String moduleNameClass1 = "探店";
    /**
     * Added to the click tracking map only when non-null.
     */
    private String moduleNameClass2;
    /**
     * Reported as module_index in click tracking.
     */
    private int moduleIndex;

    public ImageListVerticalHolder(View itemView) {
        super(itemView);

        // bind later casts the layout params to RecyclerView.LayoutParams, so they are installed
        // here along with the vertical orientation.
        if(itemView instanceof LinearLayout) {
            LinearLayout ll = ((LinearLayout) itemView);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }

        throw new IllegalArgumentException("unsupported view type: " + itemView.getClass());

    }

    public void setModuleIndex(int i){
        moduleIndex = i;
    }
    public void bind(final BaseModel<ImageLink> model) {
        // Children and the image buffer are cleared before the null check, so a null model leaves
        // an empty row instead of stale banners.
        super.setData(model);
        if(itemView instanceof LinearLayout) {
            ((LinearLayout) itemView).removeAllViews();
        }
        images.clear();
        if(model == null) return;
        this.data = model;
        if(!(itemView instanceof LinearLayout)) return;

        LinearLayout ll = (LinearLayout) itemView;
        // A non-positive side margin is replaced with 7 in the model itself, so the default sticks
        // for later binds of the same model.
        if(model.getMarginLeftRight() <= 0){
            model.setMarginLeftRight(7);
        }
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) ll.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Top and bottom margins are converted from dip only when positive; for example a
        // marginTop of 0 or -3 gives 0 px, while 8 gives dipToPx(8).
        lp.topMargin = model.getMarginTop() > 0?DipUtil.dipToPx(itemView.getContext(),model.getMarginTop()):0;
        lp.bottomMargin = model.getMarginBottom()>0?DipUtil.dipToPx(itemView.getContext(),model.getMarginBottom()):0;
        lp.leftMargin =  model.getMarginLeftRight()>0?DipUtil.dipToPx(itemView.getContext(),model.getMarginLeftRight()):0;
        lp.rightMargin = model.getMarginLeftRight()>0?DipUtil.dipToPx(itemView.getContext(),model.getMarginLeftRight()):0;
        ll.setLayoutParams(lp);
        if(model.getList() != null) {
            images.addAll(model.getList());
        }
        // With a null or empty list the row keeps its margins but gets no children.
        if(images.isEmpty()) return;

        int size = images.size();
        // Only the first two links are shown; five links give image, spacer, image, spacer, plus
        // the trailing spacer, five children in all.
        for(int i = 0; i < Math.min(2,size);i++){
            final ImageLink link = images.get(i);
            // Captured for the listener and reported as the position in both tracking events.
            final int index = i;
            SimpleImageViewWithCountdown imageView = new SimpleImageViewWithCountdown(itemView.getContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    URLBuilder builder = new URLBuilder();
                    builder.appendPath(link.getLink());
                    builder.appendParam("module_name_class1",moduleNameClass1);
                    // user_identity is left out when the value is -1, and is_need_login is added
                    // only when true.
                    if(link.getUserIdentify() != -1){
                        builder.appendParam("user_identity",String.valueOf(link.getUserIdentify()));
                    }
                    if(link.isNeedLogin()){
                        builder.appendParam("is_need_login",String.valueOf(link.isNeedLogin()));
                    }
                    String pageLink = builder.toString();

                    // The page is opened first; the first event is keyed by the model's type and
                    // carries the index, the id and the raw link.
                    JumpService.openScheme(pageLink);
                    TrackEvent.Builder eventTrack = TrackEvent.track();
                    eventTrack.setIndex(index);
                    eventTrack.putObject("id", link.getId());
                    eventTrack.putObject("link", link.getLink());
                    Tracker.trackEventObject(model.getType(), eventTrack.build());
                    HashMap<String,Object> trackParam = new HashMap<>();
                    // A missing id, title or link is reported as an empty string; page_link holds
                    // the full built URL with its parameters, not the raw link.
                    trackParam.put("banner_id",TextUtils.isEmpty(link.getId())?"":link.getId());
                    trackParam.put("banner_name",TextUtils.isEmpty(link.getTitle())?"":link.getTitle());
                    trackParam.put("module_index",moduleIndex);
                    trackParam.put("index",index);
                    trackParam.put("page_name","探店");
                    trackParam.put("module_name","顶部banner");
                    trackParam.put("page_link",TextUtils.isEmpty(link.getLink())?"":pageLink);
                    trackParam.put("is_new",false);
                    trackParam.put("module_name_class1",moduleNameClass1);
                    if(moduleNameClass2 != null){
                        trackParam.put("module_name_class2",moduleNameClass2);
                    }
                    eventTrack = TrackEvent.track();
                    eventTrack.setValue(trackParam);
                    Tracker.trackEventObject("banner_click", eventTrack.build());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ll.addView(imageView);
            Countdown countdown = link.getCountdown();
            imageView.getSimpleImageView().loadImage(link.getImage().getUrl(),link.getImage().getWidth(),link.getImage().getHeight());
            if(countdown != null){
                // Start and end times are scaled by 1000L into longs before reaching setCountdown,
                // e.g. 1700 becomes 1,700,000.
                imageView.setCountdown(countdown.getStartTime()*1000L,countdown.getEndTime()*1000L);
                imageView.getCountdownView().setTextColors(countdown.getTxtColor(),countdown.getNumColor(),countdown.getNumBg());
                imageView.getCountdownView().setVisibility(View.VISIBLE);
            }else{
                // Each image view is new, and the countdown overlay is hidden when the link has no
                // countdown.
                imageView.getCountdownView().setVisibility(View.GONE);
            }
            View v = new View(itemView.getContext());
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPx(itemView.getContext(),5)));
            ll.addView(v);
        }
        // Trailing 5dp spacer after the last shown image.
        View v = new View(itemView.getContext());
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPx(itemView.getContext(),5)));
        ll.addView(v);

    }

    public void setModuleNameClass1(String moduleNameClass1) {
        this.moduleNameClass1 = moduleNameClass1;
    }
}
