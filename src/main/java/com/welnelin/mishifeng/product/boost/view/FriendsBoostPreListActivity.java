/*
 * Shows a paged list of previous boost activities over a background configured by the response.
 * initView wires the views and asks the view model for a refresh. A single result observer both
 * styles the page and fills boostList, which the adapter was built on. Page 1 replaces the list,
 * later pages append, and reaching the bottom requests the next page until the current page
 * reaches the total. Pull-to-refresh goes back through the view model's refresh.
 */
package com.welnelin.mishifeng.product.boost.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.boost.adapter.PreFriendsBoostListAdapter;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.welnelin.mishifeng.product.boost.viewmodel.FriendsBoostPreListViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/product/pre-friends-boost-list/")
public class FriendsBoostPreListActivity extends AppCompatActivity {

    private SimpleToolbar toolbar;
    private RecyclerView recyclerView;
    private PreFriendsBoostListAdapter adapter;
    private SimpleImageView topBgImage;
    private SuperTextView bgTextView;
    private NestedScrollView scrollView;
    private TextView endText;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;
    private FriendsBoostPreListViewModel viewModel;
    private List<FriendsBoostModel> boostList = new ArrayList<>();
    /**
     * Updated from each successful result; the bottom-of-scroll listener asks for another page
     * only while it is true.
     */
    private boolean hasMorePages = true;

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_pre_boost);
        topBgImage = findViewById(R.id.top_bg);
        bgTextView = findViewById(R.id.stv_bg);
        scrollView = findViewById(R.id.scroll_view);
        endText = findViewById(R.id.tv_end);
        emptyText = findViewById(R.id.tv_empty);
        refreshLayout = findViewById(R.id.refresh_layout);

        toolbar.setInnerText("往期助力");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PreFriendsBoostListAdapter(boostList);
        recyclerView.setAdapter(adapter);
        // Opens the detail page with act_id and group_id. With FLAG_ACTIVITY_SINGLE_TOP, a detail
        // activity already on top gets the new intent instead of a second one being launched.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = new Bundle();
            bundle.putString("act_id", String.valueOf(boostList.get(position).getActId()));
            bundle.putString("group_id", String.valueOf(boostList.get(position).getGroupId()));
            bundle.putString("pageSource", "往期助力列表页");
            JumpService.navigateWithFlags("/product/friends-boost-detail/", bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        });
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Reached the bottom of the scroll content: load the next page
            if (scrollY == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {
                if (hasMorePages) {
                    viewModel.loadNextPage();
                }
            }
        });
        // The spinner is closed right after the request is made; progress is shown by the end text
        // instead.
        refreshLayout.setOnRefreshListener(() -> {
            viewModel.refresh();
            refreshLayout.setRefreshing(false);
        });
        // The first load is requested before the observer in onCreate is attached; LiveData keeps
        // its latest value and delivers it once the observer is added and the activity is started.
        viewModel.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity_friends_boost_pre_list);
        viewModel = new ViewModelProvider(this).get(FriendsBoostPreListViewModel.class);
        initView();
        // Observed after initView, so endText, emptyText and the other views are already bound.
        viewModel.getPreListResult().observe(this, resource -> {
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
                        int currentPage = viewModel.getCurrentPage();
                        // Example: currentPage 1 with totalPage 1 shows the end text at once;
                        // currentPage 1 with totalPage 4 hides it and allows paging.
                        hasMorePages = currentPage < resource.data.getTotalPage();
                        viewModel.setTotalPages(resource.data.getTotalPage());
                        if (!hasMorePages) {
                            endText.setVisibility(View.VISIBLE);
                            endText.setText("已经到底啦~");
                        } else {
                            endText.setVisibility(View.GONE);
                        }
                        // The background is re-applied on every page. With no ads, the default
                        // drawable is loaded at screen width and 310dp tall. Otherwise the first
                        // ad is scaled to screen width, e.g. 750x400 on a 1080-pixel screen gives
                        // height 576.
                        if (resource.data.getBgAd() != null) {
                            if (resource.data.getBgAd().getAds() != null && !resource.data.getBgAd().getAds().isEmpty()) {
                                float rate = (float) PhoneUtils.getScreenWidth(this) / (float)resource.data.getBgAd().getAds().get(0).getWidth();
                                float height = resource.data.getBgAd().getAds().get(0).getHeight() * rate;
                                topBgImage.loadImageWithPlaceholder(resource.data.getBgAd().getAds().get(0).getPic(), PhoneUtils.getScreenWidth(this), (int)height, R.drawable.product_friends_boost_top_bg);
                            } else {
                                topBgImage.loadImageWithPlaceholder("", PhoneUtils.getScreenWidth(this), PhoneUtils.dp2px(this, 310.0F), R.drawable.product_friends_boost_top_bg);
                            }
                        }
                        // One color for both shader ends gives a flat fill; it must parse with
                        // Color.parseColor.
                        if (resource.data.getBgColor() != null && !resource.data.getBgColor().isEmpty()) {
                            bgTextView.setShaderStartColor(Color.parseColor(resource.data.getBgColor()));
                            bgTextView.setShaderEndColor(Color.parseColor(resource.data.getBgColor()));
                        }
                        // An empty first page shows the empty text and hides the end text, leaving
                        // boostList unchanged.
                        if (currentPage == 1) {
                            if (resource.data.getList().isEmpty()) {
                                emptyText.setVisibility(View.VISIBLE);
                                endText.setVisibility(View.GONE);
                            } else {
                                boostList.clear();
                                boostList.addAll(resource.data.getList());
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Later pages append without an emptiness check; e.g. 10 items plus 10
                            // new ones notify an insert at position 10 with count 10.
                            boostList.addAll(resource.data.getList());
                            adapter.notifyItemRangeInserted(boostList.size() - resource.data.getList().size(), resource.data.getList().size());
                        }
                    }
                    break;
                // Errors only show a toast; the end text keeps whatever it last showed.
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        });
    }
}
