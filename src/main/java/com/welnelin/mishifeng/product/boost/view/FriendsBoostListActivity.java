/*
 * Shows the invite-friends boost page: a rotating reward ticker, the user's in-progress boosts, a
 * grid of more boost activities and a paged list shown in the ended-boost section. Three
 * view-model results observed in onCreate render all of these. The automatic refresh in initView,
 * or a pull, hands new parameter maps to the view model through loadBoostData. Scrolling to the
 * bottom asks for the next page while hasMorePages holds. The observers clear and refill the
 * activity's own lists in place, because the adapters were built on those lists. A sticky
 * NotifyEvent can re-request the init data, and the ticker is stopped and restarted with the
 * activity lifecycle.
 */
package com.welnelin.mishifeng.product.boost.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.AdvertSwitcher;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.boost.adapter.FriendsBoostingAdapter;
import com.welnelin.mishifeng.product.boost.adapter.FriendsEndBoostAdapter;
import com.welnelin.mishifeng.product.boost.adapter.FriendsMoreBoostAdapter;
import com.welnelin.mishifeng.product.boost.adapter.RewardPersonAdapter;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostListInitData;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.welnelin.mishifeng.product.boost.viewmodel.FriendsBoostListViewModel;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.lihang.ShadowLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/product/friends-boost-list/")
public class FriendsBoostListActivity extends MSFBaseActivity {

    private SuperTextView bgTextView;
    private AdvertSwitcher rewardSwitcher;
    /**
     * Share data of the in-progress boost whose continue button was tapped last; it is read from
     * the item just before being passed to ShareUtils.
     */
    private ShareBean shareBean;
    private SimpleToolbar toolbar;
    private FriendsBoostListViewModel viewModel;
    /**
     * Reward ticker strings. The same list instance backs RewardPersonAdapter and is handed to
     * each detail page as awardData. onResume restarts the ticker only when this list is
     * non-empty.
     */
    private ArrayList<String> rewardTips = new ArrayList<>();
    private List<FriendsBoostModel> boostingList = new ArrayList<>();
    private List<FriendsBoostModel> moreBoostList = new ArrayList<>();
    private List<FriendsBoostModel> endBoostList = new ArrayList<>();
    /**
     * Cleared once a list page reports currentPage equal to or beyond totalPage; the scroll
     * listener checks it before asking for another page.
     */
    private boolean hasMorePages = true;
    /**
     * Set by the refresh listener and consumed by the next successful non-empty reward result,
     * which then calls reset() on the switcher instead of start().
     */
    private boolean refreshRequested = false;

    private RecyclerView ingRecycler;
    private RecyclerView moreRecycler;
    private RecyclerView endRecycler;
    private NestedScrollView scrollView;
    private ImageView goTopImage;
    private SuperTextView preActivityButton;
    private SuperTextView rewardBgView;
    private ShadowLayout ingShadowLayout;
    private Group endGroup;
    private ImageView moreImage;
    private SimpleImageView topBgImage;
    private TextView endText;
    private SmartRefreshLayout refreshLayout;
    private FriendsBoostingAdapter boostingAdapter;
    private FriendsMoreBoostAdapter moreBoostAdapter;
    private FriendsEndBoostAdapter endBoostAdapter;
    private RewardPersonAdapter rewardPersonAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Sets fresh parameter maps on the view model for all three requests. Reward and init take
     * empty maps, while the list always restarts at page 1 with ten items per page. The list
     * observer treats page 1 as a replacement of the list rather than an append.
     */
    private void loadBoostData() {
        viewModel.setRewardParams(new HashMap<>());
        viewModel.setInitParams(new HashMap<>());
        HashMap<String, Object> listParams = new HashMap<>();
        listParams.put("list_type", 1);
        listParams.put("page_num", 1);
        listParams.put("page_limit", 10);
        listParams.put("need_pagination", 1);
        viewModel.setListParams(listParams);
    }

    /**
     * Page advancing is kept inside the view model; the list observer reads getCurrentPage to
     * decide between replacing and appending.
     */
    private void loadMoreData() {
        viewModel.loadNextPage();
    }

