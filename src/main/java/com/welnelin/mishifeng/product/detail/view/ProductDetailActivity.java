/*
 * Shows one package deal's detail page and drives the buy, bargain, price-reminder and share
 * actions for it. onCreate copies intent extras into ProductDetailViewModel, builds the views in
 * initView, and observes four LiveData streams: detail, articles, share QR code and captcha setup.
 * Each successful detail result flows into bindProductDetail, which fills the views, chooses the
 * state of the submit, deduction and bargain controls, and wires their click handlers. A bargain
 * goes through requestBargain; a captcha result posted on EventBus is stored in captchaData and
 * replays the request. Scrolling the NestedScrollView fades the toolbar in and swaps its icon
 * sets, using the last bound productDetail.
 */
package com.welnelin.mishifeng.product.detail.view;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coorchice.library.SuperTextView;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.model.Countdown;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.FastClickUtils;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CaptchaViewModel;
import com.welnelin.mishifeng.common.widget.CommonErrorLayout;
import com.welnelin.mishifeng.common.widget.CountdownView;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.PicListBean;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.main.common.article.view.ArticleDetailFragment;
import com.welnelin.mishifeng.main.common.article.widget.wcviewpager.WrapContentViewPager;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.ProductPlugin;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.Branch;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.detail.viewmodel.ProductDetailViewModel;
import com.welnelin.mishifeng.product.detail.widget.DetailMenuLayout;
import com.welnelin.mishifeng.product.detail.widget.DetailMerchantLayout;
import com.welnelin.mishifeng.product.detail.widget.DetailTitleView;
import com.welnelin.mishifeng.product.detail.widget.DetailWarnLayout;
import com.welnelin.mishifeng.product.detail.widget.ProductDetailCouponDialog;
import com.welnelin.mishifeng.product.helper.CashierHelper;
import com.welnelin.mishifeng.product.model.ArticleProductItem;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.repository.ProductRepository;
import com.welnelin.mishifeng.product.util.ShareInfoUtils;
import com.welnelin.mishifeng.product.view.ArticleProductListWrapperFragment;
import com.welnelin.mishifeng.product.view.adapter.ArticleProductListAdapter;
import com.welnelin.share.ScreenUtil;
import com.welnelin.vendor.RpcEngine;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 商品详情(套餐详情)
 */
@Route(path = "/product/detail")
public class ProductDetailActivity extends MSFBaseActivity {
    private WrapContentViewPager picViewPager;
    private TextView picIndexText;
    private TextView titleText;
    private TextView descText;
    TextView bargainButton;
    View progressBar;
    TextView priceText;
    private TextView marketPriceText;
    private TextView marketPriceRightText;
    private DetailMerchantLayout merchantLayout;
    private DetailMenuLayout menuLayout;
    private TextView menuDescText;
    private View menuDescLayout;
    private View moreProductTitleView;
    private View wechatLine;
    private DetailWarnLayout warnLayout;
    private TextView deductionPriceText;
    private TextView saleVolumeText;
    private TextView saleVolumeBottomText;
    private TextView deductionPriceTipText;
    private FrameLayout moreProductLayout;
    private FrameLayout bargainLayout;
    private TextView deductionTipText;
    private TextView deductionSubmitText;
    private View deductionLayout;
    private RelativeLayout submitLayout;
    private TextView setRemindPriceText;
    private View moreBranchView;
    private View moreTitleView;
    private DetailTitleView articleTitleView;
    private LinearLayout labelsLayout;
    private RelativeLayout discountLayout;
    private TextView reduceNumText;
    private SuperTextView reduceDetailText;
    private Group moreBranchGroup;
    private TextView moreBranchNumText;
    private RelativeLayout wechatLayout;
    private RecyclerView articleList;
    private TextView submitButton;
    private SimpleDraweeView wxImage;
    private NestedScrollView nsv;
    private SimpleToolbar toolbar;
    private CountdownView countdownView;
    private TextView priceDescText;
    private CommonErrorLayout errorLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * Group of views used in talent mode; bindProductDetail makes it visible only when isTalent is
     * true and hides it otherwise.
     */
    private Group talentShowGroup;
    private TextView goToTimeText;
    private TextView price1Text;
    private ConstraintLayout priceLayout;
    private TextView tagIconText;
    private LinearLayout priceDescLayout;

    /**
     * Last alpha for which the toolbar icon set was swapped, either 0 or 255, so the scroll
     * listener swaps icons once per crossing rather than on every scroll event.
     */
    private int toolbarAlpha;
    /**
     * Held so that onDestroy can dismiss the first-visit reminder hint if it is still on screen.
     */
    private PopupWindow remindPopup;

    /**
     * True only when the activity was created without saved state; showRemindTipPopup reads it and
     * clears it, so the hint is tried at most once per fresh launch.
     */
    private boolean firstLaunch;
    /**
     * Scroll distance at which the toolbar becomes fully opaque; computed once in initView and
     * used as the divisor in the scroll listener.
     */
    private float scrollThreshold;

    /**
     * Raw intent extras; a sourceType of "4" switches the page into talent mode, and aeId replaces
     * the activity id in the detail tracking event in that mode.
     */
    private String sourceType, aeId;

    private final ArgbEvaluator ae = new ArgbEvaluator();

    /**
     * Holds the ids from the intent and the last loaded detail; every reload in this class goes
     * through viewModel.loadDetail().
     */
    ProductDetailViewModel viewModel;
    /**
     * Set from each bound detail and passed, together with activityId, to the branch list page
     * when the more-branches view is tapped.
     */
    private long merchantId;
    private String activityId;
    private String orderId;

    /**
     * Last detail passed to bindProductDetail; the scroll listener, the EventBus handler and the
     * captcha retry all read it, so it stays null until the first successful load.
     */
    private ProductDetail productDetail;
    private LoadingDialog loadingDialog;
    private AlertDialog wxDialog;
    /**
     * Read once from the "isBoost" extra; when true, bindProductDetail hides the bargain,
     * reminder, label, tag and description views.
     */
    private boolean isBoost = false;
    /**
     * Only consulted when isBoost is true: it decides whether the submit bar stays visible or the
     * scroll view loses its bottom margin and the bar is hidden.
     */
    private boolean isBoostSuccess = false;
    /**
     * Optional tracking labels from the intent; each is only written to a bundle or event map when
     * it is non-null.
     */
    private String moduleNameClass1, moduleNameClass2, moduleName;
    /**
     * Captcha payload from the last -292 event; once non-empty it is serialized to JSON and sent
     * with every later bargain request from this activity.
     */
    HashMap<String, Object> captchaData = new HashMap<>();
    private CaptchaViewModel captchaViewModel;
    /**
     * Captcha page URL from the captcha setup result; openCaptchaPage passes it on, and it is
     * still null if that result has not arrived.
     */
    private String captchaUrl;
    /**
     * Set in onCreate from source_type "4"; it must be known before initView runs because it
     * changes the scroll view margins and both toolbar menus.
     */
    private boolean isTalent = false;

    /**
     * Rebuilds the toolbar menu for the opaque toolbar using the ic_btn_* icons. The scroll
     * listener calls it once alpha reaches 255; updateToolbarMenu is the counterpart for the
     * transparent state.
     */
    private void updateToolbarMenuWithIcons(ProductDetail productDetail) {
        // 清除已有的菜单项
        if (toolbar.getMenuEntity(0) != null) {
            // Entities are looked up by id, with 0 for remind and 1 for share, so each removal
            // matches the ids set below.
            toolbar.removeMenuEntity(0); // 移除“提醒”菜单项
        }
        if (toolbar.getMenuEntity(1) != null) {
            toolbar.removeMenuEntity(1); // 移除“分享”菜单项
        }

        // 重新添加菜单项并副带图标
        ArrayList<SimpleToolbar.MenuEntity> menuEntities = new ArrayList<>();
        // Talent mode leaves the list empty, so the toolbar shows no menu entries at all.
        if (!isTalent) {

            // The remind entry is added only for sourceType 2 and only while countdownStatus is
            // not 4; a null detail, such as a scroll before the first load, gives a share-only
            // menu.
            if (productDetail != null && productDetail.getSourceType() == 2 && productDetail.getCountdownStatus() != 4) {
                SimpleToolbar.MenuEntity remindMenu = new SimpleToolbar.MenuEntity();
                remindMenu.title = "提醒";
                remindMenu.iconRes = R.drawable.ic_btn_remind; // 提醒图标
                remindMenu.id = 0;
                menuEntities.add(remindMenu);
            }

            SimpleToolbar.MenuEntity shareMenu = new SimpleToolbar.MenuEntity();
            shareMenu.title = "分享";
            shareMenu.iconRes = R.drawable.ic_btn_share; // 分享图标
            shareMenu.id = 1;
            menuEntities.add(shareMenu);
        }

        // The whole list replaces the menu; the order remind then share is what showRemindTipPopup
        // relies on when it anchors to the first menu view.
        toolbar.setMenuEntities(menuEntities); // 重新添加菜单项
    }


