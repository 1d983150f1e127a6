/*
 * Builds a product browsing screen: a collapsing app bar with a city title, notice text and
 * location-permission hint, a featured product strip, a grid of menu entries, a module list, and a
 * ViewPager of ProductListFragment tabs. onCreate registers two LiveData observers on
 * ProductListWrapperViewModel. onCreateView inflates the layout, wires the views in initView, then
 * requests string data and categories, and those results fill the adapters. EventBus NotifyEvents
 * are used in both directions: this fragment posts -200, -221 and -222 events and reacts to
 * several codes in onNotifyEvent, partly to its own posts. Pull-to-refresh is enabled only when
 * app bar state, pager scrolling and switchSwipeRefreshLayout allow it, and all three meet in
 * refreshAllowed.
 */
package com.welnelin.mishifeng.main.product.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.CommonErrorLayout;
import com.welnelin.mishifeng.common.widget.OnRecycleViewGoTopListener;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.home.widget.AppBarStateChangeListener;
import com.welnelin.mishifeng.main.product.view.adapter.FeaturedProductAdapter;
import com.welnelin.mishifeng.main.product.view.adapter.ProductListModuleAdapter;
import com.welnelin.mishifeng.main.product.view.adapter.ProductListTopMenuAdapter;
import com.welnelin.mishifeng.main.widget.ProductListMenuPopupDialog;
import com.welnelin.mishifeng.main.widget.ProductListTypePopupDialog;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.model.ProductCategory;
import com.welnelin.mishifeng.product.model.TabItem;
import com.welnelin.mishifeng.product.model.TabsItem;
import com.welnelin.mishifeng.product.view.OnSwitchSwipeRefreshLayout;
import com.welnelin.mishifeng.product.view.ProductListFragment;
import com.welnelin.mishifeng.product.viewmodel.ProductListWrapperViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the tab selection listener, as the switch that child list pages use to turn refresh on
 * or off, and as the go-to-top listener passed to each tab fragment.
 */
