/*
 * Home page fragment that hosts a collapsing header, a city selector, search, a notice marquee, a
 * row of group items and a ViewPager holding one article-list page per channel tab. onCreate
 * obtains MainViewModel, registers the LiveData observers and requests notices. onCreateView
 * builds the views, subscribes to EventBus and triggers a home-data refresh. The observers then
 * fill the notice bar, the group row and the channel tabs, which feed TabLayoutAdapter. Most
 * refreshes arrive as NotifyEvents in onNotifyEvent on the main thread, including the fragment's
 * own pull-to-refresh. The same handler also drives the floating ad and the publish-progress
 * banner.
 */
package com.welnelin.mishifeng.main.home.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.helper.AppBarStateChangeListener;
import com.welnelin.mishifeng.common.model.ArticleLocal;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ActivityCollector;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.AutoScrollRightButtonScrollListenerNew;
import com.welnelin.mishifeng.common.widget.CommonErrorLayout;
import com.welnelin.mishifeng.common.widget.OnRecycleViewGoTopListener;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;
import com.welnelin.mishifeng.main.common.article.model.NoticeBean;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.main.common.util.ArticleUtils;
import com.welnelin.mishifeng.main.home.model.HomeData;
import com.welnelin.mishifeng.main.home.model.TabItem;
import com.welnelin.mishifeng.main.home.view.adapter.HomeGroupTabsAdapter;
import com.welnelin.mishifeng.main.home.viewmodel.MainViewModel;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.welnelin.mishifeng.product.view.OnSwitchSwipeRefreshLayout;
import com.welnelin.mishifeng.product.widget.ArticleProductHeaderLayout;
import com.welnelin.mishifeng.publish.view.PublishActivity;
import com.welnelin.mishifeng.publish.viewmodel.PublishViewModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The title annotation names the page for the analytics SDK's auto-tracking. The class is the
 * tab-selection listener for its own TabLayout. It is also the refresh-switch callback for the
 * header layout and the go-top listener passed to every article page.
 */
@SensorsDataFragmentTitle(title = "觅食记")
public class MainArticleListWrapperFragment extends TrackerVisibleFragment implements TabLayout.OnTabSelectedListener, OnSwitchSwipeRefreshLayout, OnRecycleViewGoTopListener {

    /**
     * City label in the toolbar. It is filled in initView from the selected city and updated again
     * by the -203 event.
     */
    private TextView leftNavView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MainViewModel mainViewModel;
    private TabLayoutAdapter tabLayoutAdapter;
    private AppBarLayout appBarLayout;
    private SmartRefreshLayout refreshLayout;
    private TextView titleView;
    private ArticleProductHeaderLayout headerLayout;

    private CommonErrorLayout errorLayout;

    /**
     * Extras carried by every -200 event that this fragment posts, from pull-to-refresh and from
     * the error layout's retry button. The -200 branch of onNotifyEvent refreshes only when
     * "refresh" equals "index", so this entry is what makes those posts reload the page.
     */
    HashMap refreshParams = new HashMap() {
        {
            put("refresh", "index");
        }
    };

    private View noticeBar;
    private View noticeCloseView;
    private TextView marqueeView;

    /**
     * Only requests home data; notices are loaded separately in onCreate and in the -200 branch.
     */
    private void loadData() {
        mainViewModel.refresh();
    }


    private RecyclerView productTypesView;
    private HomeGroupTabsAdapter groupTabsAdapter;

    private ConstraintLayout publishLayout;
    private SimpleImageView coverImageView;
    private ProgressBar publishProgressBar;
    private ImageView closeImageView;
    private ImageView retryImageView;
    private TextView goToModifyView;
    private TextView publishStatusView;
    private View floatAdLayout;
    private View closeAdView;
    /**
     * Set once a -304 event has arrived. onPageSelected reads it so the floating ad reappears only
     * when the user returns to the first page.
     */
    private boolean floatAdShown = false;
    /**
     * Created in initView around floatAdLayout and attached to the RecyclerView delivered with the
     * -304 event. switchSwipeRefreshLayout also uses it to slide the button back in, so it must
     * not be called before initView has run.
     */
    private AutoScrollRightButtonScrollListenerNew autoScrollListener;

