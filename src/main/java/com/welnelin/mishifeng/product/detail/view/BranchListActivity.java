/*
 * Shows a paged list of branches for the merchant id and activity id taken from the launching
 * intent. It loads the first page on create and loads more pages as the user scrolls down. The
 * scroll listener calls loadNextPage once the last visible row passes a set fraction of the list,
 * and the canLoad flag blocks a second request until the view model's result arrives. The result
 * observer replaces the adapter's rows for page 1 and appends them for later pages. It also sets
 * hasMore by comparing the view model's page number with the total page count, and it drives the
 * adapter's footer state. Pull-to-refresh reloads page 1, and that result reaches the same
 * observer.
 */
package com.welnelin.mishifeng.product.detail.view;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.BranchListData;
import com.welnelin.mishifeng.product.detail.view.adapter.BranchListAdapter;
import com.welnelin.mishifeng.product.detail.viewmodel.BranchListViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * @Description 分店列表页
 * @Class BranchListActivity
 */
@Route(path = "/product/branch-list")
public class BranchListActivity extends MSFBaseActivity {

    private SimpleToolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Holds only the rows of the latest successful page, because each result reassigns it. The
     * rows on screen build up inside the adapter.
     */
    private ArrayList<BranchListData> dataList = new ArrayList<>();
    private BranchListAdapter adapter;
    private BranchListViewModel viewModel;
    private long merchantId;
    private String activityId;
    /**
     * Set after each successful result: true while the view model's page number is below the total
     * page count.
     */
    private boolean hasMore = true;
    private LinearLayoutManager layoutManager;
    /**
     * Stops overlapping requests. A page-1 refresh or a next-page load clears it, and a SUCCESS or
     * ERROR result sets it back.
     */
    private boolean canLoad = true;

    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("分店列表");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchListActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));

        refreshLayout = findViewById(R.id.branchListSwipeRefresh);
        recyclerView = findViewById(R.id.branchListRecycler);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BranchListAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(() -> {
            // Clearing canLoad keeps scrolling from starting a next page while page 1 reloads. The
            // spinner is hidden at once instead of waiting for the result.
            canLoad = false;
            viewModel.loadFirstPage(merchantId, activityId);
            refreshLayout.setRefreshing(false);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当前时刻已经执行到的最后一项的index
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                //获取加入适配器中的数目
                int count = layoutManager.getItemCount();
                // Position ratio. Example: with 20 rows and last visible index 8, itemY is 0.4 and
                // meets the threshold for short lists. With no rows the position is -1 and the
                // float division gives negative infinity, so nothing loads.
                float itemY = lastVisiblePosition * 1.0f / count;
                float yStandard = 0.75f;
                // Lists of 60 rows or fewer trigger at 40%. Longer lists wait until 75%, so with
                // 100 rows the last visible index must reach 75.
                if(count <= 60) {
                    yStandard = 0.4f;
                }

                // Only downward scrolls (dy > 0) past the threshold count.
                if (itemY >= yStandard && dy > 0) {
                    if (!hasMore) {
                        // When there are no more pages, the footer is switched to state 2 and no
                        // request is made. The state check skips repeating the call on every
                        // scroll event.
                        if (adapter != null && adapter.getFooterState() != 2) {
                            adapter.setFooterState(2);
                        }
                        return;
                    }
                    loadNextPage();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.product_activity_branch_list);

        initView();

        // The refresh and scroll listeners in initView read viewModel only when they fire, which
        // happens after this assignment.
        viewModel = new ViewModelProvider(this).get(BranchListViewModel.class);

        // A missing merchant id becomes 0, and a missing activity id stays null. Both are passed
        // as they are to every page request.
        merchantId = getIntent().getLongExtra("merchantId", 0);
        activityId = getIntent().getStringExtra("activityId");
        viewModel.loadFirstPage(merchantId, activityId);

        // LiveData delivers the latest value once this activity is started, so the first-page
        // result is still seen even though the observer is registered after the load call.
        viewModel.getResult().observe(this, resource -> {
            if(resource == null) {
                return;
            }

            switch (resource.status) {
                case SUCCESS:
                    canLoad = true;
                    refreshLayout.setRefreshing(false);
                    if(resource.data == null) {
                        return;
                    }
                    dataList = resource.data.getList();
                    viewModel.setPageTotal(resource.data.getTotalPage());
                    int pageNo = viewModel.getPageNum();
                    // Example: page 2 of 3 sets hasMore true, and page 3 of 3 sets it false.
                    if(pageNo < resource.data.getTotalPage()) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    if(adapter != null) {
                        // Page 1 replaces every row, so a pull-to-refresh resets the list instead
                        // of appending to it.
                        if(pageNo == 1) {
                            adapter.setBranchList(dataList);
                        } else {
                            adapter.addBranches(dataList);
                        }

                        // The footer goes back to state 0 only when more pages remain. Otherwise
                        // the scroll listener later sets state 2.
                        if(hasMore) {
                            adapter.setFooterState(0);
                        }
                    }
                    break;
                case ERROR:
                    // Re-enables loading so the next qualifying scroll can try again. Before the
                    // message is shown, previousPage is called on the view model.
                    canLoad = true;
                    refreshLayout.setRefreshing(false);
                    viewModel.previousPage();
                    ToastUtils.showToast(resource.message);
                    break;
            }
        });


    }

    private void loadNextPage() {
        // Skips the call while a request is running. Otherwise it blocks further calls, shows
        // footer state 1 and asks the view model for the next page.
        if(!canLoad) {
            return;
        }
        canLoad = false;
        adapter.setFooterState(1);
        viewModel.loadNextPage(merchantId, activityId);
    }

}
