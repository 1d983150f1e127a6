/*
 * Shows a pull-to-refresh, paged list of discussions from the activity's InteactionViewModel.
 * onCreate sets up the toolbar and share menu, observes getDiscussPage(), and wires
 * pull-to-refresh to loadDiscuss(true) and load-more to loadDiscuss(false); autoRefresh() at the
 * end starts the first load. Each Resource either rebuilds the list (first page) or appends past
 * discussions (later pages), and stores share data and the has-more flag back on the view model.
 * The share menu reads that share data. Row and button taps go through jumpToDetail, which opens a
 * video list or an article detail page depending on the media type.
 */
package com.welnelin.mishifeng.main.interaction.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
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
import com.welnelin.mishifeng.main.interaction.adapter.DiscussListAdapter;
import com.welnelin.mishifeng.main.interaction.mode.DiscussMode;
import com.welnelin.mishifeng.main.interaction.mode.DiscussWarpItem;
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
 * Registered with ARouter under this path so other modules can open the screen by route string.
 */
@Route(path = "/main/discussslist")
public class DiscussListActivity extends BaseActivity {
    private SimpleToolbar toolbar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared by the observer, which writes paging state and share data into it, and by the menu
     * handler, which reads the share data back.
     */
    private InteactionViewModel viewModel;
    private DiscussListAdapter adapter;

