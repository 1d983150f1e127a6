/*
 * Hosts the free-meal ("霸王餐") list screen. It colours the status bar, creates an activity-scoped
 * ProductFreeViewModel, and wires the toolbar back arrow, the share and rule image buttons, and a
 * toolbar menu listener. On a fresh start it places a ProductFreeListFragmentNew into the content
 * container. The share actions do nothing until the view model holds a share mode with a non-empty
 * title; before that a tap is only recorded as a click.
 */
package com.welnelin.mishifeng.product.free;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.free.viewmodel.ProductFreeViewModel;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * @Description:免费餐活动列表
 */
@Route(path = "/product/free/")
public class ProductFreeListActivity extends MSFBaseActivity {

    private SimpleToolbar toolbar;
    private ImageView shareButton;
    private ImageView ruleButton;
    private ProductFreeViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity_free_list);
        StatusBarCompat.setStatusBarColor(this,  getResources().getColor(R.color.toolbar_color), true);
        // Scoping to the activity means a fragment asking ViewModelProvider with its host activity
        // gets this same instance, so share data stored there is visible to the share handlers
        // below.
        viewModel = new ViewModelProvider(this).get(ProductFreeViewModel.class);
        toolbar = findViewById(R.id.toolbar);
        shareButton = findViewById(R.id.img_share);
        ruleButton = findViewById(R.id.img_rule);
        toolbar.setInnerText("霸王餐");

        setupActions();

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ProductFreeListActivity.this.finish();
                // The click is logged after finish() is requested; finish() only schedules
                // teardown, so the call still runs.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The bundle is null only on first creation. After recreation the FragmentManager restores
        // the existing fragment, and replacing it again would throw away that restored instance.
        if (savedInstanceState == null) {
            ProductFreeListFragmentNew fragment = new ProductFreeListFragmentNew();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_container, fragment, ProductFreeListFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * Builds two toolbar menu entries, share with id 1 and rules with id 0, and attaches the click
     * handlers. The menu listener further down matches on those same ids.
     */
    private void setupActions() {
        ArrayList<SimpleToolbar.MenuEntity> dataList = new ArrayList<>();
        SimpleToolbar.MenuEntity entity = new SimpleToolbar.MenuEntity();
        entity.title = "分享";
        entity.iconRes = R.drawable.icon_share_new;
        entity.id = 1;
        dataList.add(entity);
        entity = new SimpleToolbar.MenuEntity();
        entity.title = "活动规则";
        entity.iconRes = R.drawable.icon_product_rule;
        entity.id = 0;
        dataList.add(entity);

        // Shares only when the view model's share mode exists and has a title. The bean is built
        // fresh on each tap, so adding "copy_link" to its channel list never adds a duplicate.
        shareButton.setOnClickListener(v -> {
            if (viewModel.getShareMode() != null && !TextUtils.isEmpty(viewModel.getShareMode().getTitle())) {
                TrackManager.trackShare("霸王餐", "", "", null);
                ShareBean bean = viewModel.getShareMode().makeShareBean();
                //确保包含复制链接渠道
                if (!bean.onlySelectChannel.contains("copy_link")) bean.onlySelectChannel.add("copy_link");
                bean.intType = 2;
                ShareUtils.share(this, bean);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // When the rule setting is empty, the customer-service screen opens instead. Otherwise the
        // rule string is opened as a scheme and the rules event is logged.
        ruleButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(AppConfig.getInstance().getFreeActivityRule())) {
                JumpService.openCustomerService();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            } else {
                JumpService.openScheme(AppConfig.getInstance().getFreeActivityRule());
                Tracker.trackEvent("c_freeMeal_rules");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Mirrors the two image buttons, except that the share branch here does not call
        // TrackManager.trackShare. Returning true marks ids 1 and 0 as handled; any other id
        // returns false, so the menu item falls through to other handling.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                if (viewModel.getShareMode() != null && !TextUtils.isEmpty(viewModel.getShareMode().getTitle())) {
                    ShareBean bean = viewModel.getShareMode().makeShareBean();
                    //确保包含复制链接渠道
                    if (!bean.onlySelectChannel.contains("copy_link")) bean.onlySelectChannel.add("copy_link");
                    bean.intType = 2;
                    ShareUtils.share(this, bean);
                }
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            }
            if (item.getItemId() == 0) {
                if (TextUtils.isEmpty(AppConfig.getInstance().getFreeActivityRule())) {
                    JumpService.openCustomerService();
                    SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                    return true;
                } else {
                    JumpService.openScheme(AppConfig.getInstance().getFreeActivityRule());
                    Tracker.trackEvent("c_freeMeal_rules");
                    SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                    return true;
                }
            }
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return false;
        });
    }
}
