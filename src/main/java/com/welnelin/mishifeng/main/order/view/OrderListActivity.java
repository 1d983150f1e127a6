/*
 * Lists orders so the user can pick one, and returns the picked order's ids and names to the
 * caller through setResult. An OrderViewModel supplies paged orders and an unbind action.
 * Swipe-to-refresh and the first onRefresh call reload page 1, and scrolling past a threshold
 * loads the next page. canLoad and hasMore are shared by the observers, the scroll listener and
 * loadNextPage: canLoad blocks overlapping requests until a success or error arrives, and hasMore,
 * taken from the page count, decides between loading more and setting footer state 3. Orders whose
 * article status is "4" open an unbind prompt instead of being returned.
 */
package com.welnelin.mishifeng.main.order.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.order.adapter.OrderListAdapter;
import com.welnelin.mishifeng.main.order.model.Order;
import com.welnelin.mishifeng.main.order.viewmodel.OrderViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

@Route(path = "/main//order_list")
public class OrderListActivity extends MSFBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private OrderViewModel viewModel;
    private SimpleToolbar toolbar;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * False while an orders request is outstanding; both result branches set it back to true.
     */
    private boolean canLoad = true;
    private boolean hasMore = true;
    private SwipeRefreshLayout refreshLayout;
    private View errorLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_order_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_color), true);
        toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
        toolbar.setInnerText("选择套餐");
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        errorLayout = findViewById(R.id.layout_error);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        viewModel = new ViewModelProvider(this).get(OrderViewModel.class);

        viewModel.getActionResult().observe(this, result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    // After a successful unbind the list reloads from page 1. The loading and
                    // error states do nothing here.
                    onRefresh();
                    ToastUtils.showToast("解绑成功");
                    break;
                case ERROR:
                    break;
            }
        });

        viewModel.getOrders().observe(this, result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    errorLayout.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    canLoad = true;
                    Page<Order> page = result.data;
                    if (page != null) {
                        viewModel.setTotalPages(page.getTotalPage());
                        viewModel.setPageSerial(page.getPageSerial());
                        // Example: pageNum 2 of totalPage 3 leaves hasMore true; on page 3 it
                        // becomes false.
                        hasMore = viewModel.getPageNum() < page.getTotalPage();
                        // On page 1 the second argument is true, so a refresh replaces the list
                        // instead of appending to it.
                        adapter.addOrders(page.getList(), viewModel.getPageNum() == 1);
                    }
                    if (adapter != null) {
                        if (hasMore) {
                            adapter.setLoadState(0);
                        } else {
                            // The error layout shows only when the first page came back with no
                            // orders; every branch clears the footer with state 0.
                            if ("1".equals(result.getExtra("page_num")) && adapter.isEmpty()) {
                                errorLayout.setVisibility(View.VISIBLE);
                                adapter.setLoadState(0);
                            } else {
                                adapter.setLoadState(0);
                            }
                        }
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A further full notify after the load state and refresh indicator are
                        // updated.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case ERROR:
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    canLoad = true;
                    // The error layout is checked only after rollbackPage, using the page number
                    // that results.
                    viewModel.rollbackPage();
                    // getItemCount includes the footer and header rows, so while loadState is
                    // nonzero the count is never 0 and the error layout stays hidden.
                    if (viewModel.getPageNum() <= 1 && adapter.getItemCount() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showToast(result.message);
                    break;
            }
        });

        recyclerView = findViewById(R.id.rv_order_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderListAdapter(this, recyclerView);
        adapter.setOnItemClickListener((data, position) -> {
            // Status "4" asks the user to unbind first. A successful submitOrderAction reaches the
            // action observer, which refreshes the list.
            if ("4".equals(data.getArticleStatus())) {
                try {
                    // The dialog is built on BaseApplication's current activity; any Throwable is
                    // caught and only printed, so a failed dialog leaves the screen as it was.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(BaseApplication.getInstance().getCurrentActivity());
                    dialog.setMessage("小蜂蜜发现有一篇被拒绝的笔记绑定了该套餐，需要先解绑才能添加该套餐哦！");
                    dialog.setPositiveButton("确定解绑", (dialogInterface, i) -> {
                        viewModel.submitOrderAction(data.getArticleId(), data.getId());
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    });
                    dialog.setNegativeButton("取消", null);
                    dialog.show();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return false;
            } else {
                // Returns the order id, activity id, item name and branch name with RESULT_OK and
                // closes the screen.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("order_id", data.getId());
                bundle.putString("activity_id", data.getActivityId());
                bundle.putString("item_name", data.getItemName());
                bundle.putString("branch_name", data.getBranchName());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
            return false;
        });
        recyclerView.setAdapter(adapter);

        // Adds a 1 px divider with a 16 dp left margin and no right margin.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.line))
                .margin(BitmapUtils.dpToPx(this, 16), 0)
                .size(1)
                .build());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;
            int itemCount;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                // Example: 50 rows use the 0.40 threshold, so last visible position 20 qualifies
                // (20 / 50 = 0.40). With 100 rows, position 75 is needed.
                float threshold = 0.75f;
                if (itemCount <= 60) {
                    threshold = 0.40f;
                }
                if (lastVisiblePosition * 1.0f / itemCount >= threshold) {
                    // Only downward scrolls load more. Once no pages remain, the footer is set to
                    // state 3 a single time, since the check skips a repeat notify.
                    if (dy > 0) {
                        if (!hasMore) {
                            if (adapter != null && adapter.getLoadState() != 3) {
                                adapter.setLoadState(3);
                            }
                        } else {
                            loadNextPage();
                        }
                    }
                }
            }
        });
        // Starts the first page load after the adapter and listeners are in place, so its result
        // has an adapter to fill.
        onRefresh();
    }

    private void loadNextPage() {
        // Stops repeated scroll events from stacking requests. The flag is cleared before the
        // request and footer state 1 is shown while it runs.
        if (!canLoad) {
            return;
        }
        canLoad = false;
        adapter.setLoadState(1);
        viewModel.loadNextPage();
    }

    @Override
    public void onRefresh() {
        // Blocks next-page loads until the refresh result arrives. The null check covers calls
        // made before the view model exists.
        canLoad = false;
        if (viewModel != null) {
            viewModel.refresh();
        }
    }
}
