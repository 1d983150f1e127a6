/*
 * Shows a pull-to-refresh, paged list of topics, using the same InteactionViewModel flow as the
 * discussion list: observe getTopicPage(), call loadTopic(true) on refresh and loadTopic(false) on
 * load-more, and start with autoRefresh(). On a first page, all topics that have not yet ended are
 * grouped into one wrapper at index 0 (type 1, or type 10 when there are none), followed by a type
 * 3 header and then the ended topics. Later pages append ended-topic rows. Only type 2 rows react
 * to taps, opening the topic detail scheme. The share menu uses the share data the observer stores
 * on the view model.
 */
package com.welnelin.mishifeng.main.interaction.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.model.SharePage;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.CustomLoadMoreView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.interaction.adapter.TopicListAdapter;
import com.welnelin.mishifeng.main.interaction.mode.TopicMode;
import com.welnelin.mishifeng.main.interaction.mode.TopicWarpItem;
import com.welnelin.mishifeng.main.interaction.viewmodel.InteactionViewModel;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.githang.statusbar.StatusBarCompat;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under this path so it can be opened by route string.
 */
@Route(path = "/main/topiclist")
public class TopicListActivity extends BaseActivity {

    private SimpleToolbar toolbar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Written by the observer (has-more flag, share data) and read by the share menu handler.
     */
    private InteactionViewModel viewModel;
    private TopicListAdapter adapter;

    /**
     * Same share menu as the discussion list, differing only in the page name sent to tracking and
     * sharing. Id 0 is consumed even when no share data has arrived yet.
     */
    private void setupMenu() {
        ArrayList<SimpleToolbar.MenuEntity> menuEntities = new ArrayList<>();
        SimpleToolbar.MenuEntity entity = new SimpleToolbar.MenuEntity();
        entity.title = "分享";
        entity.iconRes = R.drawable.ic_btn_share;
        entity.id = 0;
        menuEntities.add(entity);

        toolbar.setMenuEntities(menuEntities);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                if (viewModel.getShareMode() != null && !TextUtils.isEmpty(viewModel.getShareMode().getTitle())) {
                    TrackManager.trackShare("话题广场", "", "", null);
                    ShareBean shareBean = new ShareBean();
                    shareBean.title = viewModel.getShareMode().getTitle();
                    shareBean.desc = viewModel.getShareMode().getDesc();
                    shareBean.link = viewModel.getShareMode().getLink();
                    shareBean.imgUrl = viewModel.getShareMode().getPic();
                    shareBean.setPageName("话题广场");
                    ShareUtils.share(this, shareBean);
                }
                SensorsDataAutoTrackHelper.trackMenuItem(TopicListActivity.this, item);
                return true;
            }

