/*
 * Hosts the app's five-tab home screen and acts as a hub for app-wide events. onCreate builds the
 * bottom navigation, consumes any pending external scheme, wires the message and order view
 * models, requests location, checks for updates and starts push and analytics setup. EventBus
 * subscribers, several of them sticky, turn notify, publish, push and ad events into navigation,
 * view-model reloads and dialogs; several remove the sticky event after acting on it.
 * onItemSelected gates tabs on login and permissions, records tab-click tracking, and turns two
 * taps on one tab within 500 ms into a refresh event. onPostResume replays the sticky NotifyEvent,
 * refreshes user config at most once per 10 seconds and schedules a settings reminder.
 */
package com.welnelin.mishifeng.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.arch.platform.router.Scheme;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.TrackSPM;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackerImpl;
import com.welnelin.mishifeng.common.UpdateManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.AdNotifyEvent;
import com.welnelin.mishifeng.common.event.HomeDialogNotifyEvent;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.locate.LocationResult;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ChannelUtils;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.article.helper.HomeAdDialogHelper;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;
import com.welnelin.mishifeng.main.common.article.widget.HomePagePopsDialogFragment;
import com.welnelin.mishifeng.main.home.view.MainArticleListWrapperFragment;
import com.welnelin.mishifeng.main.home.viewmodel.MainViewModel;
import com.welnelin.mishifeng.main.message.model.PushDataEven;
import com.welnelin.mishifeng.main.message.view.MessageFragment;
import com.welnelin.mishifeng.main.message.viewmodel.MessageViewModel;
import com.welnelin.mishifeng.main.mine.view.MineFragment;
import com.welnelin.mishifeng.main.order.viewmodel.OrderViewModel;
import com.welnelin.mishifeng.main.product.view.ProductListWrapperFragment;
import com.welnelin.mishifeng.main.push.GeTuiPushClient;
import com.welnelin.mishifeng.main.widget.BottomNavigationLayout;
import com.welnelin.mishifeng.main.widget.FirstOrderBenefitDialogFragment;
import com.welnelin.mishifeng.main.widget.NewLevelDialogFragment;
import com.welnelin.mishifeng.main.widget.ProtocolDialogFragment;
import com.welnelin.mishifeng.publish.model.ArticleResult;
import com.welnelin.mishifeng.publish.viewmodel.PublishViewModel;
import com.welnelin.updater.AppUpdater;
import com.welnelin.vendor.RpcEngine;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@Route(path = "/main/home")
public class MainActivity extends MSFBaseActivity
        implements BottomNavigationLayout.OnItemSelectedListener {
    /**
     * Overlay pointing at the profile avatar; onItemSelected shows it on the profile tab until it
     * is tapped once.
     */
    private FrameLayout guideLayout;
    /**
     * Time in ms of the last user-config request. It starts at 0, so the first refreshUserConfig
     * call after login always passes the 10-second check.
     */
    private long lastRefreshTime;


    /**
     * Assigned only in observeMessageViewModel, which onCreate calls only when logged in, so it
     * stays null after a logged-out launch; its users check for null.
     */
    private MessageViewModel messageViewModel;

    /**
     * Publish request parameters stored by the -267 event and reused by -271 to resend the same
     * request; the -267 extras also carry the PublishViewModel under the key viewModel.
     */
    private HashMap<String, Object> publishParams;
    private PublishViewModel publishViewModel;

    private BottomNavigationLayout bottomNavigation;
    private MainPlugin mainPlugin;

    /**
     * Set when onCreate opens an external scheme; it makes the next onResume skip tab tracking and
     * is then cleared.
     */
    private boolean fromExternalJump = false;
    private OrderViewModel orderViewModel;

    /**
     * Read from the ischangepwd intent extra; when true, initView starts on the profile tab (index
     * 4) instead of the home tab.
     */
    private boolean isChangePwd = false;

    /**
     * Tab position last applied through selectTab; onItemSelected compares it with the tapped
     * index to choose between hiding and showing the countdown view.
     */
    private int selectedIndex = 0;
    /**
     * Indices match the order in which initView adds the tabs: 0 home, 1 product, 2 publish, 3
     * message, 4 profile. The keys feed selectByKey, the tracking page segment and the refresh
     * payload of -200 events.
     */
    private String[] tabKeys = new String[]{"index", "product", "publish", "message", "profile"};
    private String[] tabTitles = new String[]{"觅食记", "探店", "发布", "消息", "我的"};
    /**
     * Last unread message count from the count result, passed again whenever the profile badge is
     * redrawn.
     */
    private int unreadCount = 0;
    /**
     * Per tab index, the time of the last tap in ms, or 0 after a double tap was consumed;
     * onItemSelected uses it to detect double taps.
     */
    private SparseArray<Long> lastClickTimes = new SparseArray<>(4);

    /**
     * Name of the tab shown before the current click; it is reported as page_name and then
     * replaced with the new tab's name.
     */
    private String currentPageName = "";

    /**
     * Selects a tab by the key from a target extra. All slashes are stripped first, so a target of
     * /product/ selects the key product. An empty key is ignored, and selectedIndex is synced to
     * whatever position the navigation ends up on.
     */
    private void selectTab(String key) {

        if (TextUtils.isEmpty(key)) return;

        if (key.contains("/")) {
            key = key.replaceAll("/", "");
        }

        if (bottomNavigation != null) {
            bottomNavigation.selectByKey(key);
            selectedIndex = bottomNavigation.getSelectedPosition();
        }
    }

    /**
     * Builds the bottom navigation: it binds the bar to the container view, adds the five tabs in
     * tabKeys order and picks the start tab. The publish tab gets no fragment and no arguments,
     * because selecting it starts a separate page instead.
     */
    private void initView() {

        guideLayout = (FrameLayout) findViewById(R.id.layout_guide_profile);

        // 底部Tab栏
        bottomNavigation = (BottomNavigationLayout) findViewById(R.id.navigation_layout);
        bottomNavigation.bindActivity(this, R.id.container);
        bottomNavigation.setStyle(10, Color.rgb(142, 142, 147), Color.rgb(35, 24, 21));

        // 觅食记Tab
        Bundle homeTabArgs = new Bundle();
        bottomNavigation.addItem(
                tabKeys[0],
                tabTitles[0],
                MainArticleListWrapperFragment.newInstance(),
                homeTabArgs,
                R.drawable.ic_main_nav_home_normal,
                R.drawable.ic_main_nav_home_selected,
                "home.json"
        );

        // 探店Tab
        Bundle bundle = new Bundle();
        bottomNavigation.addItem(
                tabKeys[1],
                tabTitles[1],
                ProductListWrapperFragment.newInstance(),
                bundle,
                R.drawable.ic_main_nav_location_normal,
                R.drawable.ic_main_nav_location_selected,
                "td.json"
        );

        // 发布
        bottomNavigation.addItem(
                tabKeys[2],
                "",
                null,
                null,
                R.drawable.ic_main_nav_publish,
                R.drawable.ic_main_nav_publish,
                ""
        );

        // 消息
        Bundle messageTabArgs = new Bundle();
        // The message and profile tabs receive an id, a route url and a title in their arguments;
        // the profile title is left empty.
        messageTabArgs.putString("id", tabKeys[3]);
        messageTabArgs.putString("url", RouteMapped.buildUrl(RouteMapped.MESSAGE));
        messageTabArgs.putString("title", tabTitles[3]);
        bottomNavigation.addItem(
                tabKeys[3],
                tabTitles[3],
                MessageFragment.newInstance(),
                messageTabArgs,
                R.drawable.ic_main_nav_msg_normal,
                R.drawable.ic_main_nav_msg_selected,
                "message.json"
        );

        // 个人中心
        Bundle mineTabArgs = new Bundle();
        mineTabArgs.putString("id", tabKeys[4]);
        mineTabArgs.putString("url", RouteMapped.buildUrl(RouteMapped.PROFILE));
        mineTabArgs.putString("title", "");
        bottomNavigation.addItem(
                tabKeys[4],
                tabTitles[4],
                MineFragment.newInstance(),
                mineTabArgs,
                R.drawable.ic_main_nav_mine_normal,
                R.drawable.ic_main_nav_mine_selected,
                "mine.json"
        );

        // rebuildTabs takes the start position: 4 opens on profile after a password change,
        // otherwise 0 opens on home.
        if (isChangePwd) {
            bottomNavigation.rebuildTabs(4);
        } else {
            bottomNavigation.rebuildTabs(0);
        }

        bottomNavigation.setOnItemSelectedListener(this);
    }

    /**
     * Gets the activity-scoped MessageViewModel and keeps the message tab badge (position 3) in
     * line with the unread count. A count of 0 or less leaves the badge as it is. A positive count
     * shows the badge when logged in and calls hideBadge otherwise. Errors show as a short toast.
     */
    private void observeMessageViewModel() {

        messageViewModel = new ViewModelProvider(this).get(MessageViewModel.class);

        messageViewModel.getMessageResult().observe(this, messageListResource -> {
        });

        messageViewModel.getCountResult().observe(this, resource -> {
            switch (resource.status) {

                case SUCCESS:
                    if (resource.data != null) {

                        unreadCount = resource.data.getCount();
                        if (unreadCount > 0) {

                            if (AccountUtils.isLoggedIn()) {
                                bottomNavigation.showBadge(3, unreadCount);
                            } else {
                                bottomNavigation.hideBadge(3, unreadCount);
                            }
                        }
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
            }
        });
    }

    /**
     * Asks for fine and coarse location. Once granted, it locates the device and offers to switch
     * when the located city's name differs from the saved city. The located city counts only with
     * a positive zone id and a positive latitude and longitude. No prompt appears when no named
     * city was selected before.
     */
    private void requestLocationPermission() {
        PermissionManager.Builder builder = PermissionManager.request(this);
        builder.setListener((granted, allowedPermissions, rationalePermissions, request) -> {
            if (granted) {
                LocateUtils.locate(new LocateUtils.OnLocateListener() {
                    @Override
                    public void onLocated(int code, LocationResult location, City city) {
                        if (city != null
                                && city.getZoneId() > 0
                                && !(city.getLatitude() <= 0.0) && !(city.getLongitude() <= 0.0)) {

                            City selectedCity = LocateUtils.getSelectedCity();

                            if (selectedCity != null && !TextUtils.isEmpty(selectedCity.getName())
                                    && !selectedCity.getName().equals(city.getName())) {
                                // The locate callback arrives later, so the dialog is shown only
                                // while the activity is still alive.
                                if (!isFinishing() && !isDestroyed()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setMessage(String.format("当前定位%s，是否切换？", city.getName()));
                                    builder.setPositiveButton("切换", (dialog, which) -> {
                                        // Switching saves the new city, clears the saved area and
                                        // broadcasts NotifyEvent -203.
                                        LocateUtils.saveSelectedCity(city);
                                        LocateUtils.saveSelectedArea(null);
                                        EventBus.getDefault().post(new NotifyEvent(-203));
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    });
                                    builder.setNegativeButton("取消", null);
                                    builder.show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onLocateFailed() {

                    }
                });
            }
        });
        builder.setPermissions(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        );
        builder.request();
    }

    /**
     * Creates the order view model and passes each successful order list to onOrdersChanged.
     * onCreate calls this before loadFilterType, and the -201 event handler also uses the
     * orderViewModel set here.
     */
    private void observeOrderViewModel() {
        orderViewModel = new ViewModelProvider(this).get(OrderViewModel.class);
        orderViewModel.getOrders().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    if (resource.data != null) {
                        orderViewModel.onOrdersChanged(resource.data.getList());
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
            }
        });
    }

    /**
     * Asks the product plugin to query unpaid orders. A PluginException is printed and otherwise
     * ignored, so startup goes on.
     */
    private void queryUnpaidOrder() {
        //触发sdk查询历史未完成订单
        try {
            PluginUtils.invokePlugin("product", "queryUnpaidOrder");
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the publish entrance behind a login check. The transition override comes right after
     * the start call, which is where it applies to that launch.
     */
    private void openPublishPage() {
        JumpService.navigateLoginRequired("/publish/entrance", new Bundle(), true);
        overridePendingTransition(R.anim.main_activity_push_up_open, R.anim.main_activity_exit_hold);
        Tracker.trackEventValue("c_tab_new", "");
    }

    /**
     * Sticky, so an ad event posted before this activity registered is still delivered. Removing
     * it afterwards stops it from opening the same scheme again on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void adEvent(AdNotifyEvent notifyEvent) {
        JumpService.openScheme(notifyEvent.getAdContent());
        EventBus.getDefault().removeStickyEvent(notifyEvent);
    }

    /**
     * When the current key differs from tabTitles[0], back resets to the first tab. Otherwise it
     * finishes every activity in the task affinity and ends the process with System.exit.
     */
    @Override
    public void onBackPressed() {
        if (!tabTitles[0].equals(bottomNavigation.getCurrentKey())) {
            bottomNavigation.resetToFirstTab(tabTitles[0], null);
            return;
        }
        finishAffinity();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate keeps FragmentActivity from
        // restoring old tab fragments, since initView adds fresh ones. A subclass can turn this
        // off by overriding isFragmentStateEnabled.
        if (savedInstanceState != null && isFragmentStateEnabled())
            savedInstanceState.remove("android:support:fragments");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_main);
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarDarkFont(true);
        bar.init();

        isChangePwd = getIntent().getBooleanExtra("ischangepwd", false);

        // Registering delivers any pending sticky AdNotifyEvent, HomeDialogNotifyEvent,
        // NotifyEvent or PushDataEven during this call, on the main thread.
        EventBus.getDefault().register(this);
        JumpService.debugMode = true;

        // A scheme saved from an external launch is used once. Home links are ignored; any other
        // link is opened and marks the launch as external. The finally block clears it even if
        // opening throws.
        if (JumpService.lastScheme != null) {
            try {
                // 从外部链接启动时直接打开目标页
                if (!JumpService.lastScheme.contains("mishifeng://native/home")) {
                    fromExternalJump = true;
                    JumpService.openScheme(JumpService.lastScheme);
                }
            } finally {
                JumpService.lastScheme = null;
            }
        }

        // The protocol dialog is fetched only for the task root and only while the flag is set;
        // clearing the flag stops later creations from fetching it again.
        if (isTaskRoot() && AppConst.needShowProtocol) {
            ProtocolDialogFragment.fetchProtocol(this);
            AppConst.needShowProtocol = false;
        }

        initView();

        // Message observation is set up here only for a logged-in user.
        if (AccountUtils.isLoggedIn()) {
            observeMessageViewModel();
        }

        requestLocationPermission();

        // 检查版本更新
        UpdateManager updateManager = new UpdateManager(this);
        // Update result for the profile tab badge: 0 is passed when an update exists and 8
        // otherwise, with the unread count passed along. Opening the profile tab later passes 8
        // again.
        updateManager.checkUpdate(hasUpdate -> bottomNavigation.setBadge(4, hasUpdate ? 0 : 8, unreadCount));
        /*更新黑盒子数据*/
        CheckFraudUtils.getInstance().refreshBlackBox();

        queryUnpaidOrder();

        observeOrderViewModel();

        // Order filter types load only when logged in; observeOrderViewModel above must have run
        // first.
        if (AccountUtils.isLoggedIn()) {
            orderViewModel.loadFilterType();
        }

        GeTuiPushClient.initPush();

        // mainPlugin must be set before onPostResume, which schedules its settings reminder only
        // when it is non-null.
        mainPlugin = new MainPlugin();
        try {
            PluginUtils.invokePlugin("main", "getCanaryConfig");
        } catch (PluginException e) {
            e.printStackTrace();
        }

        TrackerImpl.trackInstallation2();

        // An optional target extra selects a tab after initView has chosen the start tab.
        String target = getIntent().getStringExtra("target");
        if (!TextUtils.isEmpty(target)) {
            selectTab(target);
        }
        // The analytics SDK is initialised only after a privacy protocol version has been stored.
        if (!PreferenceUtils.getString("PROTOCOL_VERSION", "").isEmpty()) {
            Timber.e("同意隐私政策执行");
            UMConfigure.init(this, AppConst.appKey, ChannelUtils.getChannel(),
                    UMConfigure.DEVICE_TYPE_PHONE, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this activity from the updater's controller.
        AppUpdater.getInstance().getController().release(this);
    }

    /**
     * Shows at most one home-page pop-up from the float list. With no stored homeAds value, it
     * stores an empty list and shows the first entry if that entry has a picture. With a stored
     * list, it skips entries whose id is already in the list and shows the first remaining entry
     * that has a picture. If that first remaining entry is null or has no picture, it returns
     * without removing the sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeDialogNotifyEvent(HomeDialogNotifyEvent event) {
        Gson gson = new Gson();
        List<FloatAdBean.HomePageFloatBean> homePageFloatBeanList = HomeAdDialogHelper.getInstance().getHomePageFloats();

        if (homePageFloatBeanList != null && !homePageFloatBeanList.isEmpty()) {
            String ads = PreferenceUtils.getString("homeAds", "");
            if (ads.isEmpty()) {
                PreferenceUtils.putString("homeAds", gson.toJson(new ArrayList()));
                FloatAdBean.HomePageFloatBean bean = homePageFloatBeanList.get(0);
                if (bean == null || TextUtils.isEmpty(bean.getPic())) {
                    return;
                }
                HomePagePopsDialogFragment.newInstance(bean).show(getSupportFragmentManager(), "HomePagePopsDialogFragment");
            } else {
                // The stored value is parsed as a JSON list of integer ad ids.
                List<Integer> idList = gson.fromJson(ads, new TypeToken<List<Integer>>() {
                }.getType());
                int index = 0;
                for (; index < homePageFloatBeanList.size(); index++) {
                    if (idList.contains(homePageFloatBeanList.get(index).getId())) {
                        continue;
                    }
                    if (homePageFloatBeanList.get(index) != null && !TextUtils.isEmpty(homePageFloatBeanList.get(index).getPic())) {
                        HomePagePopsDialogFragment.newInstance(homePageFloatBeanList.get(index))
                                .show(getSupportFragmentManager(), "HomePagePopsDialogFragment");
                        break;
                    }
                    return;
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Switches tab when the running activity receives a new intent with a target extra; a null
     * intent or null target is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        String target = intent.getStringExtra("target");
        if (target == null) {
            return;
        }

        selectTab(target);
    }

    /**
     * Main-thread handler for notify events. onPostResume also replays the latest sticky
     * NotifyEvent into it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {

        switch (event.getEventType()) {
            // -296 navigates to a scheme taken from the event extras: the scheme url, optional
            // flags (default -1), a uri and a bundle. Both the bundle and the scheme url are
            // required.
            case -296: {
                if (event.getExtras() != null) {
                    HashMap<String, Object> extras = event.getExtras();
                    String schemeUrl = (String) extras.get("scheme");
                    int flags = extras.get("flags") != null ? (Integer) extras.get("flags") : -1;
                    Scheme scheme = Scheme.from(Uri.parse((String) extras.get("uri")));
                    Bundle bundle = (Bundle) extras.get("bundle");
                    if (bundle != null && schemeUrl != null) {
                        // Identity 1 lets every user through; any other value must match the
                        // account identity. For example, 2 seen by an account with identity 3
                        // shows the not-new-user toast and stops. A missing value reads as -1 and
                        // also stops, unless the account identity is -1.
                        int identity = bundle.getInt("userIdentity", -1);
                        // 页面限定了用户身份时，身份不符则不跳转
                        if (identity != 1 && identity != AccountUtils.getAccount().getIdentity()) {
                            if (identity == 2) {
                                ToastUtils.showToast("您已经不是新用户啦");
                                return;
                            }
                            if (identity == 3) {
                                ToastUtils.showToast("您暂时还不满足条件哦");
                            }
                            return;
                        }
                        JumpService.navigate(schemeUrl, flags, scheme, bundle);
                    }
                }
                return;
            }
            // -213 reloads the message list.
            case -213:
                new ViewModelProvider(this).get(MessageViewModel.class).loadMessages();
                return;
            // -201 takes and removes any sticky push payload and opens its url. Then, for a
            // logged-in user, it refreshes the unread count, messages, unpaid orders and order
            // filter types.
            case -201: {
                PushDataEven pushDataEven = EventBus.getDefault().removeStickyEvent(PushDataEven.class);
                if (pushDataEven != null) {
                    JumpService.openScheme(pushDataEven.getUrl());
                }
                MessageViewModel mvm = new ViewModelProvider(this).get(MessageViewModel.class);
                if (AccountUtils.isLoggedIn()) {
                    mvm.refreshCount();
                    mvm.loadMessages();
                    queryUnpaidOrder();
                    orderViewModel.loadFilterType();
                }
                return;
            }

            //升级弹框
            case -2021:
                // The upgrade dialog needs a window token; without one the handler returns before
                // the -202 work below.
                if (AccountUtils.getUserConfig().getUserLevelInfoBean().isShowUpgradePop()) {
                    if (isFinishing() || findViewById(android.R.id.content).getWindowToken() == null) {
                        return;
                    }
                    NewLevelDialogFragment popsDialogFragment = new NewLevelDialogFragment();
                    popsDialogFragment.show(getSupportFragmentManager(), "NewLevelDialogFragment");
                }
                // falls through
            case -202: {
                String userId = event.getExtraString("userId", null);
                if (userId != null) {
                    new ViewModelProvider(this).get(MessageViewModel.class).loadUserMessages(userId);
                }
                bottomNavigation.hideBadge(3, 0);
                break;
            }
            default:
                return;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        final NotifyEvent notifyEvent = EventBus.getDefault().getStickyEvent(NotifyEvent.class);
        if (notifyEvent != null) {
            onNotifyEvent(notifyEvent);
        }
        refreshUserConfig();
        if (mainPlugin != null) {
            RpcEngine.postToMainDelayed(() -> {
                try {
                    if (mainPlugin != null) {
                        mainPlugin.getSettingRemind(MainActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 50L);
        }
    }

    /**
     * Sticky handler for the publish flow, separate from onNotifyEvent although both take
     * NotifyEvent. -267 starts a publish and -271 resends it with the same parameters; both
     * branches remove their sticky event so it is not replayed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPublishEvent(NotifyEvent event) {

        switch (event.getEventType()) {

            case -271:
                // Resending works only after a -267 event has stored the parameters and the view
                // model.
                if (publishParams != null
                        && publishViewModel != null) {
                    runOnUiThread(() -> publishViewModel.requestArticle(publishParams));
                }
                EventBus.getDefault().removeStickyEvent(event);
                break;

            case -267: {

                // The extras serve as the request parameters and also carry the PublishViewModel
                // under viewModel. The observer is attached before requestArticle so it sees the
                // result of this request.
                this.publishParams = event.getExtras();

                if (this.publishParams != null) {
                    this.publishViewModel = (PublishViewModel) publishParams.get("viewModel");
                    if (publishViewModel != null) {
                        runOnUiThread(() -> {
                            publishViewModel.getArticleResult().observe(this, articleResourceResource -> {

                                // A null resource shows failure -1. Success with a positive id
                                // counts as published; any other success shows failure -2 and
                                // posts -270 with the original extras. An error also posts -270
                                // and shows the server message.
                                if (articleResourceResource == null) {
                                    ToastUtils.showToastCenter("发布失败(-1)", false);
                                    return;
                                }
                                switch (articleResourceResource.status) {
                                    case SUCCESS:
                                        Timber.e("发布完成");
                                        ArticleResult articleResult = articleResourceResource.data;
                                        // When an existing article is being edited, its article id
                                        // replaces the id in the result; a non-numeric id is
                                        // printed and the returned id is kept.
                                        if (!TextUtils.isEmpty(publishViewModel.getEditingArticle().getArticleId())) {
                                            try {
                                                articleResult.setId(Integer.parseInt(publishViewModel.getEditingArticle().getArticleId()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (articleResult != null && articleResult.getId() > 0) {
                                            publishViewModel.removeLocalDraft(publishViewModel.getEditingArticle());
                                            if (!TextUtils.isEmpty(publishViewModel.getEditingArticle().getArticleId())) {
                                                ToastUtils.showToastCenter("编辑成功", false);

                                                // After an edit, a one-shot lifecycle callback waits
                                                // for the next resumed activity, unregisters itself
                                                // and posts a -200 event with refresh set to
                                                // profile.
                                                BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                                                    @Override
                                                    public void onActivityResumed(Activity activity) {
                                                        super.onActivityResumed(activity);
                                                        BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                                                        EventBus.getDefault().post(new NotifyEvent(-200, new HashMap<String, Object>() {{
                                                            put("refresh", "profile");
                                                        }}));
                                                    }
                                                });
                                            }
                                            /*id > 0表示发布成功*/
                                            String publishedTip = articleResult.getPublishTip();

                                            // The tip is posted as a sticky -266 event so it
                                            // reaches a subscriber that registers later; an empty
                                            // tip is sent as an empty string.
                                            if (TextUtils.isEmpty(publishedTip)) {
                                                EventBus.getDefault().postSticky(new NotifyEvent(-266, "publishTip", ""));
                                            } else {
                                                EventBus.getDefault().postSticky(new NotifyEvent(-266, "publishTip", publishedTip));
                                            }
                                        } else {
                                            EventBus.getDefault().post(new NotifyEvent(-270, event.getExtras()));
                                            ToastUtils.showToastCenter("发布失败(-2)", false);
                                        }
                                        break;

                                    case ERROR:
                                        EventBus.getDefault().post(new NotifyEvent(-270, event.getExtras()));
                                        ToastUtils.showToastCenter(articleResourceResource.getMessage(), false);
                                        break;
                                }
                            });
                            publishViewModel.requestArticle(publishParams);
                        });
                    }
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
            }
        }
    }

    /**
     * When there is a url, a logged-out user is sent to login only if the event asks for it, and a
     * logged-in user opens the url. The sticky push event is removed in every case, so the url is
     * not opened again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPushDataEvent(PushDataEven pushDataEven) {
        if (!TextUtils.isEmpty(pushDataEven.getUrl())) {
            if (!AccountUtils.isLoggedIn()) {
                if (pushDataEven.isNeedStartLoginActivity()) {
                    JumpService.startLogin((Bundle) null);
                }
            } else {
                JumpService.openScheme(pushDataEven.getUrl());
            }
        }
        EventBus.getDefault().removeStickyEvent(PushDataEven.class);
    }

    /**
     * Tab tracking is skipped once after an external jump, then the flag is reset. The unread
     * count is refreshed on each resume when the message view model exists and the user is logged
     * in.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!fromExternalJump) {
            trackTabPage(-1);
        }
        fromExternalJump = false;

        if (messageViewModel != null && AccountUtils.isLoggedIn()) {
            messageViewModel.refreshCount();
        }
    }

    /**
     * Removes the fragment state after super has saved it, matching the removal in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && isFragmentStateEnabled()) {
            outState.remove("android:support:fragments");
        }
    }

    /**
     * Applies the target extra of the activity's intent again on each start, so the tab named
     * there is selected once more.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String target = intent.getStringExtra("target");
        if (target == null) {
            return;
        }

        selectTab(target);
    }

    /**
     * 跟踪Tab页面到Tracker
     */
    private void trackTabPage(int index) {
        // Sets the tracking page segment to the tab key; -1 means the current selection, so with
        // position 1 selected the segment becomes product. Does nothing while fromExternalJump is
        // set.
        if (fromExternalJump) {
            return;
        }
        int tabIndex = index < 0 ? bottomNavigation.getSelectedPosition() : index;
        TrackSPM.setPageSegment(tabKeys[tabIndex]);
    }

    /**
     * Handles a tab tap. It returns false when publish starts its storage request and when a
     * login-gated tab is tapped while logged out; otherwise it records tracking and returns true.
     */
    @Override
    public boolean onItemSelected(int index, int lastIndex, BottomNavigationLayout.ItemBean item) {
        // Tracking failures are swallowed so they cannot break tab handling.
        try {
            trackTabPage(index);
        } catch (Throwable t) {
        }
        if (selectedIndex >= 0 && selectedIndex != index) {
            hideCountdownView();
        } else if (copyTrackParams() != null) {
            showCountdownView();
        }

        // The avatar guide appears on the profile tab for logged-in users until dismissed;
        // dismissal stores the setting as the string false.
        if (index == 4
                && Settings.getBoolean("avatar.guide", true)
                && AccountUtils.isLoggedIn()) {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setOnClickListener(v -> {
                guideLayout.setVisibility(View.GONE);
                Settings.putString("avatar.guide", Boolean.toString(false));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        // page_name holds the previous tab's name before currentPageName moves on. For example,
        // going from home to product records page_name 觅食记 and tab_name 探店.
        HashMap<String, Object> params = new HashMap<>();
        switch (index) {
            case 0:
                params.put("page_name", currentPageName);
                currentPageName = "觅食记";
                params.put("tab_name", "觅食记");
                break;
            case 1:
                params.put("page_name", currentPageName);
                currentPageName = "探店";
                FirstOrderBenefitDialogFragment.showPopupDelayed(this);

                params.put("tab_name", "探店");
                break;

            case 2:
            case 3:
                if (index == 2) {
                    // With no unfinished publish, the publish tab asks for storage permissions. It
                    // opens the publish page when they are granted, or offers the app settings
                    // when they are refused.
                    if (!AppConst.hasUnfinishedPublish) {
                        params.put("page_name", currentPageName);
                        currentPageName = "+";
                        params.put("tab_name", "+");
                        PermissionManager.Builder builder = PermissionManager.request(MainActivity.this);
                        builder.setListener((granted, allowedPermissions, rationalePermissions, request) -> {
                            if (granted) {
                                openPublishPage();
                            } else {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                dialogBuilder.setMessage("需要开启获取相册权限才能使用发布功能");
                                dialogBuilder.setPositiveButton("去开启", (dialog, which) -> {
                                    PermissionManager.openAppSettings(MainActivity.this);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                });
                                dialogBuilder.setNegativeButton("取消", null);
                                dialogBuilder.show();
                            }
                        });
                        builder.setPermissions(
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                        );
                        builder.request();
                        return false;
                    } else {
                        // With an unfinished publish, only a toast is shown, and the code goes on
                        // into the login check shared with the message tab.
                        ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                    }
                }
                // The message tab, and the publish tab with a pending publish, need login;
                // otherwise login starts and the method returns false.
                if (!AccountUtils.isLoggedIn()) {
                    JumpService.startLogin((Bundle) null);
                    return false;
                }
                if (messageViewModel != null) {
                    messageViewModel.refreshCount();
                }
                break;

            // Profile tab: requires login, clears the missing-versions flag, redraws the badge
            // with 8 and records the click.
            case 4:
                if (!AccountUtils.isLoggedIn()) {
                    JumpService.startLogin((Bundle) null);
                    return false;
                }
                if (index == 3) {
                    EventBus.getDefault().post(new NotifyEvent(-200, new HashMap<String, Object>() {{
                        if (index < tabKeys.length) {
                            put("refresh", tabKeys[index]);
                        }
                    }}));
                }
                if (index == 4) {
                    PreferenceUtils.putBoolean(UpdateManager.missingVersionsProfile, false);
                    bottomNavigation.setBadge(4, 8, unreadCount);
                }

                if (index == 3) {
                    params.put("page_name", currentPageName);
                    currentPageName = "消息";
                    params.put("tab_name", "消息");
                    /*消息点击量*/
                    Tracker.trackEventValue("c_tab_msg", "");
                } else {
                    params.put("page_name", currentPageName);
                    currentPageName = "我的";
                    params.put("tab_name", "我的");
                    /*我的点击量*/
                    Tracker.trackEventValue("c_tab_my", "");
                }
                break;
        }

        params.put("index", index);
        TrackEvent.Builder builder1 = TrackEvent.track();
        builder1.setValue(params);
        Tracker.trackEventObject("tab_click", builder1.build());

        // Two taps on the same index within 500 ms post a -200 refresh event with that tab's key.
        // For example, taps at 1000 and 1300 ms differ by 300, so the refresh fires and the stored
        // time resets to 0. A third tap at 1400 is then compared against 0 and only records its
        // time.
        if (System.currentTimeMillis() - lastClickTimes.get(index, 0L) < 500L) {
            // 双击
            EventBus.getDefault().post(new NotifyEvent(-200, new HashMap<String, Object>() {{
                if (index < tabKeys.length) {
                    put("refresh", tabKeys[index]);
                }
            }}));
            lastClickTimes.put(index, 0L);
        } else {
            lastClickTimes.put(index, System.currentTimeMillis());
        }

        trackTabPage(index);
        return true;
    }

    // 登录后每10秒最多刷新一次用户配置
    public void refreshUserConfig() {
        if (!AccountUtils.isLoggedIn()) {
            return;
        }
        if (System.currentTimeMillis() - lastRefreshTime > 10 * 1000) {
            lastRefreshTime = System.currentTimeMillis();
            // Each call that passes the check fetches user config. On success it stores the config
            // and posts -2021, which may show the upgrade dialog and then clears the message badge
            // through the -202 path.
            new ViewModelProvider(this).get(MainViewModel.class).getRepository().getUserConfig(new HashMap<>()).observe(this, userConfigResource -> {
                switch (userConfigResource.status) {
                    case SUCCESS:
                        try {
                            if (userConfigResource.data != null) {
                                AccountUtils.setUserConfig(userConfigResource.data);
                                EventBus.getDefault().post(new NotifyEvent(-2021));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case ERROR:
                        ToastUtils.showToast(userConfigResource.message);
                        break;
                }
            });
        }
    }

    /**
     * Returning true drops saved fragment state in onCreate and onSaveInstanceState; a subclass
     * returning false keeps it.
     */
    protected boolean isFragmentStateEnabled() {
        return true;
    }
}