    private void initView() {
        // The dialog is shown before any request starts and is dismissed only by the init
        // observer, on success or error; reward and list results leave it open.
        loadingDialog = LoadingDialog.create(this);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        toolbar = findViewById(R.id.toolbar);
        ingRecycler = findViewById(R.id.recycle_ing);
        moreRecycler = findViewById(R.id.recycler_more);
        endRecycler = findViewById(R.id.recycler_end);
        scrollView = findViewById(R.id.scroll_view);
        goTopImage = findViewById(R.id.img_go_top);
        preActivityButton = findViewById(R.id.stv_pre_ac);
        rewardSwitcher = findViewById(R.id.as_reward_view);
        rewardBgView = findViewById(R.id.stv_reward_bg);
        ingShadowLayout = findViewById(R.id.sl_ing);
        endGroup = findViewById(R.id.group_end);
        moreImage = findViewById(R.id.img_more);
        topBgImage = findViewById(R.id.top_bg);
        bgTextView = findViewById(R.id.stv_bg);
        endText = findViewById(R.id.tv_end);
        refreshLayout = findViewById(R.id.refresh_layout);

        toolbar.setInnerText("邀好友助力");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        // The more-boost adapter is built once here on moreBoostList, while the in-progress
        // adapter is created anew in bindInitData each time init data arrives.
        moreBoostAdapter = new FriendsMoreBoostAdapter(moreBoostList);
        // Registers the continue-boost view so taps on it reach the child click listener below
        // rather than the item click listener.
        moreBoostAdapter.addChildClickViewIds(R.id.sl_continue_boost);
        endBoostAdapter = new FriendsEndBoostAdapter(endBoostList);
        ingRecycler.setLayoutManager(new LinearLayoutManager(this));
        moreRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        moreRecycler.setAdapter(moreBoostAdapter);
        endRecycler.setLayoutManager(new LinearLayoutManager(this));
        endRecycler.setAdapter(endBoostAdapter);

        // On every scroll change, the go-top button is toggled and, at the very bottom, paging is
        // triggered.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Example: if dp2px(300) gives 900, scrollY 901 shows the button and scrollY 900 hides
            // it.
            if (scrollY > PhoneUtils.dp2px(this, 300.0F)) {
                goTopImage.setVisibility(View.VISIBLE);
            } else {
                goTopImage.setVisibility(View.GONE);
            }
            // Reached the bottom of the scroll content: load the next page
            if (scrollY == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {
                // Without this guard, every scroll that lands on the bottom after the last page
                // would request yet another page.
                if (hasMorePages) {
                    loadMoreData();
                }
            }
        });
        goTopImage.setOnClickListener(v -> {
            scrollView.smoothScrollTo(0, 0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Both a tap on the card and a tap on its continue-boost view open the detail page with
        // act_id only, whereas in-progress cards also pass group_id.
        moreBoostAdapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("awardData", rewardTips);
            bundle.putString("act_id", String.valueOf(moreBoostList.get(position).getActId()));
            bundle.putString("pageSource", "助力列表页");
            JumpService.navigate("/product/friends-boost-detail/", bundle);
        });
        moreBoostAdapter.setOnItemChildClickListener((adapter, view, position) -> {
           Bundle bundle = new Bundle();
           bundle.putStringArrayList("awardData", rewardTips);
           bundle.putString("act_id", String.valueOf(moreBoostList.get(position).getActId()));
           bundle.putString("pageSource", "助力列表页");
           JumpService.navigate("/product/friends-boost-detail/", bundle);
        });
        preActivityButton.setOnClickListener(v -> {
            JumpService.navigate("/product/pre-friends-boost-list/", Bundle.EMPTY);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The spinner is closed at once rather than when data arrives; the loading dialog and the
        // list's loading text show progress. autoRefresh at the end of initView runs this same
        // listener, so the first load also sets refreshRequested.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshRequested = true;
            refreshLayout.finishRefresh();
            loadBoostData();
        });
        refreshLayout.autoRefresh();
    }