            SensorsDataAutoTrackHelper.trackMenuItem(TopicListActivity.this, item);
            return false;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_topic_list);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("好味道·话题广场");
        // setupMenu needs the toolbar field, which is assigned just above.
        setupMenu();
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        viewModel = new ViewModelProvider(this).get(InteactionViewModel.class);
        // Uses adapter and refreshLayout, assigned later in onCreate; LiveData delivers only after
        // the activity starts, when both are set. Failures in the handler are caught and ignored
        // without logging.
        viewModel.getTopicPage().observe(this, resource -> {
            try {
                if (resource == null) {
                    return;
                }

                // A finished request stops the spinner and re-enables the load-more that LOADING
                // switched off.
                if (resource.status != Resource.Status.LOADING && refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                }
                switch (resource.status) {
                    case LOADING:
                        adapter.getLoadMoreModule().setEnableLoadMore(false);
                        break;
                    case SUCCESS:
                        SharePage<TopicMode> resp = (SharePage<TopicMode>) resource.data;
                        // An empty or missing page ends load-more and leaves the list and share
                        // data unchanged.
                        if (resp == null || resp.getList() == null || resp.getList().isEmpty()) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                            break;
                        }
                        viewModel.updateHasMore(resp.getTotalPage());
                        viewModel.setShareMode(resp.getShare());
                        // "1" in the page_num extra means a first page, so the list is rebuilt;
                        // any other value appends.
                        boolean reset = "1".equals(resource.getExtra("page_num"));

                        List<TopicWarpItem> toicWarpList = new ArrayList<>();
                        if (reset) {
                            List<TopicMode> currentTopics = new ArrayList<>();
                            //整理数据
                            for (int i = 0; i < resp.getList().size(); i ++) {
                                // Ongoing topics are collected raw for the grouped row; ended
                                // topics are wrapped as type 2 in server order.
                                TopicWarpItem listItem = new TopicWarpItem();
                                TopicMode item = resp.getList().get(i);
                                // A topic counts as ongoing while the current time is before its
                                // end time.
                                if (System.currentTimeMillis() < item.getEndTime()
                                        ) {
                                    //未结束的话题
                                    currentTopics.add(item);
                                } else {
                                    //往期话题
                                    listItem.setTopic(item, 2);
                                    toicWarpList.add(listItem);
                                }

                            }
                            // Every ongoing topic goes into one wrapper. Example: [X running, Y
                            // ended, Z running] becomes [group(X, Z) type 1, header, Y type 2];
                            // with no running topic the group is type 10.
                            TopicWarpItem listItem = new TopicWarpItem();
                            //进行中的话题
                            listItem.setTopics(currentTopics, currentTopics.isEmpty() ? 10 : 1);
                            toicWarpList.add(0, listItem);
                            //往期话题
                            toicWarpList.add(1 , new TopicWarpItem(3));

                            // Replaces all rows, discarding earlier pages.
                            adapter.setNewData(toicWarpList);
                        } else {
                            //往期话题
                            for (int i = 0; i < resp.getList().size(); i ++) {
                                // Appended pages are always shown as past topics, whatever their
                                // end time.
                                TopicWarpItem listItem = new TopicWarpItem();
                                listItem.setTopic(resp.getList().get(i), 2);
                                toicWarpList.add(listItem);
                            }
                            adapter.addData(toicWarpList);
                        }

                        // The has-more flag from updateHasMore decides between allowing another
                        // load and showing the end.
                        if (viewModel.isHasMore()) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                        break;

                    // Any error, including a failed load-more, toasts the message and closes the
                    // screen.
                    case ERROR:
                        ToastUtils.showToast(resource.message);
                        adapter.getLoadMoreModule().loadMoreFail();
                        finish();
                        break;

                }
            } catch (Throwable throwable) {
            }
        });
        refreshLayout = findViewById(R.id.refresh_layout);
        // The rebuild-versus-append decision comes from the page_num extra in the result, not from
        // this flag.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                viewModel.loadTopic(true);
            }
        });
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; the first successful page replaces this list.
        adapter = new TopicListAdapter(new ArrayList<TopicWarpItem>(0));
        // Reads the tapped row from the adapter field's data. Only type 2 (past) rows are tracked
        // and opened, with a "start-end" date range, the "往期话题" label, the article count and the
        // position. The grouped ongoing row, the placeholder and the header do nothing here.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                //1 进行中的话题, 2 往期话题
                TopicWarpItem item = (TopicWarpItem) adapter.getData().get(position);
                if (item.getItemType() == 2) {
                    TrackManager.trackTopicClick(String.valueOf(item.getTopic().getId()), item.getTopic().getTitle(),
                            TimeFormatUtils.formatTime(item.getTopic().getStartTime(), "yyyy年MM月dd日") + "-"
                                    + TimeFormatUtils.formatTime(item.getTopic().getEndTime(), "yyyy年MM月dd日"),
                            "往期话题",
                            String.valueOf(item.getTopic().getArticleNum()),
                            position);

                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.themeDetailPath, item.getTopic().getId()));
                }
            }
        });
        // Load-more is disabled while a request is loading and re-enabled when it finishes, so
        // this runs at most once per finished page.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                viewModel.loadTopic(false);
            }
        });
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(adapter);

        // Triggers the refresh listener, and so the first loadTopic(true), after the adapter is
        // attached.
        refreshLayout.autoRefresh();
    }
}
