/*
 * Binds a Branch into a card showing its image, name, article count and a display-only star
 * rating, and opens the branch's detail page on tap. The constructor wires the views once through
 * initViews, and setData fills them through fillBranch for each branch bound.
 */
package com.welnelin.mishifeng.main.common.article.view.holder;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.widget.BeeRatingBar;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.Branch;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

public class BranchListHolder extends MultiTypeHolder<Branch> {
    private ImageView avatarView;
    private TextView nameView;
    private TextView contextView;
    private BeeRatingBar ratingBar;

    public BranchListHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void fillBranch(Branch branch) {
        avatarView.setImageURI(Uri.parse(branch.getBranchImage()));
        nameView.setText(branch.getBranchName());
        // The count is formatted into the note-count label with %s, so whatever the getter returns
        // is printed in its string form.
        contextView.setText(String.format("%s篇觅食笔记", branch.getArticle_count()));
        // The stored star value is divided by 10 before it reaches the rating bar.
        ratingBar.updateRating(branch.getStar() / 10);
    }

    public void setData(Branch branch) {
        super.setData(branch);
        fillBranch(branch);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View itemView) {
        avatarView = itemView.findViewById(R.id.shop_iv_avatar);
        nameView = itemView.findViewById(R.id.shop_tv_nick_name);
        contextView = itemView.findViewById(R.id.shop_tv_context);
        ratingBar = itemView.findViewById(R.id.shop_shop_rating_bar);
        // Consuming every touch keeps the user from changing the rating bar, so it only displays
        // the value.
        ratingBar.setOnTouchListener((v, e) -> true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The click reads data when the tap happens. It logs a branch click as coming from
                // the note detail page, opens the shop detail route with the branch id, and logs a
                // store event.
                TrackManager.trackBranchClick("笔记详情页", String.valueOf(data.getId()), String.valueOf(data.getArticle_count()),
                        null, 0);
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, data.getId()));
                Tracker.trackEventMap("c_good_store", new HashMap<String, Object>() {
                    {
                        put("storeId", String.valueOf(data.getId()));
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
