/*
 * Shows the system notices in a pulled, paged list driven by MessageListViewModel. The activity
 * only wires the views: a pull calls refresh, reaching the end calls loadNextPage, and one
 * observer handles every page result. That observer uses the page_num sent with the request to
 * tell a first page, which replaces the list, from a later one, which is appended. It then settles
 * the refresh and load-more states and the empty view.
 */
package com.welnelin.mishifeng.main.message.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.message.adapter.MessageListAdapter;
import com.welnelin.mishifeng.main.message.model.MessageItemModel;
import com.welnelin.mishifeng.main.message.viewmodel.MessageListViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * The system notices of the signed-in user (the "系统通知" row of the messages tab), newest
 * first, ten a page: pull to reload, scroll to the end for the next page. A notice with a link
 * opens it.
 */
@Route(path = "/main/messagelist")
public class MessageListActivity extends MSFBaseActivity {
    private MessageListViewModel viewModel;
    private MessageListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_message_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_color), true);
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("系统通知");
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        emptyView = findViewById(R.id.layout_empty);

        RecyclerView recyclerView = findViewById(R.id.rv_message_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageListAdapter(R.layout.main_item_message_list, null);
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refresh_layout);
        // The listeners read viewModel only when they fire, and by then the line below has set it.
        refreshLayout.setOnRefreshListener(layout -> viewModel.refresh());
        refreshLayout.setOnLoadMoreListener(layout -> viewModel.loadNextPage());

        viewModel = new ViewModelProvider(this).get(MessageListViewModel.class);
        viewModel.getResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS: {
                    Page<MessageItemModel> page = resource.data;
                    // page_num comes back with the result from the repository; the text 1 means
                    // the list was reloaded from the start.
                    boolean first = "1".equals(resource.getExtraString("page_num"));
                    if (page != null) {
                        // The total is stored from every reply, and the check below reads the
                        // current page number back from the view model.
                        viewModel.setTotalPage(page.getTotalPage());
                        if (first) {
                            // A first page replaces everything, so items from before the pull
                            // never stay.
                            adapter.setList(page.getList());
                        } else if (page.getList() != null) {
                            adapter.addData(page.getList());
                        }
                    }
                    refreshLayout.finishRefresh();
                    // Paging ends when there is no page or the current page is at or past the
                    // total: on page 3 of 3 load-more shows no more data, while on page 2 of 3 it
                    // stays open.
                    if (page == null || viewModel.getPageNum() >= page.getTotalPage()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    // Decided from the adapter's whole list, not from this page, so an empty later
                    // page leaves earlier notices shown.
                    emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                }
                case ERROR:
                    refreshLayout.finishRefresh(false);
                    // Both are ended as failed, since the error may come from either a pull or a
                    // load-more.
                    refreshLayout.finishLoadMore(false);
                    ToastUtils.showToast(resource.message);
                    emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        });
        // The first page is requested as soon as the observer is in place.
        viewModel.refresh();
    }
}
