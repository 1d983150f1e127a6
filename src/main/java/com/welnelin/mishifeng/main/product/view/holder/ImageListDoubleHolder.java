/*
 * Lays out a model's ImageLink list as rows of two tappable images inside a vertical LinearLayout
 * that is a RecyclerView item. The constructor fixes the orientation and gives the root
 * RecyclerView layout params; setData later edits those same params. Each bind removes every old
 * child view, applies the margins, then builds one inflated row per full pair of items, each row
 * followed by a 5dp spacer, plus one closing spacer. Each image gets its own click listener that
 * opens a URL built from its item and sends two tracking events. moduleIndex and moduleName are
 * read only when an image is tapped.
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
import com.welnelin.mishifeng.common.model.ImageLink;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.welnelin.mishifeng.main.product.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageListDoubleHolder  extends MultiTypeHolder<BaseModel<ImageLink>> {
    /**
     * Filled from the model on each bind; the row loop reads pairs from it.
     */
    private ArrayList<ImageLink> images = new ArrayList<>();
    private int moduleIndex;
    private String moduleName;
    /**
     * When non-null, a module_name_class2 value is added to both the click URL and the click
     * event; otherwise that field is left out.
     */
    private String subModuleName;


    public ImageListDoubleHolder(View root) {
        super(root);
        // Any root other than a LinearLayout is rejected because rows are added to it as children.
        if (root instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) root;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // These params are what setData later casts back to RecyclerView.LayoutParams and
            // edits in place.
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

        // The base class is given the model before any views are rebuilt.
        super.setData(model);

        if (itemView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) itemView;
            // Old rows and spacers are removed before the null check, so a null model leaves the
            // item empty.
            linearLayout.removeAllViews();
        }

        images.clear();
        if (model != null) {

            this.data = model;

            if (!(itemView instanceof LinearLayout)) {
                return;
            }

            LinearLayout linearLayout = (LinearLayout) itemView;

            // Applies a default side margin of 7 and stores it back into the model.
            if (model.getMarginLeftRight() <= 0) {
                model.setMarginLeftRight(7);
            }

            // The cast relies on the params set in the constructor or assigned by the
            // RecyclerView.
            RecyclerView.LayoutParams linearLayoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Each margin is converted from dp to px and falls back to 0 when it is not positive.
            linearLayoutParams.topMargin = model.getMarginTop() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginTop()) : 0;
            linearLayoutParams.bottomMargin = model.getMarginBottom() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginBottom()) : 0;
            linearLayoutParams.leftMargin = model.getMarginLeftRight() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginLeftRight()) : 0;
            linearLayoutParams.rightMargin = model.getMarginLeftRight() > 0 ? DipUtil.dipToPx(itemView.getContext(), model.getMarginLeftRight()) : 0;
            linearLayout.setLayoutParams(linearLayoutParams);

            if (model.getList() != null) {
                images.addAll(model.getList());
            }

            // With no items the item view stays empty, with no spacers at all.
            if (images.isEmpty()) {
                return;
            }

            int size=images.size();
            // A single image produces nothing, because at least one full pair is needed.
            if (size>=2){
                // Steps two items at a time; for 5 items it makes rows (0,1) and (2,3), then
                // breaks at i=4 and never shows the fifth item.
                for (int i= 0;i<size;i+=2){
                    // stop when the last image has no partner
                    if (size<i+2){
                        break;
                    }
                    // Kept in its own local variable so both anonymous listeners can capture it;
                    // the right image reports leftIndex+1.
                    int leftIndex = i;
                    ImageLink leftImageLink=images.get(i);
                    ImageLink rightImageLink=images.get(i+1);
                    // One inflated mini-banner layout holds both images of the pair, found by the
                    // iv_left and iv_right ids.
                    View view = View.inflate(itemView.getContext(), R.layout.main_layout_product_list_mini_banner, null);
                    LinearLayout linearLayout1 = new LinearLayout(itemView.getContext());
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams linearParamsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout1.setLayoutParams(linearParamsLayout);
                    // Weight 1 lets the inflated row take the whole width of its horizontal
                    // wrapper.
                    linearLayout1.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    // A null entry in the list leaves that side's image without a picture or click
                    // listener.
                    if (leftImageLink != null) {
                        SimpleImageView simpleImageView = view.findViewById(R.id.iv_left);
                        simpleImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                URLBuilder urlBuilder = new URLBuilder();
                                // Both branches give the same path and module_name_class1; only
                                // module_name_class2 depends on subModuleName.
                                if (subModuleName != null) {
                                    urlBuilder.appendPath(leftImageLink.getLink());
                                    urlBuilder.appendParam("module_name_class1", moduleName);
                                    urlBuilder.appendParam("module_name_class2", subModuleName);
                                } else {
                                    urlBuilder.appendPath(leftImageLink.getLink());
                                    urlBuilder.appendParam("module_name_class1", moduleName);
                                }
                                // user_identity is added only when it is not -1, and is_need_login
                                // only when it is true.
                                if (leftImageLink.getUserIdentify()!=-1){
                                    urlBuilder.appendParam("user_identity",String.valueOf(leftImageLink.getUserIdentify()));
                                }
                                if (leftImageLink.isNeedLogin()){
                                    urlBuilder.appendParam("is_need_login",String.valueOf(leftImageLink.isNeedLogin()));
                                }
                                String linkUrl = urlBuilder.toString();
                                JumpService.openScheme(linkUrl);

                                //埋点
                                String type = model.getType();
                                TrackEvent.Builder builder = TrackEvent.track();
                                builder.setIndex(leftIndex);
                                builder.putObject("id", leftImageLink.getId());
                                builder.putObject("link", leftImageLink.getLink());
                                Tracker.trackEventObject(type, builder.build());

                                // banner_id and banner_name come from the tapped item; empty
                                // values are sent as empty strings.
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("banner_id", TextUtils.isEmpty(leftImageLink.getId()) ? "" : leftImageLink.getId());
                                map.put("banner_name", TextUtils.isEmpty(leftImageLink.getTitle()) ? "" : leftImageLink.getTitle());
                                map.put("module_index", moduleIndex);
                                map.put("index", leftIndex);
                                map.put("page_name", "探店");
                                map.put("module_name", "豆腐块");
                                if (subModuleName != null) {
                                    map.put("module_name_class2", subModuleName);
                                }
                                // Reports the full built URL, or an empty string when the item has
                                // no link.
                                map.put("page_link", TextUtils.isEmpty(leftImageLink.getLink()) ? "" : linkUrl);
                                map.put("is_new", false);
                                map.put("module_name_class1", moduleName);


                                TrackEvent.Builder adBuilder = TrackEvent.track();
                                adBuilder.setValue(map);
                                Tracker.trackEventObject("banner_click", adBuilder.build());
                            }
                        });
                        // The picture is set after the listener, and getImage() must be non-null
                        // for this call.
                        simpleImageView.setAnimImageURI(leftImageLink.getImage().getUrl());
                    }
                    if (rightImageLink != null) {
                        // The right image repeats the left image's link-building and tracking, but
                        // uses rightImageLink and position leftIndex+1.
                        SimpleImageView simpleImageView1 = view.findViewById(R.id.iv_right);
                        simpleImageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                URLBuilder urlBuilder = new URLBuilder();
                                if (subModuleName != null) {
                                    urlBuilder.appendPath(rightImageLink.getLink());
                                    urlBuilder.appendParam("module_name_class1", moduleName);
                                    urlBuilder.appendParam("module_name_class2", subModuleName);
                                } else {
                                    urlBuilder.appendPath(rightImageLink.getLink());
                                    urlBuilder.appendParam("module_name_class1", moduleName);
                                }
                                if (rightImageLink.getUserIdentify()!=-1){
                                    urlBuilder.appendParam("user_identity",String.valueOf(rightImageLink.getUserIdentify()));
                                }
                                if (rightImageLink.isNeedLogin()){
                                    urlBuilder.appendParam("is_need_login",String.valueOf(rightImageLink.isNeedLogin()));
                                }
                                String linkUrl = urlBuilder.toString();
                                JumpService.openScheme(linkUrl);

                                //埋点
                                String type = model.getType();
                                TrackEvent.Builder builder = TrackEvent.track();
                                // Reports the right item's place in the list, e.g. the pair
                                // starting at 2 reports 3.
                                builder.setIndex(leftIndex+1);
                                builder.putObject("id", rightImageLink.getId());
                                builder.putObject("link", rightImageLink.getLink());
                                Tracker.trackEventObject(type, builder.build());

                                HashMap<String, Object> map = new HashMap<>();
                                map.put("banner_id", TextUtils.isEmpty(rightImageLink.getId()) ? "" : rightImageLink.getId());
                                map.put("banner_name", TextUtils.isEmpty(rightImageLink.getTitle()) ? "" : rightImageLink.getTitle());
                                map.put("module_index", moduleIndex);
                                map.put("index", leftIndex+1);
                                map.put("page_name", "探店");
                                map.put("module_name", "豆腐块");
                                map.put("module_name_class1", moduleName);
                                if (subModuleName != null) {
                                    map.put("module_name_class2", subModuleName);
                                }
                                map.put("page_link", TextUtils.isEmpty(rightImageLink.getLink()) ? "" : linkUrl);
                                map.put("is_new", false);

                                TrackEvent.Builder adBuilder = TrackEvent.track();
                                adBuilder.setValue(map);
                                Tracker.trackEventObject("banner_click", adBuilder.build());

                            }
                        });
                        simpleImageView1.setAnimImageURI(rightImageLink.getImage().getUrl());
                    }
                    linearLayout.addView(linearLayout1);

                    // A 5dp spacer follows every row, so 2 rows give 2 spacers before the closing
                    // one.
                    View spaceView = new View(itemView.getContext());
                    LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPx(itemView.getContext(), 5));
                    spaceView.setLayoutParams(spaceParams);
                    linearLayout.addView(spaceView);
                }
                // One more 5dp spacer is added after the last row, so 2 rows end with two spacers
                // in a row.
                View spaceViewEnd = new View(itemView.getContext());
                LinearLayout.LayoutParams spaceParamsEnd = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPx(itemView.getContext(), 5));
                spaceViewEnd.setLayoutParams(spaceParamsEnd);
                linearLayout.addView(spaceViewEnd);
            }
        }
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
