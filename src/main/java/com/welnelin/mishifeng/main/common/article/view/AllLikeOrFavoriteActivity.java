/*
 * Shows the users who liked or favorited one article, picked by the "into_type" extra (0 for
 * likes, any other value loads favorites). onCreate reads the extras and gives the article id to
 * ArticleDetailViewModel. It then observes two LiveData streams, one per list kind, and both fill
 * the shared users list behind the adapter. initView wires the views, a scroll listener that loads
 * further pages and an item click that opens profiles, then loadData requests the first page and
 * sets up pull-to-refresh. The ViewModel keeps the current page and total pages that the observers
 * and paging consult.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.view.adapter.AllLikeOrFavoriteAdapter;
import com.welnelin.mishifeng.main.common.article.viewmodel.ArticleDetailViewModel;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏、点赞用户列表
 */
@Route(path = "/article/user-list")
public class AllLikeOrFavoriteActivity extends AppCompatActivity {
    private ArticleDetailViewModel viewModel;

    private SimpleToolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView totalCountText;

    private AllLikeOrFavoriteAdapter adapter;

    /**
     * Owned here and passed to the adapter by reference, so the observers change this list in
     * place and then notify the adapter instead of giving it a new list.
     */
    private List<UserInfo> users = new ArrayList<>();
    // 0: 点赞, 1: 收藏
    private int listType;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.main_activity_all_like_or_favorite);
        // Missing extras default to the like list and an article id of -1.
        listType = getIntent().getIntExtra("into_type", 0);
        int articleId = getIntent().getIntExtra("article_id", -1);
        viewModel = new ViewModelProvider(this).get(ArticleDetailViewModel.class);
        ArticleDetail article = new ArticleDetail();
        // Only a positive id is set on the ViewModel; with the -1 default no article is set before
        // the loads start.
        if (articleId > 0) {
            article.setId(articleId);
            viewModel.setArticle(article);
        }

        // Favorite list results. These observers use totalCountText and adapter, which initView
        // assigns later in onCreate; LiveData only delivers while the activity is at least
        // started, which is after onCreate returns, so both are set by then.
        viewModel.getUsersLiveData().observe(this, userInfoListResource -> {
            if (userInfoListResource == null) {
                return;
            }
            switch (userInfoListResource.status) {
                case SUCCESS:
                    if (userInfoListResource.data == null) {
                        return;
                    }
                    totalCountText.setText("共" + userInfoListResource.data.getTotalCount() + "人收藏");
                    // Stored in the ViewModel, which uses it to decide whether further pages
                    // exist.
                    viewModel.setTotalPages(userInfoListResource.data.getTotalPage());
                    // An empty page leaves the list and the adapter as they are.
                    if (!userInfoListResource.data.getList().isEmpty()) {
                        // Page 1 replaces the whole list (first load or refresh); later pages are
                        // appended.
                        if (viewModel.getPage() == 1) {
                            users.clear();
                            users.addAll(userInfoListResource.data.getList());
                            adapter.notifyDataSetChanged();
                        } else {
                            users.addAll(userInfoListResource.data.getList());
                            // The start index is the size before appending: with 20 users and a
                            // 10-user page, size becomes 30 and items 20 to 29 are reported as
                            // inserted.
                            adapter.notifyItemRangeInserted(users.size() - userInfoListResource.data.getList().size(), userInfoListResource.data.getList().size());
                        }
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(userInfoListResource.message);
                    break;
                default:
                    break;
            }
        });

        //点赞用户列表数据
        viewModel.getPagedUsersLiveData().observe(this, userInfoListResource -> {
            if (userInfoListResource == null) {
                return;
            }
            switch (userInfoListResource.status) {
                case SUCCESS:
                    if (userInfoListResource.data == null) {
                        return;
                    }
                    totalCountText.setText("共" + userInfoListResource.data.getTotalCount() + "人点赞");
                    viewModel.setTotalPages(userInfoListResource.data.getTotalPage());
                    if (!userInfoListResource.data.getList().isEmpty()) {
                        if (viewModel.getPage() == 1) {
                            users.clear();
                            users.addAll(userInfoListResource.data.getList());
                            adapter.notifyDataSetChanged();
                        } else {
                            users.addAll(userInfoListResource.data.getList());
                            adapter.notifyItemRangeInserted(users.size() - userInfoListResource.data.getList().size(), userInfoListResource.data.getList().size());
                        }
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(userInfoListResource.message);
                    break;
                default:
                    break;
            }
        });

        initView();

    }

    private void initView() {
        toolbar = findViewById(R.id.title);
        // Type 0 titles the bar as likes and 1 as favorites; any other value leaves the title
        // unchanged.
        if (listType == 0) {
            toolbar.setInnerText("点赞");
        } else if (listType == 1) {
            toolbar.setInnerText("收藏");
        }
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_user);
        totalCountText = findViewById(R.id.tv_all_num);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllLikeOrFavoriteAdapter(users);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = recyclerView.getAdapter().getItemCount();
                int position = 0;
                if(llm != null){
                    position = llm.findLastVisibleItemPosition();
                }
                int chidCount = recyclerView.getChildCount();
                // The pre-decrement turns itemCount into the last index, so this fires when the
                // final row is visible once scrolling stops. With an empty list the last visible
                // position is -1 and itemCount-1 is also -1, so the child count check stops that
                // case from loading more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position == --itemCount
                        && chidCount > 0) {
                    // Same type split as the observers: 0 pages the like list, other types page
                    // the favorite list.
                    if(listType == 0){
                        viewModel.loadMoreSecondUserList();
                    }
                    else {
                        viewModel.loadMoreUserList();
                    }
                }
            }
        });
        // Runs after the adapter is attached, so page 1 results have a list to fill.
        loadData();
        //点击查看指定用户的主页
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Position indexes users directly, in the order the adapter shows them. The signed-in
            // user's own row opens the home profile tab; other rows open the profile route built
            // with that user id.
            if (AccountUtils.isCurrentUser(users.get(position).getUserId())) {
                JumpService.openHomeTarget(RouteMapped.profilePath);
            } else {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, users.get(position).getUserId()));
            }

        });
    }

    //加载用户列表数据
    private void loadData(){
        // Sends the first load for the chosen list type; results arrive through the matching
        // observer.
        if(listType == 0){
            viewModel.reloadSecondUserList();
        }
        else{
            viewModel.reloadUserList();
        }
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is dismissed at once rather than when data returns; the reload's results
            // come back through the same observers.
            refreshLayout.setRefreshing(false);
            if(listType == 0){
                viewModel.reloadSecondUserList();
            }
            else{
                viewModel.reloadUserList();
            }
        });

    }
}