@SensorsDataFragmentTitle(title = "探店")
public class ProductListWrapperFragment extends TrackerFragment implements TabLayout.OnTabSelectedListener,
        OnSwitchSwipeRefreshLayout, OnRecycleViewGoTopListener {
    private TextView fixedNoticeView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View noticeBar;
    private View noticeCloseView;
    private TextView marqueeView;
    private CommonErrorLayout errorLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * Last value set by the app bar state listener or by switchSwipeRefreshLayout;
     * updateRefreshEnabled ANDs with it so that ending a page swipe cannot turn refresh back on
     * while the bar is collapsed.
     */
    private boolean refreshAllowed = true;
    private LinearLayout typeLayout;
    private ConstraintLayout locationHintLayout;
    private ImageView closeLocationHint;
    private TextView enableLocationText;
    private TabLayoutAdapter tabAdapter;
    /**
     * Package-type entries copied from the latest category tabs, with the first one marked
     * selected; the type popup is handed this list each time it opens.
     */
    private ArrayList<TabsItem> tabsItems = new ArrayList<>();
    /**
     * Replaced by reference with each category response's list rather than copied.
     */
    private ArrayList<TabItem> tabItems = new ArrayList<>();
    /**
     * Static, so every instance shares it; used as the module adapter's template id and passed
     * into each tab fragment's arguments.
     */
    private static String moduleName = "探店页";
    private RecyclerView productTypesRecycler;
    /**
     * Static and shared by all instances so the static TabLayoutAdapter can read it; starts at 0
     * and is changed only by -221 events in onNotifyEvent.
     */
    private static int packageType = 0;
    private TextView packageNameView;
    private LinearLayout selectTypeLayout;
    private ImageView arrowImage;
    private ProductListModuleAdapter moduleAdapter;
    private RecyclerView menuRecycler;
    private RecyclerView featuredRecycler;
    private FeaturedProductAdapter featuredAdapter;
    private List<Product> products = new ArrayList<>();
    private TextView featuredTitleView;
    private TextView titleView;
    private ProductListWrapperViewModel viewModel;
    private ProductListTopMenuAdapter topMenuAdapter;
    /**
     * Created on the first tap of the type selector and reused after that.
     */
    private ProductListTypePopupDialog typePopupDialog;
    private AppBarLayout appBarLayout;
    /**
     * These two flags let the style methods run only on a change of app bar state; both start
     * false, so the first state report always applies one style, and after that exactly one of
     * them is true.
     */
    private boolean expandedStyleApplied;
    private boolean collapsedStyleApplied;

    /**
     * Payload for -200 events; onNotifyEvent reloads when it finds refresh=product, so
     * pull-to-refresh and the error retry reload by posting this event instead of calling the view
     * model directly.
     */
    HashMap refreshParams = new HashMap<String, Object>(){
        {
            put("refresh", "product");
        }
    };


    public static ProductListWrapperFragment newInstance() {
        return new ProductListWrapperFragment();
    }

    /**
     * Called from onCreateView before any request is made, so the views and adapters that the
     * observers write to already exist when results arrive.
     */
    private void initView(View view){
        typeLayout =  view.findViewById(R.id.li_type);
        SimpleToolbar toolbar = view.findViewById(R.id.toolbar);

        appBarLayout = view.findViewById(R.id.appbar_layout);
        noticeBar = view.findViewById(R.id.rl_notice_bar);
        noticeCloseView = view.findViewById(R.id.iv_notice_close);
        marqueeView = view.findViewById(R.id.marquee_view);
        View view_location = view.findViewById(R.id.view_location);
        closeLocationHint = view.findViewById(R.id.iv_close_location_hint);
        enableLocationText = view.findViewById(R.id.tv_go_to_enable_location);
        locationHintLayout = view.findViewById(R.id.cl_location_hint);
        selectTypeLayout = view.findViewById(R.id.li_select_type);
        packageNameView = view.findViewById(R.id.tv_package_name);
        Spinner spinner = view.findViewById(R.id.spinner_package_type);
        featuredRecycler = view.findViewById(R.id.rv_feature_product);
        arrowImage = view.findViewById(R.id.img_jt);
        featuredTitleView = view.findViewById(R.id.tv_tabs_title);
        menuRecycler = view.findViewById(R.id.recycler_menu);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Posts a reload event that comes back through onNotifyEvent, then ends the refresh
        // animation at once instead of waiting for the data; the location hint is also hidden.
        refreshLayout.setOnRefreshListener((RefreshLayout refreshLayout) -> {
            EventBus.getDefault().post(new NotifyEvent(-200,refreshParams));
            this.refreshLayout.finishRefresh();
            if (locationHintLayout.getVisibility() == View.VISIBLE) {
                locationHintLayout.setVisibility(View.GONE);
            }
        });
        closeLocationHint.setOnClickListener(v->{
            locationHintLayout.setVisibility(View.GONE);
            // Saves today's day string; onResume compares against it to keep the hint hidden for
            // the rest of that day.
            PreferenceUtils.putString2("closeLocationTime",formatToday());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        enableLocationText.setOnClickListener(v->{
            PermissionManager.openAppSettings(Objects.requireNonNull(getActivity()));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        locationHintLayout.setOnClickListener(v -> {
            PermissionManager.openAppSettings(Objects.requireNonNull(getActivity()));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // A TextView marquee scrolls only while the view is selected and single line.
        marqueeView.setSelected(true);
        marqueeView.setSingleLine(true);
        noticeBar.setVisibility(View.GONE);
        noticeCloseView.setOnClickListener(v -> {
            noticeBar.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onVerticalOffset(AppBarLayout appBarLayout, int i) {

            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Only the fully expanded state allows refresh; intermediate states disable it.
                // Only COLLAPSED applies the collapsed style, so EXPANDED and intermediate states
                // both get the expanded style.
                refreshAllowed = state == State.EXPANDED;
                if (state == State.EXPANDED) {
                    //展开状态
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                if (state == State.COLLAPSED) {
                    applyCollapsedStyle();
                } else {
                    applyExpandedStyle();
                }
            }
        });

        // The featured adapter shares the products list, so the category handler changes that list
        // in place and calls notifyDataSetChanged rather than making a new adapter.
        featuredRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        featuredAdapter = new FeaturedProductAdapter(products);
        featuredRecycler.setAdapter(featuredAdapter);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        // 翻页滑动过程中暂停下拉刷新
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging and settling pass false; idle passes true, which turns refresh back on
                // only when refreshAllowed is also true.
                updateRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        errorLayout = view.findViewById(R.id.layout_error);
        // Tapping the error view posts the same reload event as pull-to-refresh.
        errorLayout.setOnClickListener(v -> {
            EventBus.getDefault().post(new NotifyEvent(-200,refreshParams));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        titleView = view.findViewById(R.id.tv_title);
        titleView.setText("味觉岛");
        view.findViewById(R.id.iv_search).setOnClickListener((v)->{
            TrackManager.trackSearchClick("探店页搜索");
            Bundle bundle = new Bundle();
            bundle.putString("page_source", "探店页");
            JumpService.navigate("/search/tabs", bundle);
            Tracker.trackEventValue("c_home_search", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        fixedNoticeView = view.findViewById(R.id.tv_fixed_notice);
        // Fill the notice and title from stored config and location before any network data
        // arrives.
        refreshTopTips();
        refreshCityTitle();


        titleView.setOnClickListener((v)->{
            JumpService.navigate("/main/selectcbd", Bundle.EMPTY);
            Tracker.trackEventValue("c_location", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Gives a 3dp gap between the text and the location icon on the left and the selection
        // arrow on the right.
        titleView.setCompoundDrawablePadding(DipUtil.dipToPx(view.getContext(),3));
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_product_localtion,0,R.drawable.ic_main_nav_city_select,0);
        View leftNav = view.findViewById(R.id.tv_left_nav);
        leftNav.setOnClickListener(v -> {
            ProductListMenuPopupDialog popupDialog = new ProductListMenuPopupDialog();
            popupDialog.show(leftNav);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        typeLayout.setOnClickListener(v->{
            // The popup gets the current tabsItems on every open, so it shows the latest
            // categories. The white background and the 180-degree arrow set here are undone by the
            // -223 event.
            if (typePopupDialog == null) {
                typePopupDialog = new ProductListTypePopupDialog();
            }
            typePopupDialog.setItems(tabsItems);
            typePopupDialog.show(typeLayout);
            // 点击后将背景变白并且图标反向
            selectTypeLayout.setBackgroundResource(R.drawable.product_white_bg_top_radius_12);
            // Sets the pivot to the centre so the arrow flips in place.
            arrowImage.setPivotX(arrowImage.getWidth()/2);
            arrowImage.setPivotY(arrowImage.getHeight()/2);
            arrowImage.setRotation(180f);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Uses the child fragment manager so the tab pages belong to this fragment; the fragment
        // itself is passed as the go-top listener.
        tabAdapter = new TabLayoutAdapter(getChildFragmentManager(),this);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager builds the tabs from the adapter's page titles and rebuilds them when
        // the adapter changes, so the custom tab views have to be attached again after each
        // category load.
        tabLayout.setupWithViewPager( viewPager);
        tabLayout.addOnTabSelectedListener(this);
        productTypesRecycler = view.findViewById(R.id.rv_product_types);
        // The module list cannot scroll on its own and has nested scrolling off, so it lays out
        // every row inside the outer scrolling layout.
        productTypesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        productTypesRecycler.setNestedScrollingEnabled(false);
        moduleAdapter = new ProductListModuleAdapter(getContext(),productTypesRecycler);
        moduleAdapter.setTemplateId(moduleName);
        productTypesRecycler.setAdapter(moduleAdapter);

        // A second page listener: each page selection posts -222 with the current static
        // packageType.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 发送刷新广播
                HashMap<String, Object> params = new HashMap<>();
                params.put("packageType", packageType);
                EventBus.getDefault().post(new NotifyEvent(-222, params));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Day-resolution date string in the default locale and time zone; callers only compare it for
     * equality.
     */
    private String formatToday(){
        long millis = System.currentTimeMillis();
        Date date = new Date(millis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Hides the notice when the tip text is empty or the benefit is flagged to show a popup, and
     * shows the tip otherwise. Any exception along the getter chain is printed, and the view keeps
     * its previous state.
     */
    private void refreshTopTips(){
        try {
            if (TextUtils.isEmpty(AccountUtils.getUserConfig().getFirstOrderBenefit().getTopTips())
            || AccountUtils.getUserConfig().getFirstOrderBenefit().isIsShowPop()){
                fixedNoticeView.setText("");
                fixedNoticeView.setVisibility(View.GONE);
            }else {
                fixedNoticeView.setText(AccountUtils.getUserConfig().getFirstOrderBenefit().getTopTips());
                fixedNoticeView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @SuppressLint("TimberArgCount")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it outlives view recreation and holds the
        // tab list that onTabSelected reads.
        viewModel = new ViewModelProvider(this).get(ProductListWrapperViewModel.class);
        // On SUCCESS the data is parsed as JSON and its "list" array goes to the module adapter
        // only when it is non-empty, so an empty or missing list keeps the current modules. On
        // ERROR the message is shown as a toast; other statuses are ignored. Results that arrive
        // while detached are dropped.
        viewModel.getStringResult().observe(this,(resource)->{
            if (resource==null||getActivity()==null){
                return;
            }
            switch (resource.status){
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    break;
                case SUCCESS:
                    try {
                        JSONObject stringData = new JSONObject(resource.data);
                        JSONArray list = stringData.optJSONArray("list");
                        if (list!=null&&list.length()>0){
                            moduleAdapter.loadModules(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
        viewModel.getCategoryResult().observe(this, resource -> {
            if(resource==null||getActivity()==null){
                return;
            }
            switch (resource.status) {
                case LOADING: {
                    // A new load hides any error view left from an earlier failure.
                    errorLayout.setVisibility(View.GONE);
                    break;
                }
                case SUCCESS:{
                    ProductCategory category = resource.data;
                    if (category != null) {
                        try {
                            //处理精品商品
                            if (category.getProducts()!=null&&!category.getProducts().isEmpty()){
                                featuredTitleView.setVisibility(View.VISIBLE);
                                featuredRecycler.setVisibility(View.VISIBLE);
                                products.clear();
                                products.addAll(category.getProducts());
                                featuredAdapter.notifyDataSetChanged();
                            }else {
                                featuredTitleView.setVisibility(View.GONE);
                                featuredRecycler.setVisibility(View.GONE);
                            }
                            //处理导航栏菜单
                            ArrayList<GroupTabItem> topMenus = category.getColumn() != null ? category.getColumn() : new ArrayList<>();
                            topMenuAdapter = new ProductListTopMenuAdapter(topMenus);
                            topMenuAdapter.setOnItemClickListener((adapter, view, position) -> {
                                // Stores the last item's time when it is non-zero, hides that
                                // item's badge, then builds a scheme from the item path.
                                // user_identity is added unless it is -1, and is_need_login is
                                // added only when it is true; for example identify 2 with login
                                // needed adds both params.
                                if(topMenus.get(position).getLatest_time()!=0&&position==topMenus.size()-1){
                                    PreferenceUtils.putLong2("boostLastItemTime", topMenus.get(position).getLatest_time());
                                }
                                adapter.getViewByPosition(position,R.id.img_new).setVisibility(View.GONE);
                                URLBuilder urlBuilder = new URLBuilder();
                                urlBuilder.appendPath(topMenus.get(position).getPath());
                                if(topMenus.get(position).getUserIdentify()!=-1){
                                    urlBuilder.appendParam("user_identity",String.valueOf(topMenus.get(position).getUserIdentify()));
                                }
                                if(topMenus.get(position).isNeedLogin()){
                                    urlBuilder.appendParam("is_need_login",String.valueOf(topMenus.get(position).isNeedLogin()));
                                }
                                JumpService.openScheme(urlBuilder.toString());
                                TrackManager.trackCategoryClick(position,"探店页",topMenus.get(position).getPath(), topMenus.get(position).getName());
                            });
                            // Five or fewer entries fit on one row with one column per entry, and
                            // Math.max stops an empty list from giving a span count of 0. More
                            // entries wrap at five: 3 entries give 3 columns, 7 give a row of 5
                            // and a row of 2.
                            if(topMenus.size()<=5){
                                menuRecycler.setLayoutManager(new GridLayoutManager(getActivity(),Math.max(1, topMenus.size())));
                            }else {
                                menuRecycler.setLayoutManager(new GridLayoutManager(getActivity(),5, LinearLayoutManager.VERTICAL,false));
                            }

                            menuRecycler.setAdapter(topMenuAdapter);


                            ArrayList<TabsItem> tabsItemsOrigin = category.getTabs();
                            // The first tab becomes the default package type: the -221 post
                            // reaches onNotifyEvent, which sets packageType and posts -222.
                            // tabsItems is replaced and its first entry marked selected. A null or
                            // empty tab list leaves the previous entries and label in place.
                            if(tabsItemsOrigin!=null&&!tabsItemsOrigin.isEmpty()){
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("typeName", tabsItemsOrigin.get(0).getName());
                                params.put("type", String.valueOf(tabsItemsOrigin.get(0).getListType()));
                                EventBus.getDefault().post(new NotifyEvent(-221,params));
                                packageNameView.setText(tabsItemsOrigin.get(0).getName());
                                tabsItems.clear();
                                for (int index=0;index<tabsItemsOrigin.size();index++){
                                    if(index==0){
                                        tabsItemsOrigin.get(index).setSelected(true);
                                    }
                                    tabsItems.add(tabsItemsOrigin.get(index));
                                }
                            }

                            tabItems = category.getCategory();
                            if(tabItems!=null){
                                //tab数据处理
                                viewModel.setTabs(tabItems);
                                viewModel.setBanner(category.getAd());
                                // setItems moves the adapter's id offset so the pager makes new
                                // fragments instead of reusing cached ones, and setting the
                                // adapter again makes the pager rebuild its pages.
                                tabAdapter.setItems(tabItems);
                                viewPager.setAdapter(tabAdapter);
                                tabAdapter.notifyDataSetChanged();
                                int tabSize = tabItems.size();
                                // Each tab gets an inflated text view with the selector
                                // background. The indicator and background colours are set on
                                // every pass with the same values.
                                for(int index=0;index<tabSize;index++){
                                    View tabView = LayoutInflater.from(getContext()).inflate(R.layout.product_custom_tab,null);
                                    TextView itemTabText = tabView.findViewById(R.id.tabContent);
                                    itemTabText.setBackground(getResources().getDrawable(R.drawable.product_selector_tabs_text_bg));
                                    itemTabText.setText(tabItems.get(index).getName());
                                    TabLayout.Tab itemTab = tabLayout.getTabAt(index);
                                    if(itemTab!=null){
                                        itemTab.setCustomView(itemTabText);
                                    }
                                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.common_main_bg));
                                    tabLayout.setBackgroundColor(getResources().getColor(R.color.common_main_bg));
                                }
                                // When data arrives while the bar is collapsed, the new tabs are
                                // given the collapsed look here, because the flag stops
                                // applyCollapsedStyle from running again until the state changes.
                                if(collapsedStyleApplied){
                                    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
                                    tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                    for (int i=0;i<tabLayout.getTabCount();i++){
                                        View customChild = tabLayout.getTabAt(i).getCustomView();
                                        if (customChild instanceof TextView) {
                                            customChild.setBackground(null);
                                        }
                                    }
                                }
                                // Leaves the switch once tabs are applied, so the error-view hide
                                // below runs only when category or its category list is null or an
                                // exception was caught.
                                break;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    errorLayout.setVisibility(View.GONE);
                    break;
                }
                case ERROR:
                    //产看是否为网络问题
                    errorLayout.setBtnClickListener(new CommonErrorLayout.BtnClickListener() {
                        @Override
                        public void onRefresh() {
                            EventBus.getDefault().post(new NotifyEvent(-200,refreshParams));
                        }

                        @Override
                        public void onSetting() {
                            PermissionUtil.openAppSettings(getActivity());
                        }
                    });
                    // Error code mapping: -101 gives 1000, 401 to 499 give 1001, and anything
                    // else, including 400 and 500, gives 1002.
                    if (resource.code==-101){
                        errorLayout.setErrorCode(1000);
                    }else if (resource.code>400&&resource.code<500){
                        errorLayout.setErrorCode(1001);
                    }else {
                        errorLayout.setErrorCode(1002);
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
            }
        });
        // After recreation, the FragmentManager restores the old child fragments. They are removed
        // synchronously here, before any view exists, so the pager builds fresh pages from new
        // data.
        if(savedInstanceState!=null){
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (int index=0;index< fragments.size();index++){
                transaction.remove(fragments.get(index));
            }
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_product_list,container,false);
        // The check matters because onCreateView runs again after onDestroyView, which
        // unregisters, while the fragment object lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        // Both requests run on every view creation; their results reach the observers registered
        // in onCreate.
        viewModel.requestStringData();
        viewModel.loadCategories();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered guard makes this do nothing when onDestroyView has already
        // unregistered.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        int eventType = event.getEventType();
        // 按所选区域更新标题并重新加载
        if(eventType==-203){
            // -203 shows the selected area name, or falls back to refreshCityTitle. It moves to
            // the first page, restores the tab style and reloads categories only, not the string
            // data. Exceptions are printed.
            try {
                City city = LocateUtils.getSelectedArea();
                if (city != null && !TextUtils.isEmpty(city.getName())) {
                    titleView.setText(city.getName());
                } else {
                    refreshCityTitle();
                }
                viewPager.setCurrentItem(0);
                scrollToTop();
                viewModel.loadCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // -2021 refreshes the notice and then falls through to the reload check below, which acts
        // only when its payload has refresh=product.
        if(eventType==-2021){
                refreshTopTips();
        }else if(eventType==-219){
            locationHintLayout.setVisibility(View.VISIBLE);
            return;
        }else if(eventType==-220){
            locationHintLayout.setVisibility(View.GONE);
            return;
        }else if(eventType==-221){
            // The type extra arrives as a string and is parsed into the static packageType. The
            // label is updated and the value is sent on as -222.
            String typeName = event.getExtraString("typeName",null);
            packageType = Integer.parseInt(event.getExtraString("type",null));
            packageNameView.setText(typeName);
            HashMap<String, Object> params = new HashMap<>();
            params.put("packageType", packageType);
            EventBus.getDefault().post(new NotifyEvent(-222, params));
            return;
        }else if(eventType==-223){
            // Undoes the white background and arrow flip set when the type selector was tapped.
            selectTypeLayout.setBackgroundResource(R.drawable.product_white_bg_radius_12);
            arrowImage.setPivotX(arrowImage.getWidth()>>1);
            arrowImage.setPivotY(arrowImage.getHeight()>>1);
            arrowImage.setRotation(0);
            return;
        }else if(eventType!=-200&&eventType!=-201){
            return;
        }
        String refresh = event.getExtraString("refresh",null);
        // -201 always scrolls to top and reloads both requests; -200 does so only with
        // refresh=product, which is what refreshParams carries.
        if ((refresh!=null&&refresh.equals("product"))||event.getEventType() == -201) {
            scrollToTop();
            viewModel.requestStringData();
            viewModel.loadCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and up, a missing fine or coarse location permission shows the hint unless it
        // was closed today. An empty saved date or a different day shows it; today's date leaves
        // it as it is. With both permissions granted it is hidden. Below API 23 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Boolean checkResult1 = ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            Boolean checkResult2 = ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!checkResult1 || !checkResult2) {
                String closeTime = PreferenceUtils.getString("closeLocationTime","");
                if(!closeTime.equals("")&&!closeTime.equals(formatToday())){
                    locationHintLayout.setVisibility(View.VISIBLE);
                }else if (closeTime.equals("")){
                    locationHintLayout.setVisibility(View.VISIBLE);
                }
            } else {
                locationHintLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        // -222 is posted on every selection before the tab is looked up. Tracking is done only
        // when the view model's list has an item at the tab position.
        HashMap<String, Object> params = new HashMap<>();
        params.put("packageType", packageType);
        EventBus.getDefault().post(new NotifyEvent(-222, params));
        ArrayList<TabItem> tabItemlist = viewModel.getTabs();
        if(tabItemlist==null||tabItemlist.size()<=tab.getPosition()){
            SensorsDataAutoTrackHelper.trackTabLayoutSelected(this,tab);
            return;
        }
        TabItem item = tabItemlist.get(tab.getPosition());
        if(item!=null){
            TrackManager.trackClassificationBar(item.getName(),tab.getPosition(),"探店");
            Tracker.trackEventParam("c_goodlist_tag", "tagId", String.valueOf(item.getId()));
            item.getId();
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this,tab);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * A page scroll turns refresh off, and the idle state turns it back on unless the app bar
     * listener or switchSwipeRefreshLayout has turned it off.
     */
    private void updateRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled && refreshAllowed);
        }
    }


    /**
     * viewPager 适配器
     */
    static class TabLayoutAdapter extends FragmentPagerAdapter {
        private ArrayList<TabItem> items = new ArrayList<>();
        /**
         * Grows by the old item count on each setItems. For example, the first 4 tabs get ids 0 to
         * 3; after a reload the new tabs start at 4, so FragmentPagerAdapter looks up different
         * tags and creates new fragments.
         */
        private long idOffset;
        /**
         * Held weakly; getItem skips setting the listener once it has been collected.
         */
        WeakReference<OnRecycleViewGoTopListener> listenerRef;

        TabLayoutAdapter(FragmentManager fm,OnRecycleViewGoTopListener listener) {
            super(fm);
            listenerRef = new WeakReference<>(listener);
        }

        void setItems(ArrayList<TabItem> list) {
            idOffset += items.size();
            items.clear();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            TabItem tabItem = items.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key.extra", tabItem);
            bundle.putBoolean("key.can_refresh", false);
            bundle.putInt("key.package.type", packageType);
            bundle.putString("module_name_class1",moduleName);
            bundle.putString("module_name","探店页活动列表");
            ProductListFragment fragment = new ProductListFragment();
            if (listenerRef.get()!=null){
                fragment.setGoTopListener(listenerRef.get());
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            return idOffset + position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = items.get(position).getName();
            // A null tab name becomes an empty title.
            return title == null ? "" : title;
        }
    }


    /**
     * Shows the address from getLocatedCity when its name equals the name from getSelectedCity;
     * otherwise, or when either is null, it shows a fixed fallback text.
     */
    private void refreshCityTitle() {
        City locatedCity = LocateUtils.getSelectedCity();
        City cbdCity = LocateUtils.getLocatedCity();
        if (cbdCity!=null&&locatedCity!=null&&cbdCity.getName()!=null&&cbdCity.getName().equals(locatedCity.getName())) {
            titleView.setText(cbdCity.getAddress());
        } else {
            titleView.setText("附近美食");
        }
    }

    /**
     * Restores the expanded tab colours and the selector background on each custom tab view. The
     * style flags and scroll positions are left unchanged, and exceptions are printed.
     */
    @Override
    public void scrollToTop() {

        try {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.common_main_bg));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.common_main_bg));
            for (int index=0;index<tabLayout.getTabCount();index++){
                View customChild = tabLayout.getTabAt(index).getCustomView();
                if (customChild instanceof TextView&&getActivity()!=null) {
                    customChild.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.product_selector_tabs_text_bg));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Runs only when not already in the expanded style and once tabLayout exists. The type bar
     * turns transparent and the tabs get the main background and selector backgrounds.
     */
    public void applyExpandedStyle(){
        if(tabLayout==null){
            return;
        }
        if(!expandedStyleApplied){
            expandedStyleApplied=true;
            collapsedStyleApplied=false;
            typeLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull((getActivity())),R.color.transparent));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.common_main_bg));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.common_main_bg));
            for (int i=0;i<tabLayout.getTabCount();i++){
                View customChild = tabLayout.getTabAt(i).getCustomView();
                if (customChild instanceof TextView) {
                    customChild.setBackground(getResources().getDrawable(R.drawable.product_selector_tabs_text_bg));
                }
            }
        }
    }


    /**
     * Runs only on a change into the collapsed state. The type bar turns white, the indicator
     * takes the primary colour, and tab backgrounds are removed.
     */
    public void applyCollapsedStyle(){
        if(tabLayout==null){
            return;
        }
        if(!collapsedStyleApplied){
            collapsedStyleApplied=true;
            expandedStyleApplied = false;
            typeLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull((getActivity())),R.color.white));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
            for (int i=0;i<tabLayout.getTabCount();i++){
                View customChild = tabLayout.getTabAt(i).getCustomView();

                if (customChild instanceof TextView) {
                    customChild.setBackground(null);
                }
            }
        }
    }

    @Override
    public void switchSwipeRefreshLayout(boolean enable) {
        refreshAllowed = enable;
        if (refreshLayout!=null){
            refreshLayout.setEnabled(enable);
        }
    }
}