    /**
     * With sticky delivery, an event posted before this activity registered is still received on
     * register. Removing it after handling keeps it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void needRefresh(NotifyEvent event) {
        // Only event type -260 is acted on; it re-requests the init data alone, leaving reward and
        // list data as they are.
        if (event.getEventType() == -260) {
            viewModel.setInitParams(new HashMap<>());
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity_friends_boost_list);
        // The observers below are attached before initView. LiveData delivers only while the
        // activity is at least started, so loadingDialog and the views are bound before any result
        // arrives.
        viewModel = new ViewModelProvider(this).get(FriendsBoostListViewModel.class);
        EventBus.getDefault().register(this);
        viewModel.getRewardResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (resource.data != null) {
                        // An empty tip list hides both the ticker and its background; a null
                        // resource.data changes nothing.
                        if (!resource.data.getTips().isEmpty()) {
                            rewardBgView.setVisibility(View.VISIBLE);
                            rewardSwitcher.setVisibility(View.VISIBLE);
                            rewardTips.clear();
                            rewardTips.addAll(resource.data.getTips());
                            // A new adapter is set on each result, though it wraps the same
                            // rewardTips list.
                            rewardPersonAdapter = new RewardPersonAdapter(this, rewardTips);
                            rewardSwitcher.setAdapter(rewardPersonAdapter);
                            // After a refresh the switcher is reset rather than started; any other
                            // non-empty reward result starts it.
                            if (refreshRequested) {
                                rewardSwitcher.reset();
                                refreshRequested = false;
                            } else {
                                rewardSwitcher.start();
                            }
                        } else {
                            rewardBgView.setVisibility(View.GONE);
                            rewardSwitcher.setVisibility(View.GONE);
                        }
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        });
        // Init results drive the in-progress and more-boost sections plus the page background; the
        // loading dialog closes on both success and error.
        viewModel.getInitResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (resource.data != null) {
                        bindInitData(resource.data);
                    }
                    break;
                case ERROR:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        });
        // List results fill the ended-boost section. LOADING shows the loading text, and ERROR has
        // no case here, so the last text stays visible.
        viewModel.getListResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    endText.setVisibility(View.VISIBLE);
                    endText.setText("加载中...");
                    break;
                case SUCCESS:
                    if (resource.data != null) {
                        // The page number comes from the view model, not the response, so it has
                        // to match the request this result answers.
                        int currentPage = viewModel.getCurrentPage();
                        viewModel.setTotalPages(resource.data.getTotalPage());
                        // Example: currentPage 2 with totalPage 3 keeps paging on; currentPage 3
                        // with totalPage 3 turns it off and shows the end text.
                        hasMorePages = currentPage < resource.data.getTotalPage();
                        // Page 1 replaces the whole list, or hides the section if it is empty;
                        // later pages only append.
                        if (currentPage == 1) {
                            if (resource.data.getList().isEmpty()) {
                                endGroup.setVisibility(View.GONE);
                            } else {
                                endGroup.setVisibility(View.VISIBLE);
                                endBoostList.clear();
                                endBoostList.addAll(resource.data.getList());
                                endBoostAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (!resource.data.getList().isEmpty()) {
                                endBoostList.addAll(resource.data.getList());
                                // Example: with 10 items shown and 10 new ones added, the size is
                                // 20, so the insert starts at position 10 with a count of 10.
                                // Empty pages are skipped, so no zero-length insert is notified.
                                endBoostAdapter.notifyItemRangeInserted(endBoostList.size() - resource.data.getList().size(), resource.data.getList().size());
                            }
                        }
                        if (!hasMorePages) {
                            endText.setVisibility(View.VISIBLE);
                            endText.setText("已经到底啦~");
                        } else {
                            endText.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        });
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The ticker is stopped here as well as in onPause.
        rewardSwitcher.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardSwitcher.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the ticker stopped in onPause, but only once reward tips have arrived.
        if (rewardSwitcher != null) {
            if (!rewardTips.isEmpty()) {
                rewardSwitcher.start();
            }
        }
    }

    /**
     * Applies the init response section by section. A null field is skipped and keeps whatever was
     * shown before, while an empty list hides that section.
     */
    private void bindInitData(FriendsBoostListInitData data) {
        if (data.getSupportingList() != null) {
            boostingList.clear();
            boostingList.addAll(data.getSupportingList());
            // The adapter and its listeners are rebuilt on every init result; the listeners read
            // boostingList at click time, so they see the current items.
            boostingAdapter = new FriendsBoostingAdapter(boostingList);
            boostingAdapter.addChildClickViewIds(R.id.sl_continue_boost);
            ingRecycler.setAdapter(boostingAdapter);
            // In-progress cards pass group_id along with act_id to the detail page.
            boostingAdapter.setOnItemClickListener((adapter, view, position) -> {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("awardData", rewardTips);
                bundle.putString("act_id", String.valueOf(boostingList.get(position).getActId()));
                bundle.putString("group_id", String.valueOf(boostingList.get(position).getGroupId()));
                bundle.putString("pageSource", "助力列表页");
                JumpService.navigate("/product/friends-boost-detail/", bundle);
            });
            boostingAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // getGroupEndTime is in seconds and is scaled to milliseconds before comparing
                // with the clock; e.g. 1,700,000,000 becomes 1,700,000,000,000. Once that moment
                // has passed, a toast is shown instead of sharing.
                if (boostingList.get(position).getGroupEndTime() * 1000L <= System.currentTimeMillis()) {
                    ToastUtils.showToast("本次助力活动已结束，稍后结果就会公布哦～");
                } else {
                    shareBean = boostingList.get(position).getShare();
                    // The bean's wake-up target is set to weixin before sharing.
                    shareBean.setWakeup("weixin");
                    ShareUtils.share(this, shareBean);
                }
                // The tap is tracked whether the share ran or the ended toast was shown.
                TrackManager.trackContinueAssistedActivityClick(String.valueOf(boostingList.get(position).getActId()), boostingList.get(position).getActName(), String.valueOf(boostingList.get(position).getActType()), "好友助力列表页", position);
            });

