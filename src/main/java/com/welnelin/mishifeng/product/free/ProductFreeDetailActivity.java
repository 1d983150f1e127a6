/*
 * Shows the detail page of a free-meal activity for the string extra "id", and lets the user sign
 * up, cancel, or act on a won order. onCreate attaches two LiveData observers from
 * ProductFreeViewModel. The product result goes to bindProduct, which fills each section, restarts
 * the signup countdown, wires the order button and sends a tracking event. The toggle result
 * drives the loading dialog and toasts, flips the cached entered flag and reloads the product.
 * onClick on the signup view picks cancel, paid signup, free signup or login and calls
 * viewModel.toggleFree; a scroll listener fades the toolbar in, and an EventBus subscriber reloads
 * the page on a matching NotifyEvent.
 */
package com.welnelin.mishifeng.product.free;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.FastClickUtils;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.TimeManager;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.CommonErrorLayout;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.article.model.PicListBean;
import com.welnelin.mishifeng.main.common.article.view.ArticleDetailFragment;
import com.welnelin.mishifeng.main.common.article.widget.wcviewpager.WrapContentViewPager;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.Branch;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.detail.widget.DetailMenuLayout;
import com.welnelin.mishifeng.product.detail.widget.DetailMerchantLayout;
import com.welnelin.mishifeng.product.detail.widget.DetailWarnLayout;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.welnelin.mishifeng.product.free.viewmodel.ProductFreeViewModel;
import com.welnelin.mishifeng.product.view.adapter.ProductFreeWinnerAdapter;
import com.welnelin.mishifeng.product.widget.ProductFreeSuccessDialogFragment;
import com.welnelin.share.ScreenUtil;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opened through the router path above; reads the string extra "id" for every load, plus the
 * optional string "pagefrom" for tracking and the int "position" that is echoed back after a
 * successful signup.
 */
@Route(path = "/product/detailfree")
public class ProductFreeDetailActivity extends MSFBaseActivity implements View.OnClickListener {
    /**
     * Counts down to the signup end; bindProduct cancels the previous timer before building a new
     * one, and onDestroy cancels the current one.
     */
    CountDownTimer countDownTimer;
    /**
     * Created in initView and shown while a toggleFree request is loading; a null check in the
     * toggle observer guards against use before creation.
     */
    LoadingDialog loadingDialog;
    ProductFreeViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Caller's list position from the int extra "position" (-1 when absent), posted in a
     * NotifyEvent after a successful signup.
     */
    private int sourcePosition;
    /**
     * Toolbar state at the last icon swap, either 0 or 255, so the back icon and share menu are
     * replaced only when the bar crosses into or out of full opacity.
     */
    private int lastAlpha;
    private int sourceType;
    private String pageFrom = "";
    /**
     * Label derived from sourceType in bindProduct and passed to share tracking and the share
     * bean; null until the first successful load.
     */
    private String activityTypeName;
    private CommonErrorLayout errorLayout;
    private SimpleToolbar toolbar;
    private NestedScrollView scrollView;
    /**
     * Scroll distance in pixels over which the toolbar fades from transparent to opaque; used as
     * the denominator of the fade ratio in the scroll listener.
     */
    private float toolbarThreshold;
    private TextView priceDescView;
    private LinearLayout priceDescLayout;
    private TextView titleView;
    private TextView priceView;
    private TextView levelTipView;
    private TextView announcementTimeView;
    private TextView userCountView;
    private TextView freeSumView;
    private TextView validTimeView;
    private TextView useButton;
    private View winnerTopLayout;
    private DetailMerchantLayout merchantLayout;
    private DetailMenuLayout menuLayout;
    private TextView menuDescView;
    private View menuDescContainer;
    private DetailWarnLayout warnLayout;
    private View winnerTitleView;
    private TextView submitButton;
    private View footerView;
    private View signupLayout;
    private TextView signSubmitView;
    private TextView signValueView;
    /**
     * Countdown formats filled in onTick with days, hours, minutes and seconds; the first is used
     * when at least one full day remains, the second otherwise.
     */
    String daysTimeFormat = "%s天 %s时%s分%s秒";
    String timeFormat = "%s时%s分%s秒";
    private WrapContentViewPager picPager;
    private TextView picIndexView;

