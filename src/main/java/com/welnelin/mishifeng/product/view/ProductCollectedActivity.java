/*
 * Shows the user's favorited branches as a paged list with pull-to-refresh, plus an edit mode for
 * removing several favorites at once. initView wires the views and listeners, initData attaches
 * observers to the ProductListViewModel's favorites and string-request results, and onCreate then
 * calls onRefresh to ask for the first page. Scrolling past a threshold calls loadMore, which is
 * gated by canLoadMore: the flag is cleared when a request goes out and set again when any
 * non-LOADING result arrives. Selection lives on each Favoritebranch in the adapter's list, the
 * select-all box is synced from a sticky EventBus event, and the remove button sends the selected
 * ids as one comma-joined parameter; a successful removal refreshes the list.
 */
package com.welnelin.mishifeng.product.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ColorUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.Favoritebranch;
import com.welnelin.mishifeng.product.view.adapter.CollectedListAdapter;
import com.welnelin.mishifeng.product.viewmodel.ProductListViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/product/collected/")
public class ProductCollectedActivity extends MSFBaseActivity {
    private SimpleToolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View errorLayout;
    private CollectedListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RelativeLayout bottomOptionLayout;
    private SuperTextView notCollectText;
    private CheckBox selectAllCheckBox;

    /**
     * Keeps at most one next-page request in flight: loadMore sets it false and the favorites
     * observer sets it true again on SUCCESS or ERROR.
     */
    private boolean canLoadMore = true;
    /**
     * Holds only the latest page: it is cleared and refilled on each SUCCESS, and the adapter's
     * updateDataList decides what to do with it.
     */
    private ArrayList<Favoritebranch> collectedList = new ArrayList<>();
    private ProductListViewModel viewModel;
    /**
     * Runnable posted to the RecyclerView after each successful page so the adapter refresh runs
     * after the current pass rather than inside it.
     */
    private NotifyDataSetChanger notifyChanger;

    private void loadMore() {
        if (!canLoadMore) {
            return;
        }
        canLoadMore = false;
        viewModel.loadNextFavorites();
    }