    /**
     * Opens the first-order benefit dialog through the "main" plugin when the user config asks for
     * it; a PluginException is only printed, so the page keeps loading.
     */
    private void showFirstOrderBenefitPop() {
        if (AccountUtils.getUserConfig().getFirstOrderBenefit().isIsShowPop()) {
            try {
                PluginUtils.invokePlugin("main", "showFirstOrderBenefitDialog", this);
            } catch (PluginException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the deduction explanation from the "main" plugin, passing the deduction's popup tips;
     * any failure, including a missing deduction, is swallowed.
     */
    private void showProductTipDialog(ProductDetail productDetail) {
        try {
            PluginUtils.invokePlugin("main", "showProductTipDialogFragment",
                    getSupportFragmentManager(), productDetail.getDeduction().getPopTips());
        } catch (Exception e) {
        }
    }

    /**
     * Binds every view and installs the listeners that do not depend on loaded data. It must run
     * after the intent extras are read, since it uses isTalent and moduleNameClass1, and before
     * any LiveData result arrives, since bindProductDetail writes to these fields.
     */
    @SuppressLint("SetTextI18n")
    private void initView() {
        // The loading dialog is dismissed only by the article result observer, on either success
        // or error, not by the detail result.
        loadingDialog = LoadingDialog.create(this);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        talentShowGroup = findViewById(R.id.talent_into_show_group); // 绑定 Group 控件

        errorLayout = findViewById(R.id.error_layout);

        price1Text = findViewById(R.id.tv_price1);

        goToTimeText = findViewById(R.id.tv_go_to_time);

        toolbar = findViewById(R.id.toolbar);
        priceDescText = findViewById(R.id.tv_price_desc);
        int statusH = PhoneUtils.getStatusBarHeight(ProductDetailActivity.this);
        int topH = toolbar.getHeight();
        // Threshold is the screen width minus the status bar and toolbar heights, each converted
        // by px2dp; the scroll listener reaches full opacity once scrollY covers this distance.
        scrollThreshold = PhoneUtils.getScreenWidth(this) - ScreenUtil.px2dp(statusH, this) - ScreenUtil.px2dp(topH, this);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setNavigationIcon(R.drawable.ic_browser_nav_bridge_back);
        // The toolbar starts fully transparent with an invisible title, and the scroll listener
        // raises both alphas together; mutate() keeps the alpha change on this toolbar's
        // background drawable.
        toolbar.getBackground().mutate().setAlpha(0);
        toolbar.setInnerText("套餐详情");
        toolbar.getInnerTitleView().setTextColor(Color.argb(0, 66, 66, 66));
        // Id 1 shares when a detail is loaded and id 0 opens the reminder list. Only the share
        // branch returns true, so other items report the click as unhandled.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1 && viewModel.getProductDetail() != null) {
                ProductDetail productDetail = viewModel.getProductDetail();
                if (AccountUtils.isLogin()) {
                    if (productDetail != null && productDetail.getActivityId() != null) {
                        // The share is tracked with a group-buy label for sourceType 1 and a
                        // store-visit label for every other type; it happens only when the detail
                        // has an activity id.
                        if (productDetail.getSourceType() == 1) {
                            TrackManager.trackShare("套餐详情页", "团购活动",
                                    productDetail.getActivityId(), null);
                        } else {
                            TrackManager.trackShare("套餐详情页", "探店活动",
                                    productDetail.getActivityId(), null);
                        }
                        ShareInfoUtils.setPageName("套餐详情页");
                        ShareInfoUtils.shareProductDetail(productDetail);
                    }
                } else {
                    // A logged-out user is sent to login instead of sharing, and the click is
                    // still tracked.
                    JumpService.startLogin((Bundle) null);
                }
                SensorsDataAutoTrackHelper.trackMenuItem(ProductDetailActivity.this, item);
                return true;
            } else if (item.getItemId() == 0) {
                // The class labels are copied into the bundle only when present, so the reminder
                // list gets exactly the extras this page received.
                Bundle bundle = new Bundle();
                if (moduleNameClass1 != null)
                    bundle.putString("module_name_class1", moduleNameClass1);
                if (moduleNameClass2 != null)
                    bundle.putString("module_name_class2", moduleNameClass2);
                JumpService.navigate("/product/remind-list", bundle);
                Tracker.trackEvent("c_my_alert");
            }
            SensorsDataAutoTrackHelper.trackMenuItem(ProductDetailActivity.this, item);

            return false;
        });
        countdownView = findViewById(R.id.countdown_view);

        refreshLayout = findViewById(R.id.refresh_layout);
        // A pull only starts a new detail load and ends the refresh animation at once; the results
        // still come back through the detail observer.
        refreshLayout.setOnRefreshListener(layout -> {
            viewModel.loadDetail();
            refreshLayout.finishRefresh();
        });

        picViewPager = findViewById(R.id.detail_vp);
        picIndexText = findViewById(R.id.tv_view_pager_tip);
        titleText = findViewById(R.id.tv_title);
        bargainButton = findViewById(R.id.btn_bargain_submit);
        progressBar = findViewById(R.id.progress_bar);
        priceLayout = findViewById(R.id.cl_price);
        tagIconText = findViewById(R.id.tv_tag_icon);
        descText = findViewById(R.id.tv_desc);
        priceDescLayout = findViewById(R.id.li_price_desc);
        priceText = findViewById(R.id.tv_price);
        moreProductLayout = findViewById(R.id.fl_more_product);
        marketPriceText = findViewById(R.id.tv_market_price);
        marketPriceRightText = findViewById(R.id.tv_market_price_right);
        merchantLayout = findViewById(R.id.layout_product_merchant);
        merchantLayout.setPageName("套餐详情页");
        menuLayout = findViewById(R.id.layout_product_menu);
        menuDescText = findViewById(R.id.tv_menu_desc);
        menuDescLayout = findViewById(R.id.fl_menu_desc);
        moreProductTitleView = findViewById(R.id.title_more_product);
        wechatLine = findViewById(R.id.line_wechat);
        warnLayout = findViewById(R.id.layout_product_warn);
        deductionPriceText = findViewById(R.id.tv_deduction_price);
        saleVolumeText = findViewById(R.id.tv_sale_volume);
        saleVolumeBottomText = findViewById(R.id.tv_sale_volume_bottom);
        deductionPriceTipText = findViewById(R.id.tv_deduction_price_tip);
        bargainLayout = findViewById(R.id.fl_bargain);
        deductionTipText = findViewById(R.id.tv_tv_deduction_tip);
        deductionSubmitText = findViewById(R.id.tv_deduction_submit);
        deductionLayout = findViewById(R.id.rl_deduction);
        submitLayout = findViewById(R.id.rl_submit);
        setRemindPriceText = findViewById(R.id.tv_set_remind_price);
        moreBranchView = findViewById(R.id.view_more_branch);
        moreTitleView = findViewById(R.id.more_title_view);
        articleTitleView = findViewById(R.id.model_article_title_view);
        labelsLayout = findViewById(R.id.ll_labels);
        discountLayout = findViewById(R.id.ll_discount);
        TextView discountPriceText = findViewById(R.id.tv_discount_price);
        reduceNumText = findViewById(R.id.tv_reduce_num);
        reduceDetailText = findViewById(R.id.stv_reduce_detail);
        moreBranchGroup = findViewById(R.id.group_more_branch_num);
        moreBranchNumText = findViewById(R.id.tv_more_branch_num);
        wechatLayout = findViewById(R.id.rl_wechat);
        articleList = findViewById(R.id.rv_article_list);
        articleList.setAnimationCacheEnabled(false);
        articleList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        articleList.setLayoutManager(layoutManager);
        // The adapter shows related articles in compact mode; bindArticleList fills it later from
        // the article result.
        articleAdapter = new ArticleProductListAdapter(this, articleList);
        if (moduleNameClass1 != null)
            articleAdapter.setModuleName(moduleNameClass1);
        articleList.setAdapter(articleAdapter);
        articleAdapter.setCompactMode(true);
        submitButton = findViewById(R.id.btn_submit);
        // Called during initView, so the benefit popup can open before the detail has loaded.
        showFirstOrderBenefitPop();
        // Reads merchantId and activityId when tapped, so it uses the values from the latest bound
        // detail, or 0 and null before the first load.
        moreBranchView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putLong("merchantId", merchantId);
            bundle.putString("activityId", activityId);
            JumpService.navigate("/product/branch-list", bundle);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        wxImage = findViewById(R.id.img_wx);
        // The dialog content is inflated whether or not a service account is configured; it is
        // only wired when the config list has at least one entry.
        View wxView = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.product_dialog_add_wx, null, true);
        TextView hint = wxView.findViewById(R.id.tv_tip);
        TextView serviceContent = findViewById(R.id.tv_service_content);
        // Only the first configured service account is used for the avatar, description, hint and
        // copied user name; with a null or empty list the row gets no click handler.
        if (AppConfig.getInstance().getServiceWxs() != null &&
                !AppConfig.getInstance().getServiceWxs().isEmpty()) {
            final Uri uri = Uri.parse(AppConfig.getInstance().getServiceWxs().get(0).getAvatar());
            serviceContent.setText(AppConfig.getInstance().getServiceWxs().get(0).getDesc());
            wxImage.setImageURI(uri);
            hint.setText("小蜂微信号" + AppConfig.getInstance().getServiceWxs().get(0).getUserName() + "已复制，快去添加吧");
            TextView confirm = wxView
                    .findViewById(R.id.tv_go);
            // The dialog is built at most once per activity instance and reused by each tap on the
            // row.
            if (wxDialog == null) {
                AlertDialog.Builder wxDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                wxDialogBuilder.setView(wxView);
                wxDialog = wxDialogBuilder.create();
            }
            // The confirm button closes the dialog, then opens the chat app if PhoneUtils reports
            // it installed, or shows a toast if it is not.
            confirm.setOnClickListener(v -> {
                if (wxDialog.isShowing()) {
                    wxDialog.dismiss();
                }
                if (PhoneUtils.isWeChatInstalled(this)) {
                    ToastUtils.showToast("正在前往微信，请稍后...");
                    PhoneUtils.openWeChat(this);
                } else {
                    ToastUtils.showToast("抱歉，您还没有安装微信");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // A tap copies the first service account's user name to the clipboard before showing
            // the dialog whose hint says it was copied.
            wechatLayout.setOnClickListener(v -> {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("wxNum", AppConfig
                        .getInstance().getServiceWxs().get(0).getUserName());
                cmb.setPrimaryClip(mClipData);
                if (wxDialog != null) {
                    wxDialog.show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        nsv = findViewById(R.id.scroll_view);
        // In talent mode the scroll view's margins are cleared through its FrameLayout params;
        // this cast assumes the scroll view sits in a FrameLayout.
        if (isTalent) {
            // 获取 NestedScrollView 的布局参数并调整边距
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nsv.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);  // 设置边距
        }
        // Maps scroll distance to toolbar opacity and switches between the two menu and navigation
        // icon sets only when crossing full opacity.
        nsv.setOnScrollChangeListener((NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
            if (scrollY > 0) {
                // Example with scrollThreshold 300: scrollY 150 gives a = 0.5 and alpha = (1 -
                // 0.5) * 255 = 127 after the int cast; scrollY 450 gives a = -0.5, clamped to 0,
                // so alpha is 255.
                float a = (scrollThreshold - scrollY) / scrollThreshold;
                int alpha = (int) ((1 - Math.max(a, 0)) * 255);
                toolbar.getBackground().mutate().setAlpha(alpha);
                toolbar.getInnerTitleView().setTextColor(Color.argb(alpha, 66, 66, 66));
                // toolbarAlpha guards both branches, so reaching 255 swaps to the opaque icons
                // once, and the first value under 255 after that swaps back and resets
                // toolbarAlpha to 0.
                if (255 == alpha && toolbarAlpha != alpha) {
                    setToolbarNavigationIcon(R.drawable.ic_btn_back);
                    updateToolbarMenuWithIcons(productDetail);
                    toolbarAlpha = alpha;
                } else if (alpha < 255 && toolbarAlpha != 0) {
                    setToolbarNavigationIcon(R.drawable.ic_browser_nav_bridge_back);
                    updateToolbarMenu(productDetail);
                    toolbarAlpha = 0;
                }
            } else {
                // At the top, everything is reset on every event without checking toolbarAlpha, so
                // the transparent icon set is rebuilt each time.
                toolbar.getBackground().mutate().setAlpha(0);
                toolbar.getInnerTitleView().setTextColor(Color.argb(0, 66, 66, 66));
                setToolbarNavigationIcon(R.drawable.ic_browser_nav_bridge_back);
                updateToolbarMenu(productDetail);
            }
        });

    }


    /**
     * Used on devices without a notch; it lays the window out in the whole screen and adds the
     * fullscreen flag to the current window attributes.
     */
    private void applyFullScreenFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * Receives NotifyEvent on the main thread. Event -224 updates the submit controls according to
     * its "type" extra, -205 reloads the detail, and -292 replays a bargain with captcha data.
     * Events -224 and -292 read productDetail, so they assume a detail has already been bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(NotifyEvent event) {
        if (event.getEventType() == -224) {
            // The "type" extra is unboxed with an int cast, so the -224 event must carry it as an
            // Integer.
            if ((int) event.getExtras().get("type") == -251) {
                // Type -251 repeats what bindProductDetail does when a countdown is running:
                // deduction submit shown, sold count for sourceType 1, and the buy button for
                // logged-out users.
                deductionSubmitText.setVisibility(View.VISIBLE);
                if (productDetail.getSourceType() == 1) {
                    saleVolumeBottomText.setVisibility(View.VISIBLE);
                    saleVolumeBottomText.setText(String.format("已售%s份", productDetail.getSaleVolume()));
                }
                if (!AccountUtils.isLogin()) {
                    submitButton.setVisibility(View.VISIBLE);
                }
            } else if ((int) event.getExtras().get("type") == -252) {
                // Type -252 puts the page into the same ended state that bindProductDetail uses
                // once the countdown end time has passed.
                submitButton.setEnabled(false);
                submitButton.setVisibility(View.VISIBLE);
                deductionLayout.setVisibility(View.GONE);
                submitButton.setText("已结束");
                submitButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
                tagIconText.setBackgroundResource(R.drawable.product_bg_detail_tag_gray);
            }
        } else if (-205 == event.getEventType()) {
            // Only reloads; the new detail is redrawn through the detail observer.
            viewModel.loadDetail();
        } else if (event.getEventType() == -292) {
            // The whole extras map replaces captchaData and is serialized into captcha_data by
            // requestBargain; session_id goes separately as afs_session_id.
            captchaData = event.getExtras();
            String afsSessionId = (String) event.getExtras().get("session_id");
            requestBargain(productDetail, afsSessionId);
            // 把拦截到的事件又发送出去
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Window flags are applied once the window is attached; notched devices get a dark status bar
     * font through ImmersionBar instead of fullscreen flags.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (PhoneUtils.hasNotch(this)) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        } else {
            applyFullScreenFlags();
        }
    }

    /**
     * Reads the launch extras, configures the view model, builds the views, and finishes at once
     * if there is no activity id. Otherwise it registers the result observers and starts the first
     * detail load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判定是否是第一次加载本页面
        if (null == savedInstanceState) {
            // Left false on recreation after state restore, so the reminder hint does not show
            // again after a configuration change.
            firstLaunch = true;
        }
        // Registered before any other setup; onDestroy unregisters it first.
        EventBus.getDefault().register(this);
        setContentView(R.layout.product_activity_detail);
        this.isBoost = getIntent().getBooleanExtra("isBoost", false);
        this.sourceType = getIntent().getStringExtra("source_type");
        // Only a sourceType of exactly "4" turns on talent mode; a null or empty extra leaves it
        // false.
        if (sourceType != null && !TextUtils.isEmpty(sourceType)) {
            isTalent = sourceType.equals("4");
        }
        this.orderId = getIntent().getStringExtra("order_id");
        this.aeId = getIntent().getStringExtra("ae_id");
        this.isBoostSuccess = getIntent().getBooleanExtra("isBoostSuccess", false);
        // ViewModelProvider keeps the same view model across recreation, so the setters below
        // write the intent values into it again each time.
        viewModel = new ViewModelProvider(this).get(ProductDetailViewModel.class);
        viewModel.setActivityId(getIntent().getStringExtra("id"));
        viewModel.setBranchId(getIntent().getStringExtra("branchId"));
        viewModel.setSourceId(getIntent().getStringExtra("pageform"));
        viewModel.setOrderId(this.orderId);
        viewModel.setGroupType(isTalent);
        viewModel.setAeId(aeId);
        if (getIntent().getStringExtra("module_name_class1") != null) {
            moduleNameClass1 = getIntent().getStringExtra("module_name_class1");
        }
        if (getIntent().getStringExtra("module_name_class2") != null) {
            moduleNameClass2 = getIntent().getStringExtra("module_name_class2");
        }
        if (getIntent().getStringExtra("module_name") != null) {
            moduleName = getIntent().getStringExtra("module_name");
        }
        // initView runs before the id check, so even an invalid launch builds the views and shows
        // the loading dialog before finish().
        initView();
        // An empty or missing "id" extra ends the page after a toast, before any observer or load
        // is set up.
        if (TextUtils.isEmpty(viewModel.getActivityId())) {
            ToastUtils.showToast("无效的商品Id");
            finish();
            return;
        }
        // A successful result with data is stored in the view model and bound; a success without
        // data only hides the error layout.
        viewModel.getDetailResult().observe(this, productDetailResource -> {
            if (productDetailResource == null) {
                return;
            }
            switch (productDetailResource.status) {
                case SUCCESS:
                    ProductDetail productDetail = productDetailResource.data;
                    if (productDetail != null) {
                        viewModel.setProductDetail(productDetail);
                        bindProductDetail(productDetail);
                    }
                    errorLayout.setVisibility(View.GONE);
                    break;
                case ERROR:
                    errorLayout.setBtnClickListener(new CommonErrorLayout.BtnClickListener() {
                        @Override
                        public void onRefresh() {
                            viewModel.loadDetail();
                        }

                        @Override
                        public void onSetting() {
                            PermissionUtil.openAppSettings(ProductDetailActivity.this);
                        }
                    });
                    // Example mapping: code -101 gives error 1000, 404 gives 1001 because only 401
                    // to 499 fall in that range, and 400, 500 or anything else give 1002.
                    int errorCode = productDetailResource.code;
                    if (errorCode == -101) {
                        errorLayout.setErrorCode(1000);
                    } else if (errorCode > 400 && errorCode < 500) {
                        errorLayout.setErrorCode(1001);
                    } else {
                        errorLayout.setErrorCode(1002);
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(productDetailResource.getMessage());
                    break;
            }
        });
        // The article result is the only thing that closes the loading dialog; a non-empty page
        // shows both article headers and fills the list, an empty page hides them.
        viewModel.getArticleResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    break;
                case ERROR:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast((String) resource.getMessage());
                    break;
                case SUCCESS:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // A SUCCESS status can still have isSuccess() false, in which case only the
                    // message toast is shown.
                    if (resource.isSuccess()) {
                        Page<Article> pageData = (Page<Article>) resource.data;
                        if (pageData != null) {
                            ArrayList<Article> articleModelList = pageData.getList();
                            if (articleModelList != null && !articleModelList.isEmpty()) {
                                moreTitleView.setVisibility(View.VISIBLE);
                                articleTitleView.setVisibility(View.VISIBLE);
                                bindArticleList(articleModelList);
                            } else {
                                moreTitleView.setVisibility(View.GONE);
                                articleTitleView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        ToastUtils.showToast((String) resource.getMessage());
                    }
                    break;
            }
        });
        // The load starts before the share QR and captcha observers are registered; those streams
        // are fed by other calls.
        viewModel.loadDetail();
        // Stores the QR image URL both in qrCodePic and in ShareInfoUtils, so later shares from
        // this page use it.
        viewModel.getShareQrResult().observe(this, productDetailResource -> {
            if (productDetailResource == null) {
                return;
            }
            switch (productDetailResource.status) {
                case SUCCESS:
                    ShareQrCode shareQrCode = (ShareQrCode) productDetailResource.data;

                    if (shareQrCode != null) {
                        qrCodePic = shareQrCode.getPic();
                        ShareInfoUtils.setQrCodeUrl(qrCodePic);
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(productDetailResource.message);
                    break;
            }
        });

        // Captcha setup starts when setCaptchaParams is called below; its result only stores
        // captchaUrl, which openCaptchaPage reads later.
        captchaViewModel = new ViewModelProvider(this).get(CaptchaViewModel.class);
        captchaViewModel.getCaptchaInit().observe(this, captchaResource -> {
            if (captchaResource == null) {
                return;
            }
            switch (captchaResource.status) {
                case SUCCESS:
                    CaptchaInitEntity entity = (CaptchaInitEntity) captchaResource.data;

                    if (entity != null) {
                        captchaUrl = entity.getUrl();
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(captchaResource.message);
                    break;
            }
        });
        // An empty parameter map is what triggers the captcha setup request.
        captchaViewModel.setCaptchaParams(new HashMap<>());

    }

    /**
     * Last share QR image URL, updated by each successful share QR result.
     */
    String qrCodePic;

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no NotifyEvent reaches this activity while
        // it is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Releases the countdown view's resources, given this activity.
        countdownView.release(this);
        if (remindPopup != null && remindPopup.isShowing()) {
            remindPopup.dismiss();
            remindPopup = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Tries the reminder hint after each resume; the preference flag and firstLaunch keep it to a
     * single showing.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        showRemindTipPopup();
    }

    /**
     * Loads the share QR with type "2", the raw "id" extra and the user id on every resume while
     * logged in, except in talent mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AccountUtils.isLogin() && !isTalent) {
            viewModel.loadShareQr("2", getIntent().getStringExtra("id"), AccountUtils.getUserId());
        }
    }

    /**
     * Created in initView and filled by bindArticleList.
     */
    private ArticleProductListAdapter articleAdapter;

    /**
     * Handles both buy buttons. Logged-out users are sent to login. Sets the cashier ids from the
     * tracking labels, asks for confirmation when the deal ends soon, and otherwise starts payment
     * unless the tap comes within 500 ms of the last one.
     */
    private void onBuyClick(ProductDetail productDetail) {
        if (!AccountUtils.isLogin()) {
            JumpService.startLogin((Bundle) null);
            return;
        }
        // The class labels are stored as the cashier's activity id and order id, and only when
        // each one is non-null.
        if (moduleNameClass1 != null)
            CashierHelper.getInstance().setActivityId(moduleNameClass1);
        if (moduleNameClass2 != null)
            CashierHelper.getInstance().setOrderId(moduleNameClass2);
        // End time is in seconds. 604800000 ms is seven days, and the check uses the absolute
        // difference, so an end time three days before or after now both trigger the confirmation
        // dialog.
        if (productDetail != null && productDetail.getSourceType() == 1
                && Math.abs(System.currentTimeMillis() - productDetail.getEndTime() * 1000L) <= 604800000L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(String.format("该活动有效期至%s，是否确定购买？", FormatUtils.formatDate(productDetail.getEndTime() * 1000L)));
            builder.setPositiveButton("确认购买", (dialog, which) -> {
                CashierHelper.getInstance().startPayment(viewModel.getActivityId(), false);
                Tracker.trackEventValue("c_good_buy", "");
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            return;
        }
        // A second tap within 500 ms skips the payment, but the tracking calls below still run.
        if (!FastClickUtils.isFastClick(500)) {
            CashierHelper.getInstance().startPayment(viewModel.getActivityId(), false);
        }
        Tracker.trackEventValue("c_good_buy", "");
        // Reading the deduction can throw when it is null; the catch drops just this tracking
        // event.
        try {
            Tracker.trackEventMap("c_good_buy", new HashMap<String, Object>() {
                {
                    put("deduct_amount", productDetail.getDeduction().getUserPrice());
                    put("loggedin", AccountUtils.isLogin() ? "1" : "0");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a hint next to the first toolbar menu item the first time this page is ever opened,
     * then hides it after five seconds.
     */
    private void showRemindTipPopup() {
        // 第一次打开本页面时，显示提醒菜单的提示
        boolean isShow = PreferenceUtils.getBoolean("PRODUCT_DETAIL_ACTIVITY_SHOW_REMIND_TIP", false);
        // Once the preference is set, the hint is never shown again, on any later launch.
        if (isShow) {
            return;
        }
        // The 200 ms delay runs the check after onPostResume, when the toolbar menu views have had
        // a chance to be laid out.
        RpcEngine.postToMainDelayed(() -> {
            if (firstLaunch) {
                try {
                    View contentView = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.product_pop_remind_tip,
                            null, false);
                    remindPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    remindPopup.setOutsideTouchable(false);
                    remindPopup.setContentView(contentView);
                    // The flag is written as soon as the popup is created, so a failure later in
                    // this block still counts as shown.
                    PreferenceUtils.putBoolean("PRODUCT_DETAIL_ACTIVITY_SHOW_REMIND_TIP", true);
                    remindPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    // With no menu views, as in talent mode, the popup is created but never shown.
                    if (toolbar.getMenuViews() != null && !toolbar.getMenuViews().isEmpty()) {
                        toolbar.getMenuViews().get(0)
                                .measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        // Measured with UNSPECIFIED specs, so the negative width and height
                        // offsets shift the popup left and up by the item's natural size from its
                        // drop-down spot.
                        int xOff = -toolbar.getMenuViews().get(0).getMeasuredWidth();
                        int yOff = -toolbar.getMenuViews().get(0).getMeasuredHeight();
                        remindPopup.showAsDropDown(toolbar.getMenuViews().get(0), xOff, yOff);
                    }
                    // Dismisses after 5000 ms, but only while the content view is attached and the
                    // activity still exists.
                    RpcEngine.postToMainDelayed(() -> {
                        if (contentView.getWindowToken() != null && !isDestroyed()) {
                            try {
                                remindPopup.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 5000L);
                    // Cleared only after a successful setup; an exception leaves firstLaunch true
                    // for the next resume.
                    firstLaunch = false;
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }, 200L);
    }


    /**
     * Renders one detail result and sets up the handlers that capture it. Branches depend on
     * sourceType (1 versus others), login, online status, stock, deduction, countdownStatus 4, and
     * the isBoost and isTalent flags, which are applied last and override earlier visibility.
     */
    @SuppressLint("SetTextI18n")
    private void bindProductDetail(ProductDetail productDetail) {
        if (productDetail != null) {
            // The transparent-toolbar menu is rebuilt from the new detail, which keeps the remind
            // entry in line with sourceType and countdownStatus.
            updateToolbarMenu(productDetail);
            this.activityId = productDetail.getActivityId();
            // Stored for the scroll listener and the EventBus handler, which read this field
            // instead of a parameter.
            this.productDetail = productDetail;

            // Only shown when tips exist; the text is parsed as HTML. The layout is never hidden
            // again here, so it stays visible after a later detail without tips.
            if (productDetail.getPriceTips() != null) {
                priceDescLayout.setVisibility(View.VISIBLE);
                priceDescText.setText(Html.fromHtml(productDetail.getPriceTips()));
            }


            // Times are in seconds and formatted in milliseconds as a start~end range; talent mode
            // also shows the market price in price1Text and renames the notice section.
            if (isTalent) {
                long startTime1 = productDetail.getStartTime();
                long endTime1 = productDetail.getEndTime();

                // 格式化 startTime1 和 endTime1
                String formattedStartTime1 = TimeFormatUtils.formatTime(startTime1 * 1000L, "yyyy.MM.dd  HH:mm");
                String formattedEndTime1 = TimeFormatUtils.formatTime(endTime1 * 1000L, "yyyy.MM.dd  HH:mm");

                // 设置时间到 TextView
                goToTimeText.setText("探店时间：" + formattedStartTime1 + "~" + formattedEndTime1);

                price1Text.setText(FormatUtils.formatAmount(productDetail.getMarketPrice()));
                warnLayout.setTitle("活动须知");
            }

            // sourceType 1 shows sold volume and hides the bargain, reminder, tag and status
            // views; every other type shows those views and blanks the sold volume.
            if (productDetail.getSourceType() == 1) {
                bargainLayout.setVisibility(View.GONE);
                setRemindPriceText.setVisibility(View.GONE);
                saleVolumeText.setVisibility(View.VISIBLE);
                saleVolumeText.setText(String.format("已售%s份", productDetail.getSaleVolume()));
                deductionPriceTipText.setText("");
                tagIconText.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
            } else {
                // 探店使用
                saleVolumeText.setText("");
                deductionPriceTipText.setText("");

                bargainLayout.setVisibility(View.VISIBLE);
                setRemindPriceText.setVisibility(View.VISIBLE);
                tagIconText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
            }

            titleText.setText(productDetail.getName());
            Branch branch = productDetail.getBranch();
            this.merchantId = productDetail.getMerchantId();
            this.activityId = productDetail.getActivityId();
            // Fills or hides the more-products list from this detail.
            bindMoreProducts(productDetail);

            bindProductTips(productDetail);



            // Zero branches hides the group; for example 3 gives the text "3家门店通兑 〉".
            if (productDetail.getBranchNum() == 0) {
                moreBranchGroup.setVisibility(View.GONE);
            } else {
                String branchNum = String.valueOf(productDetail.getBranchNum());
                moreBranchNumText.setText(branchNum + "家门店通兑 〉");
                moreBranchGroup.setVisibility(View.VISIBLE);
            }
            // Logged-out users are sent to login. Otherwise a one-shot lifecycle callback is
            // registered that reloads the detail when this activity resumes, and then the reminder
            // page opens with the whole detail.
            setRemindPriceText.setOnClickListener(v -> {
                if (!AccountUtils.isLogin()) {
                    JumpService.startLogin((Bundle) null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                HashMap<String, Object> paramsPriceAlter = new HashMap<>();
                paramsPriceAlter.put("page_name", "套餐详情页");
                Tracker.trackEventObject("price_alter_click", TrackEvent.track().setValue(paramsPriceAlter).build());
                // The callback removes itself on its first match, so each tap registers one reload
                // for the next resume of this page.
                BaseApplication.getInstance()
                        .registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                            @Override
                            public void onActivityResumed(Activity activity) {
                                super.onActivityResumed(activity);
                                if (activity == ProductDetailActivity.this) {
                                    viewModel.loadDetail();
                                    BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                                }
                            }
                        });
                Bundle bd = new Bundle();
                bd.putSerializable("ProductDetail", productDetail);
                JumpService.navigate("/product/remind", bd);
                Tracker.trackEventValue("c_price_alert", "");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            descText.setText(productDetail.getSaleStatus());
            priceText.setText(FormatUtils.formatYuan(productDetail.getCurrentPrice()));
            // Both market price views are drawn struck through; which one is visible depends on
            // the countdown branch below.
            marketPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            marketPriceRightText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            marketPriceText.setText(FormatUtils.formatYuan(productDetail.getMarketPrice()));
            // ShareInfoUtils gets prices and title here. sourceType 1 shares the name, type 2
            // shares the sale status with the name as description, and other types keep whatever
            // title was set before.
            ShareInfoUtils.setPriceNow(productDetail.getCurrentPrice());
            ShareInfoUtils.setPricePre(productDetail.getMarketPrice());
            if (productDetail.getSourceType() == 1) {
                ShareInfoUtils.setShareTitle(productDetail.getName());
                ShareInfoUtils.setShareDesc("");
            } else if (productDetail.getSourceType() == 2) {
                ShareInfoUtils.setShareTitle(productDetail.getSaleStatus());
                ShareInfoUtils.setShareDesc(productDetail.getName());
            }
            // The merchant block and the more-articles header link exist only when the detail has
            // a branch; the link opens that branch's shop page.
            if (branch != null) {
                merchantLayout.setVisibility(View.VISIBLE);
                merchantLayout.setMerchantData(branch);
                merchantLayout.setIsCollected(productDetail.getBranchFavoriteStatus());
                moreTitleView.setOnClickListener(v -> {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, branch.getId()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            } else {
                merchantLayout.setVisibility(View.GONE);
            }
            if (productDetail.getPicList() != null) {
                menuLayout.setPicsView(productDetail.getPicList());
            }
            if (productDetail.getMenus() != null && !productDetail.getMenus().isEmpty()) {
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout.setMenuList(productDetail.getMenus());
            } else {
                menuLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(productDetail.getDescription())) {
                menuDescLayout.setVisibility(View.VISIBLE);
                menuDescText.setText(productDetail.getDescription());
            } else {
                menuDescLayout.setVisibility(View.GONE);
            }
            // Labels and tips go to the notice layout; tips are wrapped as a single-element array.
            warnLayout.setAttrList(productDetail.getLabels());
            warnLayout.setDescList(new String[]{productDetail.getTips()});
            // Submit state in order of priority: logged out gives an enabled buy button; online
            // status other than 1 gives offline; stock at or below 0 gives sold out; otherwise the
            // deduction bar or a plain buy button.
            if (!AccountUtils.isLogin()) {
                submitButton.setEnabled(true);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.product_buy_now);
                submitButton.setBackgroundColor(this.getResources().getColor(R.color.text_orange_dark));
            } else if (productDetail.getOnlineStatus() != 1) {
                submitButton.setEnabled(false);
                submitButton.setVisibility(View.VISIBLE);
                deductionLayout.setVisibility(View.GONE);
                submitButton.setText(R.string.product_offline);
                submitButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
                tagIconText.setBackgroundResource(R.drawable.product_bg_detail_tag_gray);
            } else if (productDetail.getLeftStock() <= 0) {
                submitButton.setEnabled(false);
                submitButton.setVisibility(View.VISIBLE);
                deductionLayout.setVisibility(View.GONE);
                submitButton.setText(R.string.product_sold_out);
                submitButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
                tagIconText.setBackgroundResource(R.drawable.product_bg_detail_tag_gray);
            } else {
                // With a deduction, the deduction bar replaces the submit button and its sub tag
                // is shown or blanked.
                if (productDetail.getDeduction() != null) {
                    deductionPriceText.setText(FormatUtils.formatYuan(productDetail.getDeduction().getUserPrice()));
                    deductionSubmitText.setOnClickListener(v -> {
                        onBuyClick(productDetail);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    submitButton.setVisibility(View.GONE);
                    deductionLayout.setVisibility(View.VISIBLE);
                    if (productDetail.getDeduction() != null && !TextUtils.isEmpty(productDetail.getDeduction().getPriceSubTag())) {
                        deductionTipText.setText(productDetail.getDeduction().getPriceSubTag());
                    } else {
                        deductionTipText.setText("");
                    }
                } else {
                    submitButton.setVisibility(View.VISIBLE);
                    deductionLayout.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                    submitButton.setText(R.string.product_buy_now);
                    submitButton.setBackgroundColor(this.getResources().getColor(R.color.text_orange_dark));
                    tagIconText.setBackgroundResource(R.drawable.product_bg_detail_tag);
                }
            }
            // Installed for every state; a disabled button does not deliver clicks, so the offline
            // and sold-out states never reach onBuyClick.
            submitButton.setOnClickListener(v -> {
                onBuyClick(productDetail);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Sets the bargain button's text and background from the current sold, price and
            // bargained state.
            updateBargainButton(productDetail);

            // The discount amount and its details link show only for logged-in users with a
            // positive discount; otherwise the discount layout and separator line are hidden.
            if (AccountUtils.isLogin() && productDetail.getLargestDiscount() > 0) {
                reduceNumText.setVisibility(View.VISIBLE);
                reduceDetailText.setVisibility(View.VISIBLE);
                reduceNumText.setText(String.format("已减：%s", FormatUtils.formatYuan(productDetail.getLargestDiscount())));
                Tracker.trackEventObject("ex_good_discount", TrackEvent
                        .put("goodType", productDetail.getSourceType()).build());
                SensorsDataAPI.sharedInstance().flush();
            } else {
                reduceNumText.setVisibility(View.GONE);
                reduceDetailText.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
                wechatLine.setVisibility(View.GONE);
            }

            // Opens the coupon dialog at most once, by checking for an existing fragment with the
            // same tag, and tracks the tap every time.
            priceLayout.setOnClickListener(view -> {
                if (getSupportFragmentManager()
                        .findFragmentByTag("ProductDetailCouponDialog") == null) {

                    ProductDetailCouponDialog couponDialog = ProductDetailCouponDialog.newInstance();
                    couponDialog.setCouponData(productDetail.getLargestDiscount(), productDetail.getCouponInfo());
                    couponDialog.show(getSupportFragmentManager(),
                            "ProductDetailCouponDialog");
                }
                Tracker.trackEventObject("c_good_discount", TrackEvent
                        .put("goodType", productDetail.getSourceType()).build());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });

            // countdownStatus 4 hands control of the buttons to the countdown; any other status
            // hides the countdown view.
            int countdownStatus = productDetail.getCountdownStatus();
            if (countdownStatus == 4) {
                Countdown countdown = productDetail.getCountdown();
                if (countdown != null) {
                    saleVolumeText.setVisibility(View.GONE);
                    setRemindPriceText.setVisibility(View.GONE);
                    countdownView.setVisibility(View.VISIBLE);
                    if (countdown.getTxtBg() != null) {
                        countdownView.setBgColor(countdown.getTxtBg());
                    }
                    if (countdown.getTxtColor() != null && countdown.getNumColor() != null && countdown.getNumBg() != null) {
                        countdownView.setTextColors(countdown.getTxtColor(), countdown.getNumColor(), countdown.getNumBg());
                    }
                    // Countdown times are in seconds; both are turned into milliseconds for the
                    // view and for the checks below.
                    countdownView.startCountdown(countdown.getStartTime() * 1000L, countdown.getEndTime() * 1000L);
                    // Before the start time, both buy controls are hidden. Between start and end
                    // they are shown as after a -251 event. After the end, the page shows the same
                    // ended state as a -252 event.
                    if (countdown.getStartTime() * 1000L > System.currentTimeMillis()) {
                        deductionSubmitText.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                    } else {
                        if (countdown.getEndTime() * 1000L > System.currentTimeMillis()) {
                            deductionSubmitText.setVisibility(View.VISIBLE);
                            if (productDetail.getSourceType() == 1) {
                                saleVolumeBottomText.setVisibility(View.VISIBLE);
                                saleVolumeBottomText.setText(String.format("已售%s份", productDetail.getSaleVolume()));
                            }
                            if (!AccountUtils.isLogin()) {
                                submitButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (productDetail.getSourceType() == 1) {
                                saleVolumeBottomText.setVisibility(View.VISIBLE);
                                saleVolumeBottomText.setText(String.format("已售%s份", productDetail.getSaleVolume()));
                            }
                            submitButton.setEnabled(false);
                            submitButton.setVisibility(View.VISIBLE);
                            deductionLayout.setVisibility(View.GONE);
                            submitButton.setText("已结束");
                            submitButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
                            tagIconText.setBackgroundResource(R.drawable.product_bg_detail_tag_gray);
                        }
                    }
                }
                // Under a countdown, a sourceType 1 detail shows the struck-through market price
                // in the right-hand view instead.
                if (productDetail.getSourceType() == 1) {
                    marketPriceText.setVisibility(View.GONE);
                    marketPriceRightText.setVisibility(View.VISIBLE);
                    marketPriceRightText.setText(FormatUtils.formatYuan(productDetail.getMarketPrice()));
                }
            } else {
                countdownView.setVisibility(View.GONE);
            }

            // Each picture URL becomes a square page whose sides equal the screen width.
            List<PicListBean> picListBeans = new ArrayList<>();

            if (productDetail.getPicList() != null) {
                for (String url : productDetail.getPicList()) {
                    PicListBean picListBean = new PicListBean();
                    picListBean.setPic(url);
                    picListBean.setWidth(PhoneUtils.getScreenWidth(this));
                    picListBean.setHeight(PhoneUtils.getScreenWidth(this));
                    picListBeans.add(picListBean);
                }
            }

            bindPicList(picListBeans, productDetail);

            // Chooses the action from the same order as updateBargainButton: sold does nothing,
            // price at or below floor buys, already bargained shares, otherwise bargains. The
            // bargain_click event is sent for every case except sold and a missing activity id.
            this.bargainButton.setOnClickListener(v -> {
                HashMap<String, Object> paramsBargain = new HashMap<>();
                if (productDetail.isSold()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else if (productDetail.getCurrentPrice() <= productDetail.getFloorPrice()) {
                    // With no activity id the detail is logged as JSON and the tap ends without
                    // payment or tracking.
                    if (TextUtils.isEmpty(productDetail.getActivityId())) {
                        String json = new Gson().toJson(productDetail);
                        Timber.e(json);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Once the price has reached the floor, the bargain button starts payment
                    // directly, without the seven-day confirmation used by onBuyClick.
                    CashierHelper.getInstance().startPayment(productDetail.getActivityId(), false);
                    Tracker.trackEventMap("c_good_cheap", new HashMap<String, Object>() {
                        {
                            put("goodId", String.valueOf(productDetail.getActivityId()));
                            put("goodBargainStatus",
                                    String.valueOf(2));
                            put("tagId", String.valueOf(
                                    ArticleProductListWrapperFragment.selectedTabId));
                        }
                    });
                    paramsBargain.put("option_type", "马上抢");
                } else if (productDetail.isBargained()) {
                    // Bargaining again means sharing the detail.
                    ShareInfoUtils.shareProductDetail(productDetail);
                    Tracker.trackEventMap("c_good_cheap", new HashMap<String, Object>() {
                        {
                            put("goodId", String.valueOf(productDetail.getActivityId()));
                            put("goodBargainStatus", String.valueOf(1));
                            put("tagId", String.valueOf(
                                    ArticleProductListWrapperFragment.selectedTabId));
                        }
                    });
                    paramsBargain.put("option_type", "再砍");
                } else {
                    // Requires login first; the request itself is made in requestBargain.
                    bargainAfterLogin(productDetail);
                    Tracker.trackEventMap("c_good_cheap", new HashMap<String, Object>() {
                        {
                            put("goodId", String.valueOf(productDetail.getActivityId()));
                            put("goodBargainStatus", String.valueOf(0));
                            put("tagId", String.valueOf(
                                    ArticleProductListWrapperFragment.selectedTabId));
                        }
                    });
                }
                // Common fields added to every bargain_click event; option_type is set only for
                // the buy and share cases.
                paramsBargain.put("page_name", "商详页");
                paramsBargain.put("activity_id", productDetail.getActivityId());
                paramsBargain.put("item_id", String.valueOf(productDetail.getItemId()));
                paramsBargain.put("item_name", productDetail.getName());
                paramsBargain.put("current_price", productDetail.getCurrentPrice());
                paramsBargain.put("market_price", productDetail.getMarketPrice());
                paramsBargain.put("distince", productDetail.getDistance());
                if (moduleNameClass1 != null) {
                    paramsBargain.put("module_name_class1", moduleNameClass1);
                }
                if (moduleNameClass2 != null) {
                    paramsBargain.put("module_name_class2", moduleNameClass2);
                }
                Tracker.trackEventObject("bargain_click", TrackEvent.track().setValue(paramsBargain).build());

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // A missing branch is tracked as an empty storeId, and the same map is sent with all
            // three exposure events.
            HashMap<String, Object> paramsMap = new HashMap<String, Object>() {
                {
                    put("storeId", branch == null ? "" : String.valueOf(branch.getId()));
                }
            };
            Tracker.trackEventMap("ex_good_store", paramsMap);
            Tracker.trackEventMap("ex_good_menu", paramsMap);
            Tracker.trackEventMap("ex_good_notice", paramsMap);
            HashMap<String, Object> paramsDetail = new HashMap<>();
            paramsDetail.put("page_name", "套餐详情");
            // In talent mode the tracked activity id is the ae_id extra rather than the detail's
            // own id.
            paramsDetail.put("activity_id", isTalent ? aeId : productDetail.getActivityId());
            paramsDetail.put("item_id", String.valueOf(productDetail.getItemId()));
            paramsDetail.put("item_name", productDetail.getName());
            paramsDetail.put("branch_id", productDetail.getBranch() == null ?
                    "" :
                    String.valueOf(productDetail.getBranch().getId()));
            paramsDetail.put("branch_name", productDetail.getBranch() == null ?
                    "" : productDetail.getBranch().getName());
            paramsDetail.put("current_price", productDetail.getCurrentPrice());
            paramsDetail.put("market_price", productDetail.getMarketPrice());
            if (viewModel.getSourceId() != null) {
                paramsDetail.put("page_source", viewModel.getSourceId());
            }
            if (moduleNameClass1 != null) {
                paramsDetail.put("module_name_class1", moduleNameClass1);
            }
            if (moduleNameClass2 != null) {
                paramsDetail.put("module_name_class2", moduleNameClass2);
            }
            if (moduleName != null) {
                paramsDetail.put("module_name", moduleName);
            }
            Tracker.trackEventObject("activity_detail", TrackEvent.track().setValue(paramsDetail).build());
            // A new listener is added on each bind and reads this bind's detail, so earlier
            // listeners stay attached.
            picViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The modulo keeps the index inside the picture count; for example position 4
                    // with 3 pictures shows "2/3".
                    if (productDetail.getPicList() != null && !productDetail.getPicList().isEmpty()) {
                        picIndexText.setText(String.format("%s/%s", position % productDetail.getPicList().size() + 1,
                                productDetail.getPicList().size()));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Runs after all detail-driven visibility, so boost mode overrides what was set above.
        if (isBoost) {
            bargainLayout.setVisibility(View.GONE);
            setRemindPriceText.setVisibility(View.GONE);
            labelsLayout.setVisibility(View.GONE);
            tagIconText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            // After a successful boost the submit bar stays; otherwise the scroll view's margins
            // are cleared and the submit bar and bargain button are hidden.
            if (isBoostSuccess) {
                submitLayout.setVisibility(View.VISIBLE);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nsv.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                nsv.setLayoutParams(layoutParams);
                submitLayout.setVisibility(View.GONE);
                bargainButton.setVisibility(View.GONE);
            }
        }
        // Talent mode hides all price, sales, bargain, countdown and submit views and shows its
        // own group; this comes last so it overrides every branch above.
        if (isTalent) {
            talentShowGroup.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.GONE);
            saleVolumeText.setVisibility(View.GONE);
            saleVolumeBottomText.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
            bargainLayout.setVisibility(View.GONE);
            countdownView.setVisibility(View.GONE);
            labelsLayout.setVisibility(View.GONE);
            tagIconText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            setRemindPriceText.setVisibility(View.GONE);
            marketPriceText.setVisibility(View.GONE);
            marketPriceRightText.setVisibility(View.GONE);
            wechatLine.setVisibility(View.VISIBLE);
            // Moves the separator line down by 74 dp in talent mode; the cast assumes it sits in a
            // ConstraintLayout.
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) wechatLine.getLayoutParams();
            layoutParams1.setMargins(0, PhoneUtils.dp2px( this,(float)74), 0, 0);
            wechatLine.setLayoutParams(layoutParams1);
        } else {
            talentShowGroup.setVisibility(View.GONE);
            submitLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same rules as updateToolbarMenuWithIcons but with the *_with_bg drawables; used while the
     * toolbar is transparent and after each detail bind.
     */
    private void updateToolbarMenu(ProductDetail productDetail) {
        // 清除已有的菜单项
        if (toolbar.getMenuEntity(0) != null) {
            toolbar.removeMenuEntity(0); // 移除“提醒”菜单项
        }
        if (toolbar.getMenuEntity(1) != null) {
            toolbar.removeMenuEntity(1); // 移除“分享”菜单项
        }

        // 重新添加菜单项
        ArrayList<SimpleToolbar.MenuEntity> menuEntities = new ArrayList<>();
        if (!isTalent) {

            if (productDetail != null && productDetail.getSourceType() == 2 && productDetail.getCountdownStatus() != 4) {
                SimpleToolbar.MenuEntity remindMenu = new SimpleToolbar.MenuEntity();
                remindMenu.title = "提醒";
                remindMenu.iconRes = R.drawable.remind_with_bg;
                remindMenu.id = 0;
                menuEntities.add(remindMenu);
            }

            SimpleToolbar.MenuEntity shareMenu = new SimpleToolbar.MenuEntity();
            shareMenu.title = "分享";
            shareMenu.iconRes = R.drawable.share_with_bg;
            shareMenu.id = 1;
            menuEntities.add(shareMenu);
        }

        toolbar.setMenuEntities(menuEntities); // 重新添加菜单项
    }

    /**
     * Order matters: sold wins over everything, then price at or below floor, then already
     * bargained, else plain bargain. For example a price equal to the floor shows "马上抢" even if
     * the user has bargained.
     */
    final void updateBargainButton(ProductDetail item) {
        if (item.isSold()) {
            bargainButton.setText("已抢光");
            bargainButton.setBackgroundResource(R.drawable.product_bg_item_btn_gray);
        } else if (item.getCurrentPrice() <= item.getFloorPrice()) {
            bargainButton.setText("马上抢");
            bargainButton.setBackgroundResource(R.drawable.product_bg_item_btn_red);
        } else if (item.isBargained()) {
            bargainButton.setText("再砍");
            bargainButton.setBackgroundResource(R.drawable.product_bg_item_btn_green);
        } else {
            bargainButton.setText("砍价");
            bargainButton.setBackgroundResource(R.drawable.product_bg_item_btn_orange);
        }
    }

    /**
     * Opens the captcha URL in the in-app browser for result with request code 205; if captchaUrl
     * has not arrived yet, the extra is null.
     */
    final void openCaptchaPage() {
        Bundle bundle = new Bundle();
        bundle.putString("url", captchaUrl);
        JumpService.navigateForResult(this, 205,
                "/main/browser", bundle);
    }

    /**
     * Shows the more-products list through ProductPlugin when the detail has any. Exceptions from
     * the plugin are printed and leave the section as it was.
     */
    private void bindMoreProducts(ProductDetail productDetail) {
        try {
            if (productDetail.getMoreProducts() != null &&
                    !productDetail.getMoreProducts().isEmpty()) {
                RecyclerView recyclerView = findViewById(R.id.recycler_view);
                new ProductPlugin()
                        .setupListView(this, recyclerView, productDetail.getMoreProducts(),
                                moduleNameClass1, moduleNameClass2);
                moreProductLayout.setVisibility(View.VISIBLE);
                moreProductTitleView.setVisibility(View.VISIBLE);
            } else {
                moreProductLayout.setVisibility(View.GONE);
                moreProductTitleView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the label row from scratch on each bind. It assumes getProductTips() is not null.
     */
    private void bindProductTips(ProductDetail productDetail) {
        if (labelsLayout != null) {
            labelsLayout.removeAllViews();
            for (int i = 0; i < productDetail.getProductTips().size(); i++) {
                String tempLabel = productDetail.getProductTips().get(i);
                TextView textView = new TextView(this);
                // Only a last label equal to "蜂蜜可抵" gets the question icon and opens the deduction
                // tip dialog; the same text in any other position is plain.
                if (i == productDetail.getProductTips().size() - 1 &&
                        "蜂蜜可抵".equals(tempLabel)) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_product_icon, 0, R.drawable.ic_product_why, 0);
                    textView.setOnClickListener(v -> {
                        showProductTipDialog(productDetail);
                        Tracker.trackEvent("c_deduct_tip");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    textView.setCompoundDrawablePadding(BitmapUtils.dpToPx(this, 2));
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_product_icon, 0, 0, 0);
                }
                textView.setTextColor(getResources().getColor(R.color.text_black));
                textView.setTextSize(12F);
                textView.setText(tempLabel);
                labelsLayout.addView(textView);
                // A space view goes between labels but not after the last, so 3 labels give 5
                // child views.
                if (i < productDetail.getProductTips().size() - 1) {
                    TextView dot = new TextView(this);
                    dot.setText(" ");
                    labelsLayout.addView(dot);
                }
            }
        }
    }


    /**
     * Wraps each article in an item with an empty activity list and an empty Branch, then replaces
     * the adapter's list.
     */
    private void bindArticleList(ArrayList<Article> articleModelList) {
        ArrayList<ArticleProductItem> tempList = new ArrayList<>();
        for (Article articleModel : articleModelList) {
            ArticleProductItem tempItem = new ArticleProductItem();
            tempItem.setArticle(articleModel);
            tempItem.setActivity(new ArrayList<>(1));
            tempItem.setBranch(new Branch());
            tempList.add(tempItem);
        }
        articleAdapter.updateDataList(tempList, true);
    }

    private void setToolbarNavigationIcon(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    /**
     * A new adapter is created on each bind and the index text is reset to "1/n"; with no pictures
     * the index view is still shown but keeps its old text.
     */
    private void bindPicList(List<PicListBean> picList, ProductDetail productDetail) {
        ArticleDetailFragment.AsyncImageViewPagerAdapter adapter =
                new ArticleDetailFragment.AsyncImageViewPagerAdapter(this, picList);
        picViewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one in memory.
        picViewPager.setOffscreenPageLimit(2);
        picIndexText.setVisibility(View.VISIBLE);
        if (productDetail.getPicList() != null && !productDetail.getPicList().isEmpty()) {
            picIndexText.setText(String.format("%s/%s", 1, productDetail.getPicList().size()));
        }
    }

    /**
     * Logged-in users bargain at once. Otherwise login opens and a callback waits for the activity
     * class behind "/user/onekeylogin" to be destroyed, then bargains if login succeeded.
     */
    private void bargainAfterLogin(ProductDetail item) {
        if (AccountUtils.isLogin()) {
            requestBargain(item, "");
        } else {
            JumpService.startLogin((Bundle) null);
            BaseApplication.getInstance()
                    .registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            super.onActivityResumed(activity);
                            Postcard postcard = ARouter.getInstance().build("/user/onekeylogin");
                            LogisticsCenter.completion(postcard);
                            // Other activities being destroyed are ignored; the callback
                            // unregisters only on that login activity, even if login failed.
                            if (postcard.getDestination() == activity.getClass()) {
                                if (AccountUtils.isLogin()) {
                                    requestBargain(item, "");
                                }
                                BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                            }
                        }
                    });
        }
    }

    /**
     * Sends the bargain request with the activity id and any captcha data, fraud fingerprint and
     * session id, then updates the page from the result.
     */
    private void requestBargain(ProductDetail item, String afsSessionId) {
        if (item == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("activity_id", item.getActivityId());
        // captchaData is empty until a -292 event arrives, so the first attempt goes out without
        // captcha_data.
        if (!captchaData.isEmpty()) {
            String jsonData = new Gson().toJson(captchaData);
            params.put("captcha_data", jsonData);
        }
        String blackBox = "";
        // The fingerprint is added only when the config enables it and getBlackBox returns
        // non-empty text.
        if (AppConfig.getInstance().isTongdunFingerprint()) {
            blackBox = CheckFraudUtils.getInstance().getBlackBox();
            if (!TextUtils.isEmpty(blackBox)) {
                params.put("black_box", blackBox);
            }
        }
        // Callers outside the captcha replay pass "", so the session id is omitted.
        if (!TextUtils.isEmpty(afsSessionId)) {
            params.put("afs_session_id", afsSessionId);
        }
        LiveData<Resource<Product>> data = ProductRepository.getInstance().getProduct(params);
        // observeForever has to be called on the main thread, so the call is posted there; the
        // observer has no lifecycle owner and removes itself.
        new Handler(Looper.getMainLooper()).post(() -> {
            data.observeForever(new Observer<Resource<Product>>() {
                @Override
                public void onChanged(Resource<Product> resource) {
                    if (resource == null || progressBar == null) {
                        return;
                    }
                    // Results arriving after the activity is destroyed are dropped, and the
                    // observer then stays attached.
                    if (progressBar.getContext() instanceof Activity
                            && (((Activity) progressBar.getContext()).isDestroyed())) {
                        return;
                    }
                    // Any final status ends the observation and restores the button, so the
                    // LOADING case is the only one that disables it.
                    if (resource.status != Resource.Status.LOADING) {
                        data.removeObserver(this);
                        progressBar.setVisibility(View.GONE);
                        bargainButton.setEnabled(true);
                    }
                    switch (resource.status) {
                        case LOADING:
                            progressBar.setVisibility(View.VISIBLE);
                            bargainButton.setEnabled(false);
                            break;
                        case ERROR:
                            ToastUtils.showToast(resource.getMessage());
                            // Codes 91310001 and 91220001 to 91220004 and 91220011 mark the item
                            // sold; 9125102 and 9125103 open the captcha page; 91220005 does
                            // nothing more; 91220013 and 91220014 are handled below. Each branch
                            // only changes local state and redraws the button.
                            switch (resource.code) {
                                case 91310001:
                                case 91220001:
                                case 91220002:
                                case 91220003:
                                case 91220004:
                                case 91220011:
                                    item.setSold(true);
                                    updateBargainButton(item);
                                    break;
                                case 9125102:
                                case 9125103:
                                    openCaptchaPage();
                                    break;
                                case 91220005:
                                    break;
                                case 91220013:
                                    // Setting the price to the floor makes updateBargainButton
                                    // show the buy state.
                                    item.setCurrentPrice(item.getFloorPrice());
                                    updateBargainButton(item);
                                    break;
                                case 91220014:
                                    // Marking it bargained switches the button to the
                                    // bargain-again state.
                                    item.setBargained(true);
                                    updateBargainButton(item);
                                    break;
                            }
                            break;
                        case SUCCESS:
                            // The result updates the local item before the delayed redraw and the
                            // reload below; a null product or view model skips all of it.
                            Product product = resource.data;
                            if (product != null && viewModel != null) {
                                item.setBargained(product.isBargained());
                                item.setCurrentPrice(product.getCurrentPrice());
                                try {
                                    // The bargain count comes back as text and is parsed; a parse
                                    // failure is printed and keeps the old count.
                                    item.setBargainCount(Integer.parseInt(product.getBargainCount()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                item.setSold(product.isSold());
                                if (product.isSold()) {
                                    priceText.setTextColor(getResources().getColor(R.color.text_gray_999));
                                } else {
                                    priceText.setTextColor(getResources().getColor(R.color.text_yellow_dark));
                                }
                                // The result text shows in the price slot first; 600 ms later it
                                // is replaced by the formatted current price and the button is
                                // redrawn.
                                priceText.setText(product.getResult());
                                priceText.postDelayed(() -> {
                                    priceText.setText(FormatUtils.formatYuan(item.getCurrentPrice()));
                                    updateBargainButton(item);
                                }, 600);
                                if (product.getReduceToast() != null &&
                                        !product.getReduceToast().isEmpty()) {
                                    ToastUtils.showToast(product.getReduceToast());
                                }
                                // Reloads the detail from the server, and the detail observer then
                                // redraws the whole page.
                                viewModel.loadDetail();
                            }
                            break;
                    }
                }
            });
        });
    }
}