            // The more arrow follows the in-progress section here, but the model-list block below
            // sets it again and wins when both lists are present.
            if (data.getSupportingList().isEmpty()) {
                ingShadowLayout.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            } else {
                moreImage.setVisibility(View.VISIBLE);
                ingShadowLayout.setVisibility(View.VISIBLE);
            }

        }
        if (data.getModelList() != null) {
            moreBoostList.clear();
            moreBoostList.addAll(data.getModelList());
            moreBoostAdapter.notifyDataSetChanged();
            // Example: with in-progress items but an empty model list, moreImage ends up hidden.
            if (data.getModelList().isEmpty()) {
                moreRecycler.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            } else {
                moreRecycler.setVisibility(View.VISIBLE);
                moreImage.setVisibility(View.VISIBLE);
            }
        }
        // Without ads, the default background drawable is loaded at full screen width and 310dp
        // tall.
        if (data.getBgAd() != null) {

            if (data.getBgAd().getAds() == null || data.getBgAd().getAds().isEmpty()) {
                topBgImage.loadImageWithPlaceholder("", PhoneUtils.getScreenWidth(this), PhoneUtils.dp2px(this, 310.0F), R.drawable.product_friends_boost_top_bg);
            } else {
                // The first ad's image is scaled to screen width keeping its aspect ratio. For
                // example, width 750 and height 500 on a 1080-pixel screen give rate 1.44 and
                // height 720. Only the first ad is used.
                float rate = (float) PhoneUtils.getScreenWidth(this) / (float)data.getBgAd().getAds().get(0).getWidth();
                float height = data.getBgAd().getAds().get(0).getHeight() * rate;
                topBgImage.loadImageWithPlaceholder(data.getBgAd().getAds().get(0).getPic(), PhoneUtils.getScreenWidth(this), (int)height, R.drawable.product_friends_boost_top_bg);
            }
        }
        // The same color is set as both shader ends, giving a flat fill. The string must be in a
        // form Color.parseColor accepts, such as #RRGGBB, or it throws.
        if (data.getBgColor() != null && !data.getBgColor().isEmpty()) {
            bgTextView.setShaderStartColor(Color.parseColor(data.getBgColor()));
            bgTextView.setShaderEndColor(Color.parseColor(data.getBgColor()));
        }
    }
}