    /**
     * The observers touch errorLayout, refreshLayout, recyclerView and adapter, which initView
     * assigns, so onCreate calls initView before this.
     */
    private void initData() {
        notifyChanger = new NotifyDataSetChanger();

        viewModel = new ViewModelProvider(this).get(ProductListViewModel.class);
        viewModel.getFavoritesResult().observe(this, new Observer<Resource>() {
            @Override
            public void onChanged(Resource resource) {
                if (resource == null) {
                    return;
                }
                // Both SUCCESS and ERROR reopen loadMore, so a failed page does not block later
                // scroll-triggered loads.
                if (resource.status != Resource.Status.LOADING) {
                    canLoadMore = true;
                }

                switch (resource.status) {
                    case LOADING:
                        errorLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        break;
                    case SUCCESS:
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        // The page number comes back as a string; only "1" counts as the first
                        // page, both for the flag passed to updateDataList and for the empty-state
                        // check below.
                        String pageNum = resource.getExtraString("page_num");

                        Page<Favoritebranch> page = (Page<Favoritebranch>) resource.data;

                        if (page != null) {
                            // The serial and total page count are stored on the view model before
                            // isHasMore is asked below.
                            viewModel.setPageSerial(page.getPageSerial());
                            viewModel.setPageCount(page.getTotalPage());

                            collectedList.clear();
                            collectedList.addAll(page.getList());
                            adapter.updateDataList(collectedList, "1".equals(pageNum));
                        }

                        // Three outcomes: more pages remain gives load state 0; no more pages on
                        // page "1" with an empty adapter shows the error layout instead of the
                        // list; otherwise load state 3 is set. For example, page_num "1" with an
                        // empty list and no further pages hides refreshLayout and shows
                        // errorLayout.
                        if (adapter != null) {
                            if (viewModel.isHasMore()) {
                                adapter.setLoadState(0);
                                adapter.notifyDataSetChanged();
                            } else if ("1".equals(pageNum) && adapter.isDataEmpty()) {
                                errorLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                adapter.setLoadState(0);
                            } else {
                                adapter.setLoadState(3);
                            }
                            // Posting defers notifyDataSetChanged to the next loop pass, and
                            // NotifyDataSetChanger also skips it while the RecyclerView is
                            // computing layout.
                            recyclerView.post(notifyChanger);
                        }
                        break;
                    case ERROR:
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Steps the view model's page back first, so the check below reads the
                        // page number from before the failed request.
                        viewModel.goToPreviousPage();
                        // The error layout replaces the list only when the failure is on the first
                        // page and nothing is shown yet; otherwise the current items stay and only
                        // the toast appears.
                        if (viewModel.getPageNum() <= 1 && adapter.getItemCount() == 0) {
                            errorLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                        ToastUtils.showToast(resource.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });

        // The string result answers the removal request sent from notCollectText; on success
        // onRefresh reloads the list and also resets edit mode.
        viewModel.getStringResult().observe(this, new Observer<Resource>() {
            @Override
            public void onChanged(Resource resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        ToastUtils.showToast("取消收藏成功");
                        onRefresh();
                        break;
                    case ERROR:
                        ToastUtils.showToast(resource.message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("想去的店");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));

        //菜单
        SimpleToolbar.MenuEntity menuUser = new SimpleToolbar.MenuEntity();
        menuUser.title = "编辑";
        menuUser.color = ColorUtils.normalizeColor("#4CB1F5", "#333333");
        menuUser.id = 0;
        toolbar.addMenuEntity(menuUser);

        errorLayout = findViewById(R.id.layout_error);
        // Tapping the error layout retries from the first page through onRefresh.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Must be qualified: inside the listener, a bare onRefresh() would call the
                // listener's own method and recurse.
                ProductCollectedActivity.this.onRefresh();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        notCollectText = findViewById(R.id.stv_not_collect);
        bottomOptionLayout = findViewById(R.id.rl_bottom_option);
        selectAllCheckBox = findViewById(R.id.sb_select);

        //编辑布局
        bottomOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The scroll listener reads layoutManager only when a scroll happens, so assigning it on
        // the next line is early enough.
        initScrollListener();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CollectedListAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);

        toolbar.setOnMenuItemClickListener(new SimpleToolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The mode is read from the item's current title: "编辑" turns setOnSelect(true) on
                // for every item and shows the bottom bar, and any other title turns it off and
                // hides the bar.
                if ("编辑".equals(String.valueOf(item.getTitle()))) {
                    for (Favoritebranch favoritebranch : adapter.getDataList()) {
                        favoritebranch.setOnSelect(true);
                        adapter.notifyDataSetChanged();
                    }
                    item.setTitle("取消");
                    bottomOptionLayout.setVisibility(View.VISIBLE);
                } else {
                    item.setTitle("编辑");
                    for (Favoritebranch favoritebranch : adapter.getDataList()) {
                        favoritebranch.setOnSelect(false);
                        adapter.notifyDataSetChanged();
                    }
                    bottomOptionLayout.setVisibility(View.GONE);
                }
                SensorsDataAutoTrackHelper.trackMenuItem(ProductCollectedActivity.this, item);
                return true;
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The direction comes from the checkbox label, which selectChange switches, rather
                // than from its checked state: a label equal to product_select_all selects every
                // item, and any other label deselects every item.
                if (selectAllCheckBox.getText().toString().equals(getString(R.string.product_select_all))) {
                    for (Favoritebranch favoritebranch : adapter.getDataList()) {
                        favoritebranch.setSelected(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (Favoritebranch favoritebranch : adapter.getDataList()) {
                        favoritebranch.setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        notCollectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the ids of selected items in list order and joins them with commas and
                // no trailing comma, so ids 5 and 9 give "5,9". With nothing selected, the builder
                // stays empty. The StringBuilder itself is stored as the branch_id value.
                ArrayList<Object> arrayList = new ArrayList<>();
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    if (adapter.getDataList().get(i).isSelected()) {
                        arrayList.add(adapter.getDataList().get(i).getId());
                    }
                }
                StringBuilder temp = new StringBuilder();
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == arrayList.size() - 1) {
                        temp.append(arrayList.get(i));
                    } else {
                        temp.append(arrayList.get(i)).append(",");
                    }
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("branch_id", temp);
                viewModel.requestString(params);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,
                getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.product_activity_collected);
        // Registration lasts until onDestroy unregisters, and it lets selectChange receive select
        // events.
        EventBus.getDefault().register(this);
        initView();
        initData();
        // Triggers the first page load once the views and observers are ready.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Besides reloading, this leaves edit mode: the "编辑" menu entry is rebuilt, select-all is
     * unchecked and the bottom bar is hidden.
     */
    public void onRefresh() {
        if (viewModel != null) {
            viewModel.refreshFavorites();
        }
        toolbar.removeMenuEntity(0);
        SimpleToolbar.MenuEntity menuUser = new SimpleToolbar.MenuEntity();
        menuUser.title = "编辑";
        menuUser.color = ColorUtils.normalizeColor("#4CB1F5", "#4CB1F5");
        menuUser.id = 0;
        toolbar.addMenuEntity(menuUser);
        selectAllCheckBox.setChecked(false);
        bottomOptionLayout.setVisibility(View.GONE);
    }


    /**
     * Sticky delivery on the main thread; the event is removed after handling so it is not
     * delivered again. Only events of type -255 are handled.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void selectChange(NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == -255) {
            if (notifyEvent.getExtras() != null) {
                boolean isSelected = (Boolean) notifyEvent.getExtras().get("isSelected");
                // The box is checked only when every item is selected: with 3 items and 3 selected
                // it becomes checked and relabelled, and with 2 of 3 it is left as it is. Any
                // deselect unchecks it at once.
                if (isSelected) {
                    int temp = 0;
                    for (int i = 0; i < adapter.getDataList().size(); i++) {
                        if (adapter.getDataList().get(i).isSelected()) {
                            temp += 1;
                        }
                    }
                    if (temp == adapter.getDataList().size()) {
                        selectAllCheckBox.setChecked(true);
                        selectAllCheckBox.setText("取消全选");
                    }
                } else {
                    selectAllCheckBox.setChecked(false);
                    selectAllCheckBox.setText("全选");
                }
            }
            EventBus.getDefault().removeStickyEvent(notifyEvent);
        }
    }

    /**
     * Refreshes the whole adapter, but only when the RecyclerView is not in the middle of
     * computing layout.
     */
    class NotifyDataSetChanger implements Runnable {

        @Override
        public void run() {
            if (adapter != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int lastVisiblePosition;
            private int itemCount;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();

                // Loading starts once the last visible position reaches 40% of the item count, or
                // 75% when there are more than 60 items. With 50 items, position 20 gives 0.4 and
                // triggers; with 100 items, 74 gives 0.74 and does not, while 75 does.
                float scale = 0.4f;
                if (itemCount > 60) {
                    scale = 0.75f;
                }

                /* 触发加载更多 */
                if (lastVisiblePosition * 1.0f / itemCount >= scale && dy > 0) {
                    // With no more pages, load state 3 is set once, and the early return stops
                    // loadMore from being called.
                    if (!viewModel.isHasMore()) {
                        if (adapter != null
                                && adapter.getLoadState() != 3) {
                            adapter.setLoadState(3);
                        }
                        return;
                    }
                    loadMore();
                }
            }
        });
    }


}
