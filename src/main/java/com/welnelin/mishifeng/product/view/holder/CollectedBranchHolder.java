/*
 * Binds one favourite-shop row in the collected list. setData copies the Favoritebranch into a
 * Branch for bindBranch, which fills the name, star rating, article count and image and wires the
 * open, uncollect and share actions; bindProducts and bindFooter then show the shop's activity
 * list. The item's selection mode turns swiping off and shows the check box, whose changes are
 * written back to the item and posted on EventBus. A successful uncollect removes the row from the
 * shared CollectedListAdapter.
 */
package com.welnelin.mishifeng.product.view.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.BeeRatingBar;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SwipeMenuLayout;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.Branch;
import com.welnelin.mishifeng.product.model.Favoritebranch;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.repository.ProductRepository;
import com.welnelin.mishifeng.product.util.ShareInfoUtils;
import com.welnelin.mishifeng.product.view.ProductCollectedActivity;
import com.welnelin.mishifeng.product.view.adapter.CollectedListAdapter;
import com.welnelin.mishifeng.product.view.adapter.ProductListAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CollectedBranchHolder extends MultiTypeHolder<Favoritebranch> {

    private CheckBox selectBox;
    private ConstraintLayout merchantLayout;
    private SimpleImageView icon;
    private TextView title;
    private BeeRatingBar ratingBar;
    private TextView articleCount;
    private RecyclerView productList;
    private View line;
    private LinearLayout unCollectLayout;
    private LinearLayout shareLayout;
    private SwipeMenuLayout swipeMenu;
    /**
     * Outer list adapter; cancelCollect notifies it and removes the row from its data list.
     */
    private CollectedListAdapter adapter;
    /**
     * Kept across binds so the same inflated footer can be reused instead of inflated again.
     */
    private View footerView;

    public CollectedBranchHolder(View itemView, CollectedListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        icon = itemView.findViewById(R.id.iv_icon);
        title = itemView.findViewById(R.id.tv_title);
        ratingBar = itemView.findViewById(R.id.star);
        articleCount = itemView.findViewById(R.id.tv_article_count);
        productList = itemView.findViewById(R.id.rv_products);
        line = itemView.findViewById(R.id.line_1);
        selectBox = itemView.findViewById(R.id.cb_select);
        merchantLayout = itemView.findViewById(R.id.layout_product_merchant);
        shareLayout = itemView.findViewById(R.id.li_share);
        unCollectLayout = itemView.findViewById(R.id.li_un_collect);
        swipeMenu = itemView.findViewById(R.id.sml_option);
    }

    /**
     * Removes a view from its current parent so it can be added elsewhere; a null view or a view
     * with no parent is left alone.
     */
    public static void detachFromParent(View view) {
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null && viewGroup instanceof ViewGroup) {
                viewGroup.removeView(view);
            }
        }
    }

    /**
     * Fills the shared shop header from a Branch and installs the click listeners, which read the
     * holder's current data item rather than the Branch passed in.
     */
    public void bindBranch(Branch branch) {

        /**
         *设置标题
         */
        title.setText(branch.getName());
        /**
         * 分数需要除以10，最大上限为5
         */
        int fiveStarCount = 0;
        // Star values arrive ten times the displayed scale: 45 gives 4 stars and 80 gives 8,
        // capped to 5; any value up to and including 10 leaves the count at 0.
        if (branch.getStar() > 10) {
            fiveStarCount = branch.getStar() / 10;
        }
        if (fiveStarCount < 0) {
            fiveStarCount = 0;
        }

        if (fiveStarCount > 5) {
            fiveStarCount = 5;
        }

        ratingBar.updateRating(fiveStarCount);
        // The bar only displays the score, so user input is disabled.
        ratingBar.setEnabled(false);

        if (branch.getArticleCount() >0 ) {
            articleCount.setText(String.format("%s篇觅食笔记", branch.getArticleCount()));
        }

        if (!TextUtils.isEmpty(branch.getImage())) {
            icon.setImageURI(branch.getImage());
        }

        merchantLayout.setOnClickListener(view -> {
            int distance;
            if(branch.getDistance() != 0) {
                // Fractional distances are truncated by the int cast, e.g. 12.9 becomes 12.
                distance = (int) branch.getDistance();
            } else {
                distance = 0;
            }
            TrackManager.trackBranchClick("想去的店", String.valueOf(branch.getId()), String.valueOf(branch.getArticleCount()),branch.isCollected(), distance );
            JumpService.openScheme(RouteMapped.buildUrl(RouteMapped.shopDetailPath, branch.getId()));
            // Registers a callback on every click; it refreshes the list the first time
            // ProductCollectedActivity resumes, normally on return from the shop page.
            BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks(){
                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    if(activity instanceof ProductCollectedActivity) {
                        try {
                            ((ProductCollectedActivity)activity).onRefresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even if onRefresh throws, so each callback fires once and does
                            // not stay registered.
                            BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                }
            });
            Tracker.trackEventMap("c_good_store", new HashMap<String, Object>() {
                {
                    put("storeId", String.valueOf(branch.getId()));
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        unCollectLayout.setOnClickListener(view -> {
            // In multi-select mode single uncollects are refused, so the row can only be removed
            // through the batch flow.
            if (data.isOnSelect()) {
                ToastUtils.showToast("多选状态下不可单独取消收藏");
            } else {
                new AlertDialog.Builder(itemView.getContext())
                        .setTitle("确定取消收藏店铺吗？")
                        .setPositiveButton("确定", (dialog, which) -> {
                            cancelCollect(String.valueOf(data.getId()));
                            dialog.dismiss();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }).setNegativeButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);}).create().show();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        shareLayout.setOnClickListener(view -> {
            // Sharing needs the item's share info; without it the click is only tracked.
            if(data.getShare()!=null) {
                Product product = new Product();
                product.setSourceType(1);
                product.setShareInfo(data.getShare());
                product.setId(String.valueOf(data.getId()));

                ShareInfoUtils.setPageName("想去的店");
                ShareInfoUtils.shareProduct(product);
                TrackManager.trackShare("想去的店", "", String.valueOf(data.getId()), null);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Builds a fresh vertical ProductListAdapter for the shop's activities on every bind; an empty
     * or null activity list hides the inner list.
     */
    private void bindProducts(Favoritebranch branch) {
        if (branch.getActivity() == null || branch.getActivity().isEmpty()) {
            productList.setVisibility(View.GONE);
            return;
        }

        productList.setVisibility(View.VISIBLE);
        productList.setLayoutManager(new LinearLayoutManager(productList.getContext(), RecyclerView.VERTICAL, false));
        ProductListAdapter adapter = new ProductListAdapter(productList.getContext(), productList,
                2);
        adapter.setSourcePage("想去的店");
        adapter.setDataList(branch.getActivity(), true);

        // A footer is attached only when there are more than two activities, e.g. three items get
        // a footer and two do not; otherwise footerView is cleared so setFooterView receives null.
        if (branch.getActivity().size() > 2) {
            bindFooter(adapter);
        }else {
            footerView =null;
        }
        adapter.setFooterView(footerView);
        productList.setAdapter(adapter);
        // Lets the outer list handle scrolling, since this list sits inside one of its rows.
        productList.setNestedScrollingEnabled(false);
    }

    /**
     * Asks the repository to uncollect a branch by id and observes the result until it reaches
     * SUCCESS or ERROR.
     */
    private void cancelCollect(String collectId) {

        HashMap<String, Object> args = new HashMap<>();
        args.put("branch_id", collectId);

        LiveData<Resource<String>> liveData = ProductRepository.getInstance().fetchString(args);
        Observer<Resource<String>> observer = new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> res) {
                if (res == null) {
                    return;
                }

                switch (res.status) {
                    case SUCCESS:
                        ToastUtils.showToast("取消收藏成功");
                        try {
                            // Uses the row's current layout position, so it must run while this
                            // holder is still bound to the row; failures here are only logged.
                            adapter.notifyItemRemoved(getLayoutPosition());
                            adapter.getDataList().remove(getLayoutPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The observer removes itself on SUCCESS or ERROR; other statuses keep it
                        // attached until a final result arrives.
                        liveData.removeObserver(this);
                        break;
                    case ERROR:
                        liveData.removeObserver(this);
                        break;
                    default:
                        break;
                }
            }
        };
        // observeForever must be called on the main thread, so registration is posted to the main
        // looper whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(observer));
    }

    @Override
    public void setData(Favoritebranch branch) {
        super.setData(branch);
        // Copies the favourite's fields into a Branch so bindBranch can be shared.
        Branch branch1 = new Branch();
        branch1.setId(branch.getId());
        branch1.setImage(branch.getBranchHeadPic());
        try {
            // The star arrives as text and is truncated after parsing, e.g. "42.7" becomes 42; if
            // parsing fails the star is not set and the exception is only logged.
            branch1.setStar((int)Float.parseFloat(branch.getStar()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        branch1.setName(branch.getName());
        branch1.setArticleCount(branch.getArticleCount());
        bindBranch(branch1);

        if (branch.getActivity() == null || branch.getActivity().isEmpty()) {
            productList.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else {
            productList.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            bindProducts(branch);
        }

        // Swiping to the option menu is disabled while multi-select is active.
        if (branch.isOnSelect()) {
            swipeMenu.setSwipeEnable(false);
        }else {
            swipeMenu.setSwipeEnable(true);
        }

        // Removes the previous item's listener before changing the checked state, so restoring
        // state on a recycled holder does not write to the old item or post an event.
        selectBox.setOnCheckedChangeListener(null);
        if(branch.isOnSelect()) {
            selectBox.setVisibility(View.VISIBLE);
        }else{
            selectBox.setChecked(false);
            selectBox.setVisibility(View.GONE);
        }
        if (branch.isSelected()) {
            selectBox.setChecked(true);
        } else {
            selectBox.setChecked(false);
        }

        // User toggles store the choice on the item and post it on EventBus so the screen can
        // update its selection state.
        selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            HashMap<String, Object> map = new HashMap<>();
            if (isChecked) {
                branch.setSelected(true);
                map.put("isSelected", true);
            } else {
                branch.setSelected(false);
                map.put("isSelected", false);
            }
            EventBus.getDefault().post(new NotifyEvent(-255, map));
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
    }

    /**
     * Reuses the stored footer if one exists, detaching it first because a view can have only one
     * parent; then it binds the toggle to the new adapter.
     */
    private void bindFooter(ProductListAdapter adapter) {

        // 已有footer时先从原父布局移除后复用
        if(footerView == null) {
            footerView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.product_footer_expand_and_collapse, productList, false);
        } else {
            detachFromParent(footerView);
        }
        final TextView showMore = footerView.findViewById(R.id.tv_show_all);
        showMore.setOnClickListener(v -> {
            // Flips the adapter's expanded flag, updates the label and redraws the whole inner
            // list.
            adapter.setExpanded(!adapter.isExpanded());
            updateExpandText(showMore, adapter.isExpanded());
            adapter.notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Sets the starting label from the adapter's current expanded state.
        updateExpandText(showMore, adapter.isExpanded());
    }

    /**
     * Shows collapse text with an up arrow when expanded and show-more text with a down arrow
     * otherwise.
     */
    private void updateExpandText(TextView txt, boolean expanded) {
        if (expanded) {
            txt.setText("收起");
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        } else {
            txt.setText("查看更多");
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }
    }
}