    /**
     * Drives the UI for each toggleFree request: LOADING shows the dialog, ERROR dismisses it and
     * toasts the server message, and SUCCESS reports the change, flips the local entered flag and
     * reloads the product so bindProduct redraws the signup state.
     */
    private void observeSignUpState() {
        viewModel.getToggleFreeResult().observe(this, resource -> {
            // Nothing is shown once the dialog is missing or the activity is finishing.
            if (loadingDialog == null || isFinishing()) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    loadingDialog.showSafely();
                    break;
                case SUCCESS:
                    // 判断窗口是否有效
                    if (findViewById(android.R.id.content).getWindowToken() == null) {
                        // Without a window token, the toast, success dialog, flag flip and reload
                        // below are all skipped.
                        return;
                    }
                    // isEntered still holds the state from before this request, so false means the
                    // user just signed up and true means they just cancelled.
                    ToastUtils.showToast(!viewModel.getProductFree().getActivity().isEntered() ? "报名成功" : "取消成功");
                    if (!viewModel.getProductFree().getActivity().isEntered()) {
                        try {
                            // Tells other screens which list position changed; the success dialog
                            // gets the activity id from the intent and the share data of the last
                            // loaded product.
                            EventBus.getDefault().post(new NotifyEvent(-256, "position", sourcePosition));
                            Bundle bundle = new Bundle();
                            ProductFreeSuccessDialogFragment fragment = new ProductFreeSuccessDialogFragment();
                            fragment.setShareId(getIntent().getStringExtra("id"));
                            bundle.putParcelable("free_share", viewModel.getProductFree().getShare());
                            fragment.setArguments(bundle);
                            // Showing a dialog fragment after the activity state has been saved
                            // throws IllegalStateException; it is caught so the flag flip and
                            // reload below still run.
                            fragment.show(getSupportFragmentManager(), "ProductFreeSuccessDialogFragment");
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                    }
                    loadingDialog.dismissSafely();
                    // Flips the cached flag at once so a click before the reload lands reads the
                    // new state; the reload then replaces the whole model.
                    viewModel.getProductFree().getActivity().setEntered(!viewModel.getProductFree().getActivity().isEntered());
                    viewModel.loadFreeProduct(getIntent().getStringExtra("id"));
                    break;
                case ERROR:
                    loadingDialog.dismissSafely();
                    ToastUtils.showToast(resource.message);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Installs one share entry with id 1 and the icon for the transparent toolbar, and sets the
     * menu click listener; the scroll listener calls it again each time the bar leaves full
     * opacity.
     */
    private void setupShareMenu() {
        // 初始化分享菜单
        ArrayList<SimpleToolbar.MenuEntity> leftMenus = new ArrayList<>();
        SimpleToolbar.MenuEntity share = new SimpleToolbar.MenuEntity();
        share.title = "分享";
        share.iconRes = R.drawable.share_with_bg;
        share.id = 1;
        leftMenus.add(share);
        toolbar.setMenuEntities(leftMenus);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case 1:
                    // Shares only when the share model from the last load has a non-empty title;
                    // otherwise the click is consumed with just the tracking call.
                    if (viewModel.getShareMode() != null && !TextUtils.isEmpty(viewModel.getShareMode().getTitle())) {
                        TrackManager.trackShare("霸王餐详情", activityTypeName, getIntent().getStringExtra("id"), null);
                        ShareBean shareBean = viewModel.getShareMode().makeShareBean();
                        shareBean.setPageName("霸王餐活动详情页");
                        shareBean.setShareObjectType(3);
                        shareBean.setShareId(getIntent().getStringExtra("id"));
                        shareBean.setOptionType(activityTypeName);
                        // The contains check keeps copy_link from appearing twice in the channel
                        // list.
                        if (!shareBean.onlySelectChannel.contains("copy_link")) {
                            shareBean.onlySelectChannel.add("copy_link");
                        }
                        shareBean.intType = 3;
                        ShareUtils.share(this, shareBean);
                    }
                    SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
                    return true;
                default:
                    SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
                    return false;
            }
        });
    }

    /**
     * Swaps the share entry for the icon used on the opaque toolbar; it removes the entry at index
     * 0 when present and sets no click listener itself.
     */
    private void refreshShareMenu() {
        // 初始化分享菜单
        if (toolbar.getMenuEntity(0) != null) {
            toolbar.removeMenuEntity(0);
        }
        ArrayList<SimpleToolbar.MenuEntity> leftMenus = new ArrayList<>();
        SimpleToolbar.MenuEntity share = new SimpleToolbar.MenuEntity();
        share.title = "分享";
        share.iconRes = R.drawable.ic_btn_share;
        share.id = 1;
        leftMenus.add(share);
        toolbar.setMenuEntities(leftMenus);
    }

    private void initView() {
        loadingDialog = LoadingDialog.create(this);
        errorLayout = findViewById(R.id.error_layout);
        toolbar = findViewById(R.id.toolbar);
        picPager = findViewById(R.id.detail_vp);
        picIndexView = findViewById(R.id.tv_view_pager_tip);
        setupShareMenu();
        // Computed once during initView; the scroll listener divides by it to get the fade ratio.
        toolbarThreshold = PhoneUtils.getScreenWidth(this) - ScreenUtil.dip2px(PhoneUtils.getStatusBarHeight(this), this)
                - ScreenUtil.dip2px(toolbar.getHeight(), this);
        toolbar.setNavigationOnClickListener((view) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        toolbar.setNavigationIcon(R.drawable.ic_browser_nav_bridge_back);
        // mutate keeps the alpha change on this toolbar's own drawable instead of state it may
        // share with other views; the page starts with a fully transparent bar and title.
        toolbar.getBackground().mutate().setAlpha(0);
        toolbar.setInnerText("霸王餐详情");
        toolbar.getInnerTitleView().setTextColor(Color.argb(0, 0x42, 0x42, 0x42));
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh reloads by the intent id and hides the spinner at once, without waiting
        // for the result.
        refreshLayout.setOnRefreshListener(() -> {
            viewModel.loadFreeProduct(getIntent().getStringExtra("id"));
            refreshLayout.setRefreshing(false);
        });
        priceDescView = findViewById(R.id.tv_price_desc);
        priceDescLayout = findViewById(R.id.li_price_desc);
        titleView = findViewById(R.id.tv_title);
        priceView = findViewById(R.id.tv_price);
        levelTipView = findViewById(R.id.tv_level_tip);
        announcementTimeView = findViewById(R.id.tv_announcement_time);
        userCountView = findViewById(R.id.tv_user_count);
        freeSumView = findViewById(R.id.tv_free_sum);
        validTimeView = findViewById(R.id.tv_valid_time);

        useButton = findViewById(R.id.btn_use);
        winnerTopLayout = findViewById(R.id.rl_top_winner);

        merchantLayout = findViewById(R.id.layout_product_merchant);
        merchantLayout.setPageName("霸王餐详情页");
        menuLayout = findViewById(R.id.layout_product_menu);
        menuDescView = findViewById(R.id.tv_menu_desc);
        menuDescContainer = findViewById(R.id.fl_menu_desc);

        warnLayout = findViewById(R.id.layout_product_warn);
        winnerTitleView = findViewById(R.id.title_winner);
        FrameLayout tag = findViewById(R.id.fl_bargain);
        submitButton = findViewById(R.id.btn_submit);
        signupLayout = findViewById(R.id.rl_signup);
        signSubmitView = findViewById(R.id.tv_sign_submit);
        signValueView = findViewById(R.id.tv_sign_value);
        warnLayout.setShowMoreBtn(true);
        scrollView = findViewById(R.id.scroll_view);
        // Maps scroll offset to toolbar alpha: ratio = max((threshold - scrollY) / threshold, 0)
        // and alpha = (1 - ratio) * 255. With a threshold of 1000, scrollY 250 gives ratio 0.75
        // and alpha 63; scrollY 1000 or more gives ratio 0 and alpha 255.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
            if (scrollY > 0) {
                float radio = Math.max((toolbarThreshold - scrollY) / toolbarThreshold, 0f);
                int alpha = (int) ((1 - radio) * 255);
                toolbar.getBackground().mutate().setAlpha(alpha);
                toolbar.getInnerTitleView().setTextColor(Color.argb(alpha, 0x42, 0x42, 0x42));
                // The dark back icon and opaque share icon are set once on reaching 255, and the
                // light ones restored once on dropping below it, as tracked by lastAlpha.
                if (alpha == 255 && lastAlpha != alpha) {
                    setNavigationIconRes(R.drawable.ic_btn_back);
                    refreshShareMenu();
                    lastAlpha = alpha;
                } else if (alpha < 255 && lastAlpha != 0) {
                    setNavigationIconRes(R.drawable.ic_browser_nav_bridge_back);
                    setupShareMenu();
                    lastAlpha = 0;
                }
            } else {
                // At scrollY 0 or less the bar and title go fully transparent and the light icon
                // and share menu are set again.
                toolbar.getBackground().mutate().setAlpha(0);
                toolbar.getInnerTitleView().setTextColor(Color.argb(0, 0x42, 0x42, 0x42));
                setNavigationIconRes(R.drawable.ic_browser_nav_bridge_back);
                setupShareMenu();
            }
        });
    }