    /**
     * Builds a single share entry with id 0, the id the click handler compares against. For id 0
     * the event is consumed (returns true) even when nothing is shared; any other id returns
     * false. Both paths report the click to Sensors tracking.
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
                // Share data only exists after a successful non-empty page has called
                // setShareMode, so before the first load a tap does nothing but track.
                if (viewModel.getShareMode() != null && !TextUtils.isEmpty(viewModel.getShareMode().getTitle())) {
                    TrackManager.trackShare("讨论专区", "", "", null);
                    ShareBean shareBean = new ShareBean();
                    shareBean.title = viewModel.getShareMode().getTitle();
                    shareBean.desc = viewModel.getShareMode().getDesc();
                    shareBean.link = viewModel.getShareMode().getLink();
                    shareBean.imgUrl = viewModel.getShareMode().getPic();
                    shareBean.setPageName("讨论专区");
                    ShareUtils.share(this, shareBean);
                }
                SensorsDataAutoTrackHelper.trackMenuItem(DiscussListActivity.this, item);
                return true;
            }

            SensorsDataAutoTrackHelper.trackMenuItem(DiscussListActivity.this, item);
            return false;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_discuss_list);

        StatusBarCompat.setStatusBarColor(DiscussListActivity.this, getResources().getColor(R.color.toolbar_color), true);

        toolbar = findViewById(R.id.toolbar);
        // setupMenu reads the toolbar field, so it has to run after findViewById has assigned it.
        setupMenu();
        toolbar.setInnerText("好味道·讨论广场");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        viewModel = new ViewModelProvider(this).get(InteactionViewModel.class);
        // The observer uses adapter and refreshLayout, which are assigned further down; LiveData
        // only delivers once the activity is started, after onCreate has set both.
        viewModel.getDiscussPage().observe(DiscussListActivity.this, new Observer<Resource>() {
            @Override
            public void onChanged(Resource resource) {
                // The Throwable catch prints any failure, such as a ClassCastException from the
                // unchecked cast below, instead of letting it crash the callback.
                try {
                    if (resource == null) {
                        return;
                    }
                    // Any finished request (success or error) stops the refresh spinner and turns
                    // load-more back on, undoing the LOADING branch that disables it while a
                    // request is in flight.
                    if (resource.status != Resource.Status.LOADING && refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                    }
                    switch (resource.status) {
                        case LOADING:
                            adapter.getLoadMoreModule().setEnableLoadMore(false);
                            break;
                        case SUCCESS:
                            SharePage<DiscussMode> discussModeSharePage = (SharePage<DiscussMode>) resource.data;
                            // A missing or empty page ends load-more and leaves the list, share
                            // data and has-more flag as they were.
                            if (discussModeSharePage == null || discussModeSharePage.getList() == null || discussModeSharePage.getList().isEmpty()) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                                break;
                            }
                            // The total page count feeds isHasMore(), which decides at the end
                            // whether load-more may continue.
                            viewModel.updateHasMore(discussModeSharePage.getTotalPage());
                            viewModel.setShareMode(discussModeSharePage.getShare());

                            // A page_num extra of "1" marks a first page and rebuilds the list;
                            // any other value, including a missing extra, appends.
                            boolean reset = "1".equals(resource.getExtra("page_num"));

                            List<DiscussWarpItem> data = new ArrayList<>();
                            if (reset) {

                                boolean hasFirst = false;
                                // An item whose end time is still in the future becomes type 1,
                                // and only the first such item is kept; later ones are skipped
                                // entirely. Ended items become type 2 in server order. Example: [A
                                // ends tomorrow, B ended, C ends next week] gives [A(1), B(2)],
                                // and C is dropped.
                                for (int k = 0; k < discussModeSharePage.getList().size(); k ++) {
                                    DiscussWarpItem item = new DiscussWarpItem();
                                    DiscussMode mode = discussModeSharePage.getList().get(k);
                                    if (System.currentTimeMillis() < mode.getEndTime()
                                            ) {
                                        //只会有一个正在进行中
                                        if (hasFirst) {
                                            continue;
                                        }
                                        item.setDiscuss(mode, 1);
                                        hasFirst = true;
                                    } else {
                                        item.setDiscuss(mode, 2);
                                    }
                                    // At most one item reaches this point as type 1, so inserting
                                    // at 0 keeps it at the head.
                                    if (item.getItemType() == 1) {
                                        data.add(0, item);
                                    } else {
                                        data.add(item);
                                    }

                                }

                                // With no ongoing item, a type 10 placeholder takes index 0, so
                                // the "往期讨论" header inserted next always lands at index 1.
                                // Example: [B ended, D ended] becomes [placeholder, header, B, D].
                                if (!hasFirst) {
                                    DiscussWarpItem warpItem = new DiscussWarpItem();
                                    warpItem.setItemType(10);
                                    data.add(0 , warpItem);
                                }
                                //往期讨论
                                data.add(1 , new DiscussWarpItem("往期讨论"));

                                // Replaces the whole list, dropping any previously loaded pages.
                                adapter.setNewData(data);
                            } else {
                                // Later pages are all shown as type 2, even if an item's end time
                                // has not passed, and they are appended below the existing rows.
                                for (int i = 0; i < discussModeSharePage.getList().size(); i++) {
                                    DiscussMode mode = discussModeSharePage.getList().get(i);
                                    DiscussWarpItem item = new DiscussWarpItem();
                                    item.setDiscuss(mode, 2);
                                    data.add(item);
                                }
                                adapter.addData(data);
                            }

                            // loadMoreComplete allows the next load-more; loadMoreEnd shows the
                            // end state and stops further requests.
                            if (viewModel.isHasMore()) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            }
                            break;
                        // Any failure, including a failed load-more, shows the message and then
                        // closes the screen.
                        case ERROR:
                            ToastUtils.showToast(resource.message);
                            adapter.getLoadMoreModule().loadMoreFail();
                            finish();
                            break;
                    }
                }
                catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        refreshLayout = findViewById(R.id.refresh_layout);
        // The observer chooses between rebuild and append from the page_num extra, not from this
        // true/false argument.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                viewModel.loadDiscuss(true);
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(DiscussListActivity.this));
        // Starts with no data; the first successful page fills it through setNewData.
        adapter = new DiscussListAdapter(null);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                viewModel.loadDiscuss(false);
            }
        });
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                jumpToDetail(position);
            }
        });
        // Taps on btn_go arrive as child clicks. The handler opens the detail only when the
        // adapter can find that view at the tapped position, so whole-row taps and button taps
        // lead to the same jumpToDetail.
        adapter.addChildClickViewIds(R.id.btn_go);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.getViewByPosition(position, R.id.btn_go) != null) {
                    jumpToDetail(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Triggers the refresh listener, and so the first loadDiscuss(true). It runs last so the
        // adapter is already attached when results arrive.
        refreshLayout.autoRefresh();
    }

    /**
     * Only type 1 (ongoing) and type 2 (past) rows open anything; the placeholder and header rows
     * fall through. Tracking gets the id, title, a "start-end" date range, the section label
     * chosen by type, the comment count and the position. A media type of 2 opens the video list
     * scheme for the article id; anything else navigates to the article detail route. Navigation
     * exceptions are printed and do not propagate.
     */
    private void jumpToDetail(int position) {
        DiscussWarpItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        //正在进行 及 已结束的
        if (item.getItemType() == 1 || item.getItemType() == 2) {
            String topId = String.valueOf(item.getDiscuss().getDiscussId());
            String topName = item.getDiscuss().getTitle();
            String lastTime = TimeFormatUtils.formatTime(item.getDiscuss().getStartTime(), "yyyy年MM月dd日") + "-" + TimeFormatUtils.formatTime(item.getDiscuss().getEndTime(), "yyyy年MM月dd日");
            String discussNum = String.valueOf(item.getDiscuss().getCommentNum());
            TrackManager.trackDiscussionClick(topId, topName, lastTime, item.getItemType() == 1 ? "今日讨论" : "往期讨论", discussNum, position);
            try {
                if (item.getDiscuss().getMediaType() == 2) {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.videoListPath,
                            item.getDiscuss().getArticleId(),
                            "1", "", "", "讨论广场"));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", String.valueOf(item.getDiscuss().getArticleId()));
                    bundle.putString("page_source", "话题广场详情页");
                    JumpService.navigate("/article/detail", bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