    public static MainArticleListWrapperFragment newInstance() {
        MainArticleListWrapperFragment fragment = new MainArticleListWrapperFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, so it survives configuration changes along
        // with its tab list.
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // Observers use the fragment itself as lifecycle owner, so they are registered once per
        // instance. They touch view fields assigned only in initView, and LiveData delivers values
        // only once the fragment is started, which is after onCreateView has run.
        observeViewModel();
        // FragmentPagerAdapter reuses any fragment it finds under its tag in instantiateItem
        // without calling getItem. Restored pages would therefore skip the arguments and go-top
        // listener that getItem sets. Removing them all lets the adapter build fresh pages once
        // tabs load.
        if (savedInstanceState != null) {
            // 状态恢复时移除系统自动恢复的子 Fragment
            FragmentManager childFragmentManager = getChildFragmentManager();
            List<Fragment> fragments = childFragmentManager.getFragments();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                ft.remove(fragment);
            }
            // This commits immediately, so the removal is finished before onCreateView attaches
            // the new adapter to the same child manager.
            ft.commitNowAllowingStateLoss();
        }

        mainViewModel.loadNotices();

        try {
            // This asks the "popup" plugin for home popup data, passing this fragment. A plugin
            // failure is only logged and does not stop creation.
            PluginUtils.invokePlugin("popup", "getHomePopupData", this);
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_fragment_list_wrapper_new, container, false);
        // Registration happens per view creation and is undone in onDestroyView. A recreated view
        // can therefore register again without EventBus rejecting a duplicate subscriber.
        EventBus.getDefault().register(this);
        initView(view);
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered guard makes this a no-op when onDestroyView has already unregistered,
        // which is the usual case.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, so every branch can touch views directly. It runs only while
     * the view exists, because the subscription is tied to onCreateView and onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        switch (event.getEventType()) {
            case -304://首页悬浮广告
                floatAdShown = true;
                // The extras must hold the ad bean under "data" and may hold the list's
                // RecyclerView under "rv". With no extras, only the shown flag changes.
                HashMap<String, Object> obj = event.getExtras();
                if (obj != null) {
                    FloatAdBean.HomePageFloatBean data = (FloatAdBean.HomePageFloatBean) obj.get("data");
                    RecyclerView rv = (RecyclerView) obj.get("rv");
                    if (data != null) {
                        String pic = data.getPic();
                        if (!AutoScrollRightButtonScrollListenerNew.enabled) {
                            floatAdLayout.setVisibility(View.VISIBLE);
                        } else {
                            floatAdLayout.setVisibility(View.GONE);
                        }
                        floatAdLayout.setVisibility(View.VISIBLE);
                        Uri uri = Uri.parse(pic);
                        AtomicReference<String> moduleName = new AtomicReference<>("");
                        SimpleImageView imageView = getView().findViewById(R.id.iv_activity);
                        // The Fresco controller autoplays the image, so animated formats such as
                        // GIF or WebP play without a tap.
                        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                        imageView.setController(controller);
                        // On tap, this builds the ad link with the home module parameter.
                        // user_identity is appended only when it is not -1, and is_need_login only
                        // when it is true. The link is then opened through the scheme router and a
                        // banner_click event is tracked. For example, identity 2 with login
                        // required yields both extra parameters, while identity -1 without login
                        // adds neither.
                        imageView.setOnClickListener(v -> {
                            URLBuilder urlBuilder = new URLBuilder();
                            HashMap<String, Object> params = new HashMap();
                            urlBuilder.appendPath(data.getLink());
                            urlBuilder.appendParam("module_name_class1", "首页");
                            if (data.getUserIdentify() != -1) {
                                urlBuilder.appendParam("user_identity", String.valueOf(data.getUserIdentify()));
                            }
                            if (data.isNeedLogin()) {
                                urlBuilder.appendParam("is_need_login", String.valueOf(data.isNeedLogin()));
                            }

                            params.put("module_name_class1", "首页");
                            moduleName.set("觅食记");
                            String pageLink = urlBuilder.toString();
                            JumpService.openScheme(pageLink);
                            params.put("banner_id", "0");
                            params.put("banner_name", "");
                            params.put("module_index", 0);
                            params.put("index", 0);
                            params.put("page_name", moduleName);
                            params.put("module_name", "悬浮按钮");
                            params.put("page_link", pageLink);
                            params.put("is_new", false);
                            TrackEvent.Builder builder3 = TrackEvent.track();
                            builder3.setValue(params);
                            Tracker.trackEventObject("banner_click", builder3.build());

                        });
                        // Closing only hides the layout and leaves floatAdShown set, so switching
                        // back to the first page shows the ad again.
                        closeAdView.setOnClickListener(v -> {
                            floatAdLayout.setVisibility(View.GONE);
                        });
                        if (rv != null) {
                            rv.addOnScrollListener(autoScrollListener);
                        }
                    }
                }
                break;

            case -201:
                // When logged in, this shows the refresh animation and reloads the home popup. The
                // case then falls into -200, so the lists themselves reload only if this event
                // also carries refresh=index.
                if (AccountUtils.isLoggedIn()) {
                    Timber.e( "开始刷新了");
                    refreshLayout.autoRefresh();
                    try {
                        PluginUtils.invokePlugin("popup", "getHomePopupData", this);
                    } catch (PluginException e) {
                        e.printStackTrace();
                    }
                }
                // 继续执行 -200 的刷新判断
            case -200:
                // Only events whose "refresh" extra is "index" act here, such as the ones built
                // from refreshParams. These expand the header, reload home data and reload
                // notices.
                String value = event.getExtraString("refresh", null);
                if(value != null && value.equals("index")){
                    scrollToTop();
                    mainViewModel.refresh();
                    mainViewModel.loadNotices();
                }
                break;

            case -203:
                try {
                    // The label is left unchanged when no city is selected or it has no name. The
                    // pager still jumps to the first page and reloads, and any exception in this
                    // path is only logged.
                    City city = LocateUtils.getSelectedCity();
                    if (city != null && !TextUtils.isEmpty(city.getName())) {
                        leftNavView.setText(city.getName());
                    }
                    viewPager.setCurrentItem(0);
                    scrollToTop();
                    mainViewModel.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case -215:
                publishLayout.setVisibility(View.GONE);
                break;

            case -265://开始发布回调
                String coverImg = event.getExtraString("coverImg", null);
                if (coverImg != null) {
                    if (coverImg.startsWith("http")) {
                        coverImageView.setImageURI(Uri.parse(coverImg));
                    } else {
                        coverImageView.setImageURI(Uri.parse("file://" + coverImg));
                    }
                }

                publishLayout.setVisibility(View.VISIBLE);
                break;
            case -266://发布完成回调
                Timber.e( "发布完成回调");
                // Fills the bar to 10 of 10 before hiding the banner. It then clears
                // AppConst.flagM and finishes the publish screen if it is still alive.
                publishProgressBar.setMax(10);
                publishProgressBar.setProgress(10);
                publishLayout.setVisibility(View.GONE);
                AppConst.flagM = false;
                if (ActivityCollector.isActivityAlive(PublishActivity.class)) {
                    PublishActivity publishActivity = (PublishActivity) ActivityCollector.getActivity(PublishActivity.class);
                    if (publishActivity != null) {
                        publishActivity.finish();
                    }
                }
                break;

            case -268:
                // The progress event always treats the cover as a local file path, unlike -265.
                String obtainedCoverImg = event.getExtraString("coverImg", null);
                if (obtainedCoverImg != null) {
                    coverImageView.setImageURI(Uri.parse("file://" + obtainedCoverImg));
                }
                publishStatusView.setText("正在发布...");

                HashMap<String, Object> extras = event.getExtras();
                // Both extras must be present and hold integers, because the casts unbox them
                // directly. For example, process 3 and all 9 leave the bar at 3 of 9, since
                // setProgress is called after setMax and is clamped to the new maximum.
                int process = (int) extras.get("process");
                int all = (int) extras.get("all");
                publishProgressBar.setProgress(0);
                publishProgressBar.setMax(all);

                publishProgressBar.setProgress(process);
                break;

            case -270:
                // Reveals the close and retry controls and rebinds their listeners on each failure
                // event. Each listener captures this event, so later clicks use this event's
                // extras.
                closeImageView.setVisibility(View.VISIBLE);
                retryImageView.setVisibility(View.VISIBLE);
                publishProgressBar.setProgress(9);
                publishProgressBar.setMax(10);

                // Closing a failed publish does the same cleanup as the completion branch, without
                // filling the bar.
                closeImageView.setOnClickListener(v -> {
                    publishLayout.setVisibility(View.GONE);
                    AppConst.flagM = false;
                    if (ActivityCollector.isActivityAlive(PublishActivity.class)) {
                        PublishActivity publishActivity = (PublishActivity) ActivityCollector.getActivity(PublishActivity.class);
                        if (publishActivity != null) {
                            publishActivity.finish();
                        }
                    }
                });

                retryImageView.setOnClickListener(v -> {
                    // Posted sticky, so EventBus also delivers it to a subscriber that registers
                    // after the post.
                    EventBus.getDefault().postSticky(new NotifyEvent(-271));
                });

                publishStatusView.setText("发布失败");

                goToModifyView.setVisibility(View.VISIBLE);

                goToModifyView.setOnClickListener(v -> {
                    // The PublishViewModel travels in the failure event's extras. Its editing
                    // article is passed as a serializable argument so the publish screen opens
                    // with that draft for changes.
                    PublishViewModel publishViewModel = (PublishViewModel) event.getExtras().get("viewModel");
                    ArticleLocal localCopy = publishViewModel.getEditingArticle();

                    Bundle param = new Bundle();
                    param.putSerializable("key_create_article", localCopy);

                    JumpService.navigate("/publish/article/", param);

                });
                break;
        }
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh does not reload directly. It posts a -200 event with refreshParams,
        // which this fragment handles and any other subscriber may also see. The refresh indicator
        // is finished at once instead of waiting for data.
        refreshLayout.setOnRefreshListener(layout -> {
            EventBus.getDefault().post(new NotifyEvent(-200, refreshParams));
            refreshLayout.finishRefresh();
        });
        floatAdLayout = view.findViewById(R.id.fl_float_ad);
        closeAdView = view.findViewById(R.id.iv_close_ad);

        SimpleToolbar toolbar = view.findViewById(R.id.toolbar);
        noticeBar = view.findViewById(R.id.rl_notice_bar);
        noticeCloseView = view.findViewById(R.id.iv_notice_close);
        marqueeView = view.findViewById(R.id.marquee_view);
        // A marquee TextView scrolls only while it is selected, so this keeps the notice text
        // moving without focus.
        marqueeView.setSelected(true);


        appBarLayout = view.findViewById(R.id.appbar);
        marqueeView.setSingleLine(true);

        publishLayout = view.findViewById(R.id.cl_publish);
        publishProgressBar = view.findViewById(R.id.pb_publish);
        closeImageView = view.findViewById(R.id.img_close);
        retryImageView = view.findViewById(R.id.img_retry);
        goToModifyView = view.findViewById(R.id.tv_go_to_modify);
        publishStatusView = view.findViewById(R.id.tv_publish_status);
        publishProgressBar = view.findViewById(R.id.pb_publish);
        coverImageView = view.findViewById(R.id.img_cover);
        noticeCloseView.setOnClickListener(v -> {
            noticeBar.setVisibility(View.GONE);
        });



        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        // Must be created before any -304 event or switchSwipeRefreshLayout call, since both use
        // it.
        autoScrollListener = new AutoScrollRightButtonScrollListenerNew(floatAdLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the tab by page position in the ViewModel's list to update the shared
                // empty-list text. The list is set at the same time as the adapter's in the
                // home-data observer.
                TabItem tabItem = mainViewModel.getTabs().get(position);
                if (tabItem != null) {
                    ArticleUtils.emptyText = tabItem.getTitle();
                }
                // The floating ad belongs to the first page only. It shows there once an ad has
                // arrived and is hidden on every other page.
                if (position == 0 && floatAdShown) {
                    floatAdLayout.setVisibility(View.VISIBLE);
                } else {
                    floatAdLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        errorLayout = view.findViewById(R.id.layout_error);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Styling follows the header state. When expanded, the tab bar takes the page
                // background with selector backgrounds on custom tab views. When collapsed, it
                // gets a primary indicator on white with those backgrounds cleared. Intermediate
                // states leave the current styling in place.
                if (state == State.EXPANDED) {
                    //展开状态
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.common_main_bg));
                    tabLayout.setBackgroundColor(getResources().getColor(R.color.common_main_bg));
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        View view = tabLayout.getTabAt(i).getCustomView();
                        if (view instanceof TextView || view instanceof LinearLayout) {
                            view.setBackground(getResources().getDrawable(R.drawable.product_selector_tabs_text_bg));
                        }
                    }
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
                    tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        View view = tabLayout.getTabAt(i).getCustomView();
                        if (view instanceof TextView || view instanceof LinearLayout) {
                            view.setBackground(null);
                        }
                    }

                }
            }
        });

        titleView=view.findViewById(R.id.tv_title);
        titleView.setText("味途");
        view.findViewById(R.id.tv_tabs_title).setVisibility(View.GONE);
        leftNavView = view.findViewById(R.id.tv_left_nav);
        leftNavView.setBackground(null);
        leftNavView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        leftNavView.setCompoundDrawablePadding(DipUtil.dpToPx(view.getContext(), 3));
        leftNavView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_main_nav_city_select, 0);
        City city = LocateUtils.getSelectedCity();
        // Falls back to a fixed default city name when no city is selected or its name is empty.
        String cityName = (city != null && !TextUtils.isEmpty(city.getName())) ? city.getName() : "上海";
        leftNavView.setText(cityName);
        // The city list is opened with empty arguments. The label is updated later through the
        // -203 event.
        leftNavView.setOnClickListener(v -> {
            JumpService.navigate("/city/list", Bundle.EMPTY);
            Tracker.trackEventValue("c_home_city", "");

        });

        view.findViewById(R.id.iv_search).setOnClickListener(v -> {
            TrackManager.trackSearchClick("觅食记搜索");
            Bundle bundle = new Bundle();
            bundle.putString("page_source", "觅食记页");
            JumpService.navigate("/search/tabs", bundle);
            Tracker.trackEventValue("c_home_search", "");

        });
        headerLayout = view.findViewById(R.id.container_header);
        // The header calls switchSwipeRefreshLayout on this fragment to turn pull-to-refresh on
        // and off.
        headerLayout.setmOnSwitchSwipeRefreshLayout(this);

        // The adapter uses the child fragment manager, so its pages are the child fragments that
        // onCreate removes on restore.
        tabLayoutAdapter = new TabLayoutAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(tabLayoutAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager builds tabs from the adapter's titles and rebuilds them whenever the
        // adapter notifies a change. The home-data observer relies on this when it sets custom
        // views.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).select();
        }


        // Horizontal, fixed-size row with nested scrolling off, so it does not take part in the
        // collapsing header's scroll.
        productTypesView = view.findViewById(R.id.rv_product_types);
        productTypesView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        productTypesView.setHasFixedSize(true);
        productTypesView.setNestedScrollingEnabled(false);


        groupTabsAdapter = new HomeGroupTabsAdapter(getContext());

        // Three fixed image items fill the row until a successful home-data load replaces the
        // list.
        List<GroupTabItem> groupTabs = new ArrayList<>();

        GroupTabItem groupTabItem1 = new GroupTabItem("https://img.cdn.example/Fto2gk31my9rE30oFRXu5b7nbXx5");
        GroupTabItem groupTabItem2 = new GroupTabItem("https://img.cdn.example/FqRKgBEIP_5Xg_SXDK27nr5Pygyk");
        GroupTabItem groupTabItem3 = new GroupTabItem("https://img.cdn.example/FowZMYPi8eOQaP7evshoWDpfBjvL");

        groupTabs.add(groupTabItem1);
        groupTabs.add(groupTabItem2);
        groupTabs.add(groupTabItem3);


        groupTabsAdapter.setList(groupTabs);


        productTypesView.setAdapter(groupTabsAdapter);
    }

    private void observeViewModel() {

        mainViewModel.getNoticeData().observe(this, resource -> {
            // Results arriving after the fragment has left its activity are ignored.
            if (getActivity() == null) {
                return;
            }
            if (resource != null) {
                switch (resource.status) {
                    case LOADING: {
                        errorLayout.setVisibility(View.GONE);
                        break;
                    }
                    case SUCCESS: {
                        try {
                            // Only the first notice is shown and linked. An empty list hides the
                            // bar, and its break leaves the switch. Any exception while reading
                            // the page is logged, and the error layout stays hidden.
                            Page<NoticeBean> body = (Page<NoticeBean>) resource.data;
                            List<NoticeBean> items = body.getList();
                            if (items.isEmpty()) {
                                noticeBar.setVisibility(View.GONE);
                                break;
                            }

                            noticeBar.setVisibility(View.VISIBLE);
                            marqueeView.setText(items.get(0).getContent());

                            marqueeView.setOnClickListener(v -> {
                                // The link gets the same extra parameters as the floating ad:
                                // user_identity only when it is not -1, and is_need_login only
                                // when it is true. The banner_click event is tracked with the
                                // notice-bar module name.
                                URLBuilder urlBuilder = new URLBuilder();
                                urlBuilder.appendPath(items.get(0).getLink());

                                urlBuilder.appendParam("module_name_class1", "首页");

                                if (items.get(0).getUserIdentify() != -1) {
                                    urlBuilder.appendParam("user_identity", String.valueOf(items.get(0).getUserIdentify()));
                                }

                                if (items.get(0).isNeedLogin()) {
                                    urlBuilder.appendParam("is_need_login", String.valueOf(items.get(0).isNeedLogin()));
                                }
                                String targetUrl = urlBuilder.toString();
                                JumpService.openScheme(targetUrl);


                                HashMap<String, Object> params = new HashMap<>();
                                params.put("banner_id", "0");
                                params.put("banner_name", "");
                                params.put("module_index", 0);
                                params.put("index", 0);
                                params.put("page_name", "觅食记");
                                params.put("module_name", "公告栏");
                                params.put("page_link", targetUrl);
                                params.put("is_new", false);
                                params.put("module_name_class1", "首页");
                                TrackEvent.Builder builder = TrackEvent.track();
                                builder.setValue(params);
                                Tracker.trackEventObject("banner_click", builder.build());

                            });

                            // Focus is requested in a posted runnable, so it runs after the new
                            // text has been laid out.
                            marqueeView.post(() -> {
                                marqueeView.requestFocus();
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            errorLayout.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case ERROR: {
                        errorLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    default:
                }
            }
        });


        mainViewModel.getHomeData().observe(this, resource -> {
            if (getActivity() == null) {
                return;
            }
            if (resource != null) {
                switch (resource.status) {
                    case LOADING: {
                        errorLayout.setVisibility(View.GONE);
                        break;
                    }
                    case SUCCESS: {
                        HomeData data = (HomeData) resource.data;
                        if (data != null) {
                            try {

                                // group tabs
                                List<GroupTabItem> groupTabs = new ArrayList<>();

                                // Up to three interact items are collected in a fixed order, each
                                // only when present with a non-empty name. With none present, the
                                // row is emptied. A missing interact object throws and is caught
                                // below, which leaves the channel tabs untouched.
                                if (data.getInteract().getTopicX() != null && !TextUtils.isEmpty(data.getInteract().getTopicX().getName())) {
                                    groupTabs.add(data.getInteract().getTopicX());
                                }

                                if (data.getInteract().getFreeActivity() != null && !TextUtils.isEmpty(data.getInteract().getFreeActivity().getName())) {
                                    groupTabs.add(data.getInteract().getFreeActivity());
                                }

                                if (data.getInteract().getDiscussX() != null && !TextUtils.isEmpty(data.getInteract().getDiscussX().getName())) {
                                    groupTabs.add(data.getInteract().getDiscussX());
                                }

                                groupTabsAdapter.setList(groupTabs);


                                // 频道
                                ArrayList<TabItem> tabs = data.getTabItems();
                                // Tabs are rebuilt only when the server list differs from the
                                // adapter's copy by ArrayList.equals. This avoids recreating pages
                                // on every refresh that returns the same channels.
                                if (tabs != null && !tabs.equals(tabLayoutAdapter.getTabItems())) {
                                    if (tabLayoutAdapter != null) {
                                        tabLayoutAdapter.setTabItems(null);
                                    }
                                    mainViewModel.setTabs(data.getTabItems());
                                    // The adapter and the ViewModel now hold the same channel
                                    // order. onTabSelected and onPageSelected index the ViewModel
                                    // list by tab position.
                                    tabLayoutAdapter.setTabItems(tabs);

                                    // After setTabItems, setupWithViewPager has rebuilt one tab
                                    // per item. So getTabAt(i) exists for each index, and each
                                    // gets a custom view with an optional animated icon and the
                                    // title.
                                    for (int i = 0; i < tabs.size(); i++) {
                                        View customView = LayoutInflater.from(getContext()).inflate(R.layout.product_custom_tab, null);
                                        LinearLayout llTab = customView.findViewById(R.id.ll_tab);
                                        TextView tabContent = customView.findViewById(R.id.tabContent);
                                        SimpleImageView tabIcon = customView.findViewById(R.id.tab_icon);
                                        if (!TextUtils.isEmpty(tabs.get(i).getIcon())) {
                                            tabIcon.setVisibility(View.VISIBLE);
                                            tabIcon.setAnimImageURI(tabs.get(i).getIcon());
                                        } else {
                                            tabIcon.setVisibility(View.GONE);
                                        }
                                        llTab.setBackground(getResources().getDrawable(R.drawable.product_selector_tabs_text_bg));
                                        tabContent.setText(tabs.get(i).getTitle());
                                        tabLayout.getTabAt(i).setCustomView(llTab);
                                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.common_main_bg));
                                        tabLayout.setBackgroundColor(getResources().getColor(R.color.common_main_bg));
                                    }
                                    break;
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        errorLayout.setVisibility(View.GONE);
                        break;
                    }
                    case ERROR: {

                        // The retry button posts the same -200 event as pull-to-refresh. The
                        // settings button opens this app's system settings page.
                        errorLayout.setBtnClickListener(new CommonErrorLayout.BtnClickListener() {

                            @Override
                            public void onRefresh() {
                                EventBus.getDefault().post(new NotifyEvent(-200, refreshParams));
                            }

                            @Override
                            public void onSetting() {
                                PermissionUtil.openAppSettings(getActivity());
                            }

                        });

                        int code = resource.code;

                        // Maps the result code to an error layout code. -101 gives 1000, codes
                        // strictly between 400 and 500 give 1001, and everything else gives 1002.
                        // For example, 404 becomes 1001, while 400 and 500 both become 1002.
                        if (code == -101) {
                            errorLayout.setErrorCode(1000);
                        } else if (code > 400 && code < 500) {
                            errorLayout.setErrorCode(1001);
                        } else {
                            errorLayout.setErrorCode(1002);

                        }

                        errorLayout.setVisibility(View.VISIBLE);


                        break;
                    }
                    default:
                }
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ArrayList<TabItem> tabs = mainViewModel.getTabs();
        // The size check guards against tab selections that arrive before or during a tab rebuild.
        // Tabs beyond the ViewModel list are only reported to the analytics helper.
        if (null != tabs && tabs.size() > tab.getPosition()) {
            TabItem tabItem = tabs.get(tab.getPosition());
            if (tabItem != null) {
                ArticleUtils.emptyText = (tabItem.getTitle());
                // Updates the shared empty-list text and records the tab's title, position and id
                // with the trackers.
                TrackManager.trackClassificationBar(tabItem.getTitle(), tab.getPosition(), "觅食记");
                Tracker.trackEventValue("ex_goodlist_tag", String.valueOf(tabItem.getId()));
                tabItem.getId();
            }

        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void scrollToTop() {
      
        // Expands the header and applies the expanded tab styling directly, instead of waiting for
        // the offset listener's state change. Any exception is only logged.
        try {
            appBarLayout.setExpanded(true);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.common_main_bg));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.common_main_bg));

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View view = tabLayout.getTabAt(i).getCustomView();
                if (view instanceof TextView || view instanceof LinearLayout) {
                    view.setBackground(getResources().getDrawable(R.drawable.product_selector_tabs_text_bg));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void switchSwipeRefreshLayout(boolean enabled) {
        // Turning refresh back on also starts the floating button's slide-in. This requires
        // autoScrollListener to exist, meaning initView has already run.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
        if (enabled) {
            autoScrollListener.startSlideIn();
        }

    }


    /**
     * Pager adapter with one ArticleListFragment per channel tab. It keeps its own copy of the tab
     * list.
     */
    static class TabLayoutAdapter extends FragmentPagerAdapter {

        private ArrayList<TabItem> tabItems = new ArrayList<>();
        /**
         * The go-top listener is held weakly. If it has been cleared, new pages are created
         * without one.
         */
        WeakReference<OnRecycleViewGoTopListener> listenerRef;

        TabLayoutAdapter(FragmentManager fm, OnRecycleViewGoTopListener listener) {
            super(fm);
            this.listenerRef = new WeakReference<>(listener);
        }

        public ArrayList<TabItem> getTabItems() {
            return tabItems;
        }

        @Override
        public int getCount() {
            return tabItems == null ? 0 : tabItems.size();
        }


        @Override
        public Fragment getItem(int position) {
            // Each page receives the category id as a string, the title and its position, along
            // with fixed source and page-name arguments. The go-top listener is set directly on
            // the fragment, not through the arguments, so only pages created here receive it.
            TabItem tabItem = tabItems.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("category_id", String.valueOf(tabItem.getId()));
            bundle.putString("tagTitle", tabItem.getTitle());
            bundle.putInt("key_tabs_position_index", position);
            bundle.putString("source", "1");
            bundle.putString("page_name", "觅食记");

            ArticleListFragment articleListFragment = new ArticleListFragment();
            if (listenerRef.get() != null) {
                articleListFragment.setGoTopListener(listenerRef.get());
            }
            articleListFragment.setArguments(bundle);
            return articleListFragment;
        }

        @Override
        public long getItemId(int position) {
            // Keyed on the tab's category and position, so a changed tab list gets fresh pages.
            long idHash = String.valueOf(tabItems.get(position).getId()).hashCode();
            // The hash fills the high 32 bits and the position the low bits. For example, id 5
            // hashes "5" to 53, so position 2 gives 53 × 2^32 + 2 = 227633266690.
            // FragmentPagerAdapter tags pages by this id, so a different id finds no old fragment
            // to reuse.
            return (idHash << 32) | position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each notifyDataSetChanged, so the pager destroys and
            // re-instantiates all pages after a tab change.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels come from here through setupWithViewPager. A null title becomes an empty
            // label.
            String title = tabItems.get(position).getTitle();
            return title == null ? "" : title;
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list do not affect it. Null or empty input leaves the pager with no pages. Either way,
         * the notify call makes the pager and the linked TabLayout rebuild.
         */
        void setTabItems(ArrayList<TabItem> tabItems) {
            this.tabItems.clear();
            if ( tabItems != null && !tabItems.isEmpty()) {
                this.tabItems.addAll(tabItems);
            }
            notifyDataSetChanged();
        }


    }
}