    /**
     * Detaches a view from its current parent so it can be added elsewhere, since Android throws
     * when a view that already has a parent is added to another; a null view or one without a
     * parent is left alone.
     */
    public static void removeSelfFromParent(View view) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                parent.removeView(view);
            }
        }
    }

    /**
     * Handles the signup view. Already entered: a dialog confirms the cancel, then
     * toggleFree(null). Not entered and logged in: if isFree is false a dialog offers a honey-paid
     * signup via toggleFree(false), otherwise toggleFree(true) runs directly. Logged out: opens
     * the login screen.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(final View v) {
        // A click that FastClickUtils.isFastClick(200) flags as repeated is only tracked and
        // otherwise ignored.
        if (FastClickUtils.isFastClick(200)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (viewModel.getProductFree().getActivity().isEntered()) {
            final AlertDialog.Builder databuilder = new AlertDialog.Builder(
                    this);
            databuilder.setMessage(viewModel.getProductFree().getActivity().isFree() ? R.string.product_free_product_entry_free : R.string.product_free_product_entry);
            // The positive button keeps the signup; only the negative button sends the cancel
            // request.
            databuilder.setPositiveButton("再想想", (dialog, which) -> {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
            databuilder.setNegativeButton("确认取消",
                    (dialog, which) -> {
                        viewModel.toggleFree(null);
                        // ifApplied reads isEntered before the request completes, so it records
                        // the state at click time, which is 1 in this branch.
                        Tracker.trackEventMap("c_freeMeal_apply", new HashMap<String, Object>() {{
                            put("freeMealId", String.valueOf(viewModel.getProductFree().getActivity().getId()));
                            put("ifApplied", viewModel.getProductFree().getActivity().isEntered() ? "1" : "0");
                        }});
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
            databuilder.show();
        } else {
            if (AccountUtils.isLoggedIn()) {
                if (!viewModel.getProductFree().getActivity().isFree()) {
                    final AlertDialog.Builder databuilder = new AlertDialog.Builder(this);
                    // An entryHoney of zero or less is shown as 500: for example 0 shows 500g,
                    // while 300 shows 300g.
                    databuilder.setMessage(String.format("您的等级暂不满足报名条件，是否支付%sg蜂蜜一键报名？", viewModel.getProductFree().getActivity().getEntryHoney() <= 0 ? 500 : viewModel.getProductFree().getActivity().getEntryHoney()));
                    databuilder.setPositiveButton("一键报名", (dialog, which) -> {
                        viewModel.toggleFree(false);
                        Tracker.trackEventMap("c_freeMeal_apply", new HashMap<String, Object>() {{
                            put("freeMealId", String.valueOf(viewModel.getProductFree().getActivity().getId()));
                            put("ifApplied", viewModel.getProductFree().getActivity().isEntered() ? "1" : "0");
                        }});
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                    databuilder.setNegativeButton("遗憾离开", (dialog, which) -> {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                    databuilder.show();
                } else {
                    // isFree true means the user's level allows signing up without the honey fee,
                    // so no dialog is shown.
                    viewModel.toggleFree(true);
                    Tracker.trackEventMap("c_freeMeal_apply", new HashMap<String, Object>() {{
                        put("freeMealId", String.valueOf(viewModel.getProductFree().getActivity().getId()));
                        put("ifApplied", viewModel.getProductFree().getActivity().isEntered() ? "1" : "0");
                    }});
                }
            } else {
                JumpService.startLogin(null);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setFitsSystemWindows(getWindow(), true);
        EventBus.getDefault().register(this);
        setContentView(R.layout.product_activity_free_detail);
        pageFrom = getIntent().getStringExtra("pagefrom");
        sourcePosition = getIntent().getIntExtra("position", -1);
        viewModel = new ViewModelProvider(this).get(ProductFreeViewModel.class);
        // LiveData delivers only once the activity is started, so initView below has run before
        // bindProduct writes to any view.
        viewModel.getFreeProductResult().observe(this, resource -> {
            if (resource == null && isFinishing()) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    ProductFreeModel data = (ProductFreeModel) resource.data;
                    // The share model and product are cached in the view model, where the share
                    // menu, onClick and the toggle observer read them.
                    viewModel.setShareMode(data.getShare());
                    viewModel.setProductFree(data);
                    if (data != null) {
                        bindProduct(data);
                    }
                    errorLayout.setVisibility(View.GONE);
                    break;
                case ERROR:
                    // The retry listener is set again on each error; onRefresh reloads by the same
                    // intent id and onSetting opens the app settings.
                    errorLayout.setBtnClickListener(new CommonErrorLayout.BtnClickListener() {
                        @Override
                        public void onRefresh() {
                            viewModel.loadFreeProduct(getIntent().getStringExtra("id"));
                        }

                        @Override
                        public void onSetting() {
                            PermissionUtil.openAppSettings(ProductFreeDetailActivity.this);
                        }
                    });
                    // Maps the result code to a layout error code: -101 gives 1000, 401 through
                    // 499 give 1001, and anything else, including 400 and 500, gives 1002.
                    if (resource.code == -101) {
                        errorLayout.setErrorCode(1000);
                    } else if (resource.code > 400 && resource.code < 500) {
                        errorLayout.setErrorCode(1001);
                    } else {
                        errorLayout.setErrorCode(1002);
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(resource.getMessage());
                    break;
                default:
                    break;
            }
        });
        initView();
        observeSignUpState();
        viewModel.loadFreeProduct(getIntent().getStringExtra("id"));
    }

    /**
     * Unregisters from EventBus and stops the timer so its onFinish cannot start a reload after
     * the activity is gone; the loading dialog is dismissed as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
        }
    }

    /**
     * Handles only event type -206: it reloads the product and, while the activity is alive and
     * its window attached, shows a redemption-success dialog; exceptions from showing it are
     * caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        if (event.getEventType() == -206) {
            viewModel.loadFreeProduct(getIntent().getStringExtra("id"));
            if (!isFinishing() && !isDestroyed() && findViewById(android.R.id.content).getWindowToken() != null) {
                try {
                    AlertDialog.Builder databuilder = new AlertDialog.Builder(this);
                    databuilder.setTitle("核销成功");
                    databuilder.setMessage("记得拍照分享，反馈笔记可以提高霸王餐中奖率哦~");
                    databuilder.setPositiveButton("我知道了", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    });
                    databuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chooses the order button label from order state, stores the same string as its tag, and sets
     * a click handler that acts on the displayed text.
     */
    private void updateUseButton(final ProductFreeModel data) {
        // A non-zero redeem time means the order was redeemed: with an article id the button shows
        // edit note when articleStatus is 4 and view note otherwise; without one, publish note
        // appears only for orderStatus 3 with articleStatus 0 or 1, and otherwise the button is
        // hidden.
        if (data.getOrder().getRedeemTime() != 0) {
            if (data.getOrder().getArticleId() != 0) {
                if (data.getOrder().getArticleStatus() == 4) {
                    setTagById(R.id.btn_use, "修改笔记")
                            .setTextById(R.id.btn_use, "修改笔记")
                            .setBackgroundResById(R.id.btn_use, R.drawable.product_round_bg_yellow)
                            .setTextColorById(R.id.btn_use, getResources().getColor(R.color.udesk_color_333333));
                } else {
                    setTagById(R.id.btn_use, "查看笔记")
                            .setTextById(R.id.btn_use, "查看笔记")
                            .setBackgroundResById(R.id.btn_use, R.drawable.product_round_bg_yellow)
                            .setTextColorById(R.id.btn_use, getResources().getColor(R.color.udesk_color_333333));
                }
            } else {
                if (data.getOrder().getOrderStatus() == 3 && (data.getOrder().getArticleStatus() == 0 || data.getOrder().getArticleStatus() == 1)) {
                    setTagById(R.id.btn_use, "发布笔记")
                            .setTextById(R.id.btn_use, "发布笔记")
                            .setBackgroundResById(R.id.btn_use, R.drawable.product_round_bg_yellow)
                            .setTextColorById(R.id.btn_use, getResources().getColor(R.color.udesk_color_333333));
                } else {
                    setVisibleById(R.id.btn_use, false);
                }
            }
        } else {
            // Not redeemed: expireTime is in seconds and is scaled to milliseconds before
            // comparing with server time, so an expiry equal to server time still shows go use.
            if (data.getOrder().getExpireTime() * 1000L >= TimeManager.getInstance().getServerTime()) {
                setTagById(R.id.btn_use, "去使用")
                        .setTextById(R.id.btn_use, "去使用")
                        .setBackgroundResById(R.id.btn_use, R.drawable.product_round_bg_yellow)
                        .setTextColorById(R.id.btn_use, getResources().getColor(R.color.udesk_color_333333));
            } else {
                // The expired state sets no tag, and its text matches no case in the click
                // handler, so a click there only reaches the tracking call.
                setTextById(R.id.btn_use, "已过期")
                        .setBackgroundResById(R.id.btn_use, R.drawable.product_round_stroke_grey)
                        .setTextColorById(R.id.btn_use, getResources().getColor(R.color.udesk_color_666666));
            }
        }
        // Dispatches on the button text, so the labels set above and the case strings below must
        // stay identical.
        useButton.setOnClickListener(v -> {
            TextView button = (TextView) v;
            String text = button.getText().toString();
            Bundle args = new Bundle();
            // order_id is added only for a non-zero order id and is shared by every case.
            if (data.getOrder().getOrderId() != 0) {
                args.putString("order_id", String.valueOf(data.getOrder().getOrderId()));
            }
            switch (text) {
                case "发布笔记": {
                    // 路由至笔记发布页面
                    if (AppConst.isPublishing) {
                        ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                    } else {
                        JumpService.navigateLoginRequired("/publish/entrance", args, true);
                    }
                    break;
                }
                case "去使用": {
                    // 路由至兑换页面
                    try {
                        // The redeem page receives the id under both order_id, when non-zero, and
                        // orderId.
                        args.putString("orderId", String.valueOf(data.getOrder().getOrderId()));
                        JumpService.navigate("/product/detailfreeredeem", args);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "查看笔记": {
                    // 查看笔记
                    if (data.getOrder().getMediaType() == 2) {
                        JumpService.openScheme(RouteMapped.buildPath(RouteMapped.videoListPath, String.valueOf(data.getOrder().getArticleId()), "4", AccountUtils.getUserId(), ""));
                        overridePendingTransition(0, 0);
                    } else {
                        args.putString("id", String.valueOf(data.getOrder().getArticleId()));
                        args.putString("page_source", "霸王餐详情页");
                        JumpService.navigate("/article/detail", args);
                    }
                    break;
                }
                case "修改笔记": {
                    // Editing uses the same publish entrance with edit set and the article id,
                    // under the same isPublishing guard.
                    args.putBoolean("edit", true);
                    args.putString("article_id", String.valueOf(data.getOrder().getArticleId()));
                    if (AppConst.isPublishing) {
                        ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                    } else {
                        JumpService.navigateLoginRequired("/publish/entrance", args, true);
                    }
                    break;
                }
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 绑定获奖者名单
     *
     * @param data FreeProduct
     */
    private void setupWinnerList(ProductFreeModel data) {
        // Lists winners when any exist, otherwise hides the winner title; with more than two
        // winners a footer collapses the list to the first two. Exceptions are printed and the
        // section is left as far as it got.
        try {
            if (data.getWinner() != null && !data.getWinner().isEmpty()) {
                RecyclerView recyclerView = findViewById(R.id.recycler_view);
                try {
                    recyclerView.setNestedScrollingEnabled(false);
                    ProductFreeWinnerAdapter adapter = new ProductFreeWinnerAdapter();
                    LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter.setNewData(data.getWinner());
                    recyclerView.setAdapter(adapter);
                    // Two or fewer winners need no footer, so the full list stays shown.
                    if (data.getWinner().size() > 2) {
                        setupWinnerFooter(data, recyclerView, adapter);
                        adapter.setFooterView(footerView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                winnerTitleView.setVisibility(View.VISIBLE);
            } else {
                winnerTitleView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills every section from one load result; it runs again after each reload, so each step sets
     * the views it owns from the new data.
     */
    private void bindProduct(final ProductFreeModel data) {
        ProductDetail activity = data.getActivity();
        titleView.setText(activity.getName());
        priceView.setTextColor(getResources().getColor(R.color.text_yellow_dark));
        priceView.setText(FormatUtils.formatYuan(activity.getMarketPrice()));
        //顾客到店优惠价格
        if (data.getPriceTips() != null) {
            priceDescLayout.setVisibility(View.VISIBLE);
            // The price tips are HTML and are rendered through Html.fromHtml.
            priceDescView.setText(Html.fromHtml(data.getPriceTips()));
        }
        sourceType = activity.getSourceType();
        // sourceType 1 labels the activity as group buying; every other value labels it as a store
        // visit.
        if (sourceType == 1) {
            activityTypeName = "团购活动";
        } else {
            activityTypeName = "探店活动";
        }

        // 报名限制等级
        if (activity.getLevelId() != 0) {
            // A non-zero levelId names the level from which signup is free, so 3 gives LV3; 0
            // shows that all users sign up free.
            levelTipView.setText(String.format("LV%s以上等级免报名费", activity.getLevelId()));
        } else {
            levelTipView.setText("所有用户免费报名");
        }

        // Counts above 10000 are shown as 10000+, so 12345 becomes 10000+ while 10000 stays 10000.
        userCountView.setText(String.format("%s人已报名", activity.getUserNum() > 10000 ? "10000+" : activity.getUserNum()));
        freeSumView.setText(String.format("%s个中奖名额", activity.getStock()));
        data.getActivity().setExpireTime(TimeManager.getInstance().getServerTime() + 1111L);
        // publicityStatus 1 shows the announce date from publicityTime in seconds; 2 hides the
        // date and the winner block; 3 shows the winner block with the order expiry and the order
        // button. Other values leave these views as they were.
        if (data.getOrder().getPublicityStatus() == 1) {
            announcementTimeView.setText(String.format("%s公布", FormatUtils.formatDate(data.getActivity().getPublicityTime() * 1000L)));
            announcementTimeView.setVisibility(View.VISIBLE);
            winnerTopLayout.setVisibility(View.GONE);
        } else if (data.getOrder().getPublicityStatus() == 2) {
            announcementTimeView.setVisibility(View.GONE);
            winnerTopLayout.setVisibility(View.GONE);
        } else if (data.getOrder().getPublicityStatus() == 3) {
            announcementTimeView.setVisibility(View.GONE);
            validTimeView.setText(String.format("有效期至 %s", FormatUtils.formatDateTime(data.getOrder().getExpireTime() * 1000L)));
            winnerTopLayout.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
            updateUseButton(data);
        }

        // 品牌门店
        Branch branch = data.getBranch();
        // A null branch hides the merchant block.
        if (branch != null) {
            merchantLayout.setVisibility(View.VISIBLE);
            merchantLayout.setMerchantData(branch);
        } else {
            merchantLayout.setVisibility(View.GONE);
        }

        //店内爆款
        if (activity.getMenus() != null && !activity.getMenus().isEmpty()) {
            // Pictures are passed to the menu block only when menus exist.
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.setMenuList(activity.getMenus());
            if (activity.getPicList() != null) {
                menuLayout.setPicsView(activity.getPicList());
            }
        } else {
            menuLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(activity.getDescription())) {
            menuDescContainer.setVisibility(View.VISIBLE);
            menuDescView.setText(activity.getDescription());
        } else {
            menuDescContainer.setVisibility(View.GONE);
        }

        //霸王餐属性
        warnLayout.setAttrList(activity.getLabels());
        // The tips string becomes a one-element description array.
        warnLayout.setDescList(new String[]{activity.getTips()});

        // 中奖名单
        setupWinnerList(data);


        // 报名按钮
        if ((activity.getEndTime() * 1000L - TimeManager.getInstance().getServerTime()) <= 0) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("已结束");
            submitButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
            submitButton.setOnClickListener((v) -> {
                ToastUtils.showToast("该霸王餐报名已结束，去看看别的活动吧～");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            signupLayout.setVisibility(View.GONE);
        } else {
            signupLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            // Entered shows a white button with orange text; not entered shows the pay-style
            // background with white text.
            if (activity.isEntered()) {
                signSubmitView.setText("已报名");
                signSubmitView.setTextColor(getResources().getColor(R.color.text_orange_dark));
                signSubmitView.setBackgroundResource(R.drawable.product_bg_round_white);
            } else {
                signSubmitView.setText("立即报名");
                signSubmitView.setBackgroundResource(R.drawable.product_bg_round_pay);
                signSubmitView.setTextColor(getResources().getColor(R.color.white));
            }
            // Each signup click goes to onClick, which reads the cached entered flag rather than
            // this label.
            signSubmitView.setOnClickListener(this);
            // Cancelling the old timer keeps a single countdown running when a reload binds again.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Runs for the remaining milliseconds, ticking once per second; onFinish reloads, so
            // the next bind shows the ended state.
            countDownTimer = new CountDownTimer(activity.getEndTime() * 1000L -
                    TimeManager.getInstance().getServerTime(), 1000) {

                @Override
                public void onFinish() {
                    viewModel.loadFreeProduct(getIntent().getStringExtra("id"));
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // For 90061000 ms: 90061 s gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute
                    // and 1 second, shown with the day format; below 86400 s the day part is
                    // dropped.
                    long second = (millisUntilFinished / 1000) % 60;
                    long minuter = ((millisUntilFinished / 1000) / 60) % 60;
                    long hours = ((millisUntilFinished / 1000) / 3600) % 24;
                    long days = (millisUntilFinished / 1000) / 86400;
                    if (days != 0) {
                        signValueView.setText(String.format(daysTimeFormat, days,
                                hours, minuter, second));
                    } else {
                        signValueView.setText(String.format(timeFormat, hours, minuter, second));
                    }
                }
            };
            countDownTimer.start();

        }
        // Builds the freemeal_detail tracking event; remain_time is the raw millisecond difference
        // to the end and turns negative once it has passed.
        HashMap<String, Object> data1 = new HashMap<>();
        data1.put("page_name", "霸王餐详情");
        if (data.getActivity() != null) {
            data1.put("af_id", String.valueOf(data.getActivity().getId()));
            data1.put("item_id", data.getActivity().getItemId());
            data1.put("item_name", data.getActivity().getName());
            data1.put("market_price", data.getActivity().getMarketPrice());
            data1.put("apply_number", String.valueOf(data.getActivity().getUserNum()));
            data1.put("level_honey", data.getActivity().getEntryHoney());
        }
        if (data.getBranch() != null) {
            data1.put("branch_id", data.getBranch().getId());
            data1.put("branch_name", data.getBranch().getName());
        }
        data1.put("page_source", pageFrom);
        data1.put("remain_time", String.valueOf(activity.getEndTime() * 1000L - TimeManager.getInstance().getServerTime()));
        data1.put("user_level", String.valueOf(activity.getLevelId()));
        data1.put("is_entered", activity.isEntered());
        data1.put("publicity_status", activity.getPublicityStatus());
        data1.put("order_status", activity.getOrderStatus());
        data1.put("article_status", activity.getArticleStatus());
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(data1);
        Tracker.trackEventObject("freemeal_detail", builder.build());
        // 商品图
        ArrayList<PicListBean> vPicListBeans = new ArrayList<>();
        if (activity.getPicList() != null) {
            // Each picture URL becomes a square entry whose width and height are both the screen
            // width.
            for (String pic : activity.getPicList()) {
                PicListBean picListBean = new PicListBean();
                picListBean.setPic(pic);
                picListBean.setWidth(PhoneUtils.getScreenWidth(this));
                picListBean.setHeight(PhoneUtils.getScreenWidth(this));
                vPicListBeans.add(picListBean);
            }
        }
        setupPicPager(vPicListBeans, activity);
        // Updates the index label as pages change; position % size + 1 keeps it in range, so
        // position 7 with 3 pictures shows 2/3.
        picPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (activity.getPicList() == null || activity.getPicList().isEmpty()) {
                    return;
                }
                picIndexView.setText(String.format("%s/%s", position % activity.getPicList().size() + 1, activity.getPicList().size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Chainable setters used by updateUseButton; each looks up the view by id, and the text
     * setters cast it to TextView.
     */
    public ProductFreeDetailActivity setTextColorById(int viewId, int color) {
        ((TextView) findViewById(viewId)).setTextColor(color);
        return this;
    }

    /**
     * Inflates the footer once and reuses it, detaching it from its old parent first. It starts
     * collapsed to two rows; the toggle expands when exactly two rows are shown and collapses
     * otherwise. With 5 winners: 2 rows and show more, a click gives 5 rows and collapse, another
     * click gives 2 again.
     */
    private void setupWinnerFooter(ProductFreeModel data, RecyclerView recyclerView, ProductFreeWinnerAdapter adapter) {
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.product_footer_expand_and_collapse, recyclerView, false);
        } else {
            removeSelfFromParent(footerView);
        }
        TextView showAllBtn = footerView.findViewById(R.id.tv_show_all);
        showAllBtn.setOnClickListener((v) -> {
            if (adapter.getData().size() == 2) {
                updateExpandText(showAllBtn, true);
                adapter.setNewData(data.getWinner());
            } else {
                updateExpandText(showAllBtn, false);
                adapter.setNewData(adapter.getData().subList(0, 2));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        updateExpandText(showAllBtn, false);
        adapter.setNewData(adapter.getData().subList(0, 2));
    }

    /**
     * true sets the collapse label with an up arrow; false sets the show more label with a down
     * arrow.
     */
    private void updateExpandText(TextView showAll, boolean isExpand) {
        if (isExpand) {
            showAll.setText("收起");
            showAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        } else {
            showAll.setText("查看更多");
            showAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }

    }

    public ProductFreeDetailActivity setTextById(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
        return this;
    }

    public ProductFreeDetailActivity setBackgroundResById(int viewId, int resId) {
        findViewById(viewId).setBackgroundResource(resId);
        return this;
    }

    public ProductFreeDetailActivity setVisibleById(int viewId, boolean isVisible) {
        findViewById(viewId).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ProductFreeDetailActivity setTagById(int viewId, Object tag) {
        findViewById(viewId).setTag(tag);
        return this;
    }

    private void setNavigationIconRes(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    /**
     * Sets a new pager adapter on each bind and keeps 2 offscreen pages; the index label is made
     * visible, and only a non-empty list resets its text to 1/n.
     */
    private void setupPicPager(List<PicListBean> picListBeanList, ProductDetail activity) {
        ArticleDetailFragment.AsyncImageViewPagerAdapter asyncImageViewPagerAdapter = new ArticleDetailFragment.AsyncImageViewPagerAdapter(this, picListBeanList);
        picPager.setAdapter(asyncImageViewPagerAdapter);
        picPager.setOffscreenPageLimit(2);
        picIndexView.setVisibility(View.VISIBLE);
        if (activity.getPicList() == null || activity.getPicList().isEmpty()) {
            return;
        }
        picIndexView.setText(String.format("%s/%s", 1, activity.getPicList().size()));
    }
}
