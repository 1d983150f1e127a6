/*
 * Shows a two-column staggered list of articles whose mode, category and search tag come from the
 * fragment arguments, with pull-to-refresh, paging on scroll, empty and error views, and optional
 * floating ads. onCreateView copies the arguments into an ArticleListViewModel before initView
 * builds the views, and loadData then asks for the first page. Each page result reaches
 * ResourceObserver, which replaces or appends items, updates hasMore and the footer, and re-arms
 * loadReady, the flag that keeps scroll-triggered loads from overlapping. EventBus notifications
 * can remove one article or force a reload from the top. ISearch callers drive search mode through
 * setShowHistory and setKeyword.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.provider.ISearch;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.AutoScrollTopButtonScrollListener;
import com.welnelin.mishifeng.common.widget.CommonErrorLayout;
import com.welnelin.mishifeng.common.widget.OnRecycleViewGoTopListener;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.helper.HomeAdDialogHelper;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.welnelin.mishifeng.main.common.article.viewmodel.ArticleListViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArticleListFragment extends TrackerVisibleFragment implements SwipeRefreshLayout.OnRefreshListener, ISearch {

    private RecyclerView recyclerView;
    private ArticleListAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Gate for paging: onRefresh, loadNextPage and setKeyword set it false when they start a
     * request, and ResourceObserver sets it true again on SUCCESS or ERROR. While it is false,
     * loadNextPage returns without requesting.
     */
    private boolean loadReady = true;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Recomputed on every successful page as pageNum < totalPage. When it is false, further
     * downward scrolling only switches the footer to state 2.
     */
    private boolean hasMore = true;
    /**
     * Read from the "refreshEnable" argument before initView, which applies it to the refresh
     * layout, so it must be set by then.
     */
    private boolean refreshEnabled = true;

    private ArticleListViewModel viewModel;
    private ResourceObserver resourceObserver;
    private View emptyView;
    private CommonErrorLayout errorView;
    /**
     * Set through setShowHistory. It must be set before onCreateView, because initView picks the
     * search empty text from it and loadData skips the first load when it is true.
     */
    private boolean searchMode = false;
    /**
     * Handed to the scroll-to-top listener inside initView, so a listener set after the view
     * exists is not used by that view.
     */
    private OnRecycleViewGoTopListener goTopListener;
    /**
     * From the "page_name" argument. It is given to the adapter as its source, and loadFloatAd
     * compares it to choose the ad position.
     */
    private String pageName = "";
    private boolean freeMeal = false;

    /**
     * Needs the view model modes and searchMode set beforehand. The checks run in the order
     * search, latest, recommend, hot, collection, default, and only the first match configures
     * emptyView's text, drawable and bottom padding.
     */
    private void initView(View view) {
        emptyView = view.findViewById(R.id.layout_error);
        errorView = view.findViewById(R.id.list_real_error_layout);
        TextView errorTextView = emptyView.findViewById(R.id.tv_error);

        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        if (searchMode) {
            errorTextView.setText("小蜜酱搜索不到，试试别的关键字吧～");
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_search_empty), null, null);
        } else if (viewModel.isLatestMode()) {
            errorTextView.setText("没有收藏的你一定是个假吃货～");
            if (getContext()!=null){
                // Bottom padding is 60 dp when the search tag is "5" and 250 dp otherwise. It is
                // skipped when getContext() is null, that is, when the fragment is detached.
                if (viewModel.getSearchTag().equals("5")) {
                    errorTextView.setPadding(0, 0, 0, BitmapUtils.dpToPx(getContext(), 60));
                } else {
                    errorTextView.setPadding(0, 0, 0, BitmapUtils.dpToPx(getContext(), 250));
                }
            }
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_empty_favo_article), null, null);
        } else if (viewModel.isRecommendMode()) {
            errorTextView.setText("没有点赞的你一定是个假吃货～");
            errorTextView.setPadding(0, 0, 0, BitmapUtils.dpToPx(getContext(), 60));
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_empty_favo_article), null, null);
        } else if (viewModel.isHotMode()) {
            if (getContext()!=null) {
                // Same split as in latest mode, keyed on tag "4": 60 dp for it, 250 dp for any
                // other tag.
                if (viewModel.getSearchTag().equals("4")) {
                    errorTextView.setPadding(0, 0, 0, BitmapUtils.dpToPx(getContext(), 60));
                } else {
                    errorTextView.setPadding(0, 0, 0, BitmapUtils.dpToPx(getContext(), 250));
                }
            }
            errorTextView.setText("第一篇觅食笔记有额外奖励\n现在就来写一篇吧!");
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_empty_note), null, null);
        } else if (viewModel.isCollectionMode()) {
            // Collection mode leaves the empty text as the layout defines it and only turns off
            // nested scrolling of the list.
            recyclerView.setNestedScrollingEnabled(false);
        } else {
            // Only the default mode makes the empty text tappable. A tap reruns onRefresh and
            // reports the click to the analytics auto-track helper.
            errorTextView.setOnClickListener(v -> {
                onRefresh();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            errorTextView.setText("暂时无法获取文章，点击屏幕重试一下");
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.common_net_error), null, null);
            if (getContext()!=null) {
                errorTextView.setPadding(0, 0, 0, BitmapUtils.dpToPx(getContext(), 60));
            }

        }

        refreshLayout = view.findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setEnabled(refreshEnabled);
        }

        recyclerView.setAnimationCacheEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.main_anim_layout_fade_in_bottom);
        recyclerView.setLayoutAnimation(animationController);

        // Captures the fab and whatever goTopListener holds at this moment.
        recyclerView.addOnScrollListener(new AutoScrollTopButtonScrollListener(view.findViewById(R.id.fab), goTopListener));
        // Ads are requested only when arguments exist, and loadFloatAd narrows this further to tab
        // index 0.
        if (getArguments() != null) {
            loadFloatAd(view);
            if (AppConst.firstArticleListInit) {
                AppConst.firstArticleListInit = false;
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int[] lastPositions;
            int[] buffer = new int[2];

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The buffer length 2 matches the two spans, and lastPositions[1] is the last
                // visible position in the second column.
                lastPositions = layoutManager.findLastVisibleItemPositions(buffer);
                int itemCount = layoutManager.getItemCount();
                // Example: with 50 items the threshold is 0.4, so a last visible position of 20
                // qualifies (20/50 = 0.4). With 100 items the threshold is 0.75, so position 75
                // qualifies and 74 does not. Only downward scrolls (dy > 0) act on it.
                if (lastPositions[1] * 1f / itemCount >= (itemCount <= 60 ? 0.4f : 0.75f)) {
                    //最后一个可见的位置
                    if (dy > 0) {
                        if (!hasMore) {
                            // The footer is set only when it is not already 2, which avoids a full
                            // notify on every scroll event past the threshold.
                            if (adapter != null && adapter.getFooterState() != 2) {
                                adapter.setFooterState(2);
                            }
                        } else {
                            loadNextPage();
                        }
                    }
                }
            }
        });
        // The adapter gets the page name as its source and shares this fragment's view model.
        adapter = new ArticleListAdapter(getActivity(), recyclerView);
        adapter.setSource(pageName);
        adapter.setViewModel(viewModel);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its page state outlive view recreation.
        // The single ResourceObserver is reused by every view this fragment creates.
        viewModel = new ViewModelProvider(this).get(ArticleListViewModel.class);
        resourceObserver = new ResourceObserver(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_article_main_list, container, false);

        // Clears observers registered with the fragment itself as owner before observing with the
        // view lifecycle owner. LiveData throws if one observer instance is attached under two
        // different owners.
        if (viewModel.getArticlesLiveData().hasObservers()) {
            viewModel.getArticlesLiveData().removeObservers(this);
        }
        // 监听文章列表数据的变化,响应并展示给用户
        viewModel.getArticlesLiveData().observe(getViewLifecycleOwner(), resourceObserver);

        // The arguments must reach the view model before initView, because initView branches on
        // the modes set here.
        Bundle args = getArguments();
        if (args != null) {
            String categoryId = args.getString("category_id", "");
            int tabIndex = getArguments().getInt("key_tabs_position_index", -1);
            refreshEnabled = args.getBoolean("refreshEnable", true);
            freeMeal = args.getBoolean("isFreeMeal", false);
            // Free-meal lists set the view model's ad flag to 1. Otherwise the flag keeps its
            // default.
            if (freeMeal) {
                viewModel.setAdFlag(1);
            }
            viewModel.setCategoryId(categoryId);
            // The tab index defaults to -1 when absent. loadFloatAd reads the same key and
            // requests ads only for 0.
            viewModel.setAdShow(tabIndex);
            viewModel.setLatestMode(args.getBoolean("key_get_favo_article", false));
            viewModel.setHotMode(args.getBoolean("key_get_self_article", false));
            viewModel.setRecommendMode(args.getBoolean("key_get_like_article", false));
            viewModel.setCollectionMode(args.getBoolean("key_get_Interest_article", false));
            viewModel.setCollectionId(args.getInt("key_get_article_id", 0));
            pageName = args.getString("page_name", "");
            viewModel.setSearchTag(args.getString("source", ""));
        }

        initView(view);
        // Registration is checked first so that recreating the view does not register twice. It
        // follows initView, because a pending sticky event is handled at once and needs the list.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Runs last, so the first result arrives into views and an observer that already exist.
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so events never reach a fragment whose
        // views are gone. The observer is removed explicitly as well as through the view lifecycle
        // owner.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroyView();
        viewModel.getArticlesLiveData().removeObserver(resourceObserver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding a search-mode fragment empties its results and keyword, so the next show starts
        // blank.
        if (hidden && searchMode) {
            resetList();
        }
    }

    /**
     * Sticky subscriber: a -257 event posted before registration is delivered at register time.
     * After scrolling to the top and reloading, it removes the sticky event so a recreated view
     * does not handle it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotify(NotifyEvent event) {
        switch (event.getEventType()) {
            case -257:
                recyclerView.scrollToPosition(0);
                viewModel.reloadFirstPage();
                EventBus.getDefault().removeStickyEvent(event);
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        // Non-sticky handler. Event types other than the three below are ignored.
        switch (event.getEventType()) {
            case -216:
                // A blank or missing id is ignored. Otherwise the adapter drops the article with
                // that id.
                String articleId = event.getExtraString("articleId", "");
                if (!TextUtils.isEmpty(articleId)) {
                    adapter.removeArticleById(articleId);
                }
                break;
            case -200:
                // Defaults to null, so -200 reloads only when the "refresh" extra is exactly
                // "index".
                String from = event.getExtraString("refresh", null);
                if (from != null && from.equals("index")) {
                    try {
                        recyclerView.scrollToPosition(0);
                        viewModel.reloadFirstPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case -203:
                // -203 always scrolls to the top and reloads. Any exception is printed and
                // swallowed.
                try {
                    recyclerView.scrollToPosition(0);
                    viewModel.reloadFirstPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Blocks scroll-triggered paging until ResourceObserver reports SUCCESS or ERROR for this
        // reload.
        loadReady = false;
        if (viewModel != null) {
            viewModel.reloadFirstPage();
        }

    }


    /**
     * 在第一次载入界面的时候调用
     */
    private void loadData() {
        // In search mode the first load waits for setKeyword. The category id is still passed to
        // putParam under "tagId".
        if (!searchMode) {
            onRefresh();
        }
        putParam("tagId", viewModel.getCategoryId());
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Allows one next-page request at a time.
        if (!loadReady) {
            return;
        }
        loadReady = false;
        // Footer state 1 stays while the next page is requested. ResourceObserver replaces it with
        // 0 or 2.
        adapter.setFooterState(1);
        viewModel.loadNextPage();
    }

    public void resetList() {
        if (adapter == null) {
            return;
        }
        // The true flag makes the adapter clear its list. The keyword is reset to null and the
        // footer is hidden with state 0.
        adapter.updateArticles(new ArrayList<>(), true);
        viewModel.setSearchKeyword(null);
        adapter.setFooterState(0);
    }

    /**
     * Static and weakly referencing the fragment, so the LiveData does not keep the fragment
     * alive. Each callback returns early when the resource is null or the fragment has been
     * collected.
     */
    private static class ResourceObserver implements Observer<Resource<Page<Article>>> {

        WeakReference<ArticleListFragment> fragmentRef;

        public ResourceObserver(ArticleListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChanged(Resource<Page<Article>> resource) {
            if (resource == null || fragmentRef.get() == null) return;
            switch (resource.status) {
                case SUCCESS:
                    fragmentRef.get().loadReady = true;
                    Page<Article> articlePage = resource.data;
                    boolean clear = false;
                    if (articlePage != null) {
                        fragmentRef.get().viewModel.setMaxPage(articlePage.getTotalPage());
                        fragmentRef.get().viewModel.setPageSerial(articlePage.getPageSerial());
                        // 检查是否有更多
                        fragmentRef.get().hasMore = fragmentRef.get().viewModel.getPageNum() < articlePage.getTotalPage();
                        clear = fragmentRef.get().viewModel.getPageNum() == 1;
                        fragmentRef.get().adapter.updateArticles(articlePage.getList(), clear);
                    }
                    if (fragmentRef.get().adapter != null) {
                        // Footer choice: 0 while more pages remain. When none remain, the empty
                        // view is shown if the "page_num" extra is "1" and the list is empty;
                        // otherwise the footer is set to 2.
                        if (fragmentRef.get().hasMore) {
                            fragmentRef.get().adapter.setFooterState(0);
                        } else if ("1".equals(resource.getExtra("page_num")) && fragmentRef.get().adapter.isListEmpty()) {
                            fragmentRef.get().emptyView.setVisibility(View.VISIBLE);
                            fragmentRef.get().adapter.notifyDataSetChanged();
                            fragmentRef.get().adapter.setFooterState(0);
                        } else {
                            fragmentRef.get().adapter.setFooterState(2);
                        }
                    }
                    if (fragmentRef.get().refreshLayout != null && fragmentRef.get().refreshLayout.isRefreshing()) {
                        fragmentRef.get().refreshLayout.setRefreshing(false);
                    }
                    // The full refresh is posted so it runs after the current layout pass, not
                    // during it.
                    fragmentRef.get().recyclerView.post(fragmentRef.get().notifyRunnable);
                    fragmentRef.get().errorView.setVisibility(View.GONE);
                    break;
                case LOADING:
                    // LOADING only hides the empty view. The list and footer keep their current
                    // state.
                    fragmentRef.get().emptyView.setVisibility(View.GONE);
                    break;
                case ERROR:
                    // Replaced on every error: retry reloads the first page, and the settings
                    // button opens this app's system settings page.
                    fragmentRef.get().errorView.setBtnClickListener(new CommonErrorLayout.BtnClickListener() {
                        @Override
                        public void onRefresh() {
                            fragmentRef.get().viewModel.reloadFirstPage();
                        }

                        @Override
                        public void onSetting() {
                            PermissionUtil.openAppSettings(fragmentRef.get().getActivity());
                        }
                    });

                    int code = resource.code;
                    // Code mapping: -101 gives 1000, 401 to 499 give 1001, and everything else,
                    // including 400 and 500, gives 1002. For example, 404 gives 1001 and 503 gives
                    // 1002.
                    if (code == -101) {
                        fragmentRef.get().errorView.setErrorCode(1000);
                    } else if (code > 400 && code < 500) {
                        fragmentRef.get().errorView.setErrorCode(1001);
                    } else {
                        fragmentRef.get().errorView.setErrorCode(1002);
                    }
                    fragmentRef.get().errorView.setVisibility(View.VISIBLE);
                    if (fragmentRef.get().refreshLayout != null && fragmentRef.get().refreshLayout.isRefreshing()) {
                        fragmentRef.get().refreshLayout.setRefreshing(false);
                    }
                    // loadReady is re-armed on error too, so scrolling can request the next page
                    // again.
                    fragmentRef.get().loadReady = true;

                    // 恢复状态
                    fragmentRef.get().viewModel.decrementPage();
                    // The page number is checked after decrementPage. If it is at most 1 and the
                    // adapter has no rows, the empty view shows alongside the error view. Every
                    // error also toasts the resource message.
                    if (fragmentRef.get().viewModel.getPageNum() <= 1 && fragmentRef.get().adapter.getItemCount() == 0) {
                        fragmentRef.get().emptyView.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showToast(resource.message);
                    break;
            }
        }
    }

    /**
     * Registered with observeForever, so no lifecycle stops it. Instead it removes itself from the
     * LiveData on the first non-LOADING result, and it holds the fragment's view only weakly.
     */
    private static class AdResourceObserver implements Observer<Resource<FloatAdBean>> {

        private final WeakReference<View> viewRef;
        private final LiveData<Resource<FloatAdBean>> liveData;
        private final ArticleListViewModel viewModel;

        public AdResourceObserver(View view, FragmentManager fragmentManager, LiveData<Resource<FloatAdBean>> liveData, ArticleListViewModel viewModel) {

            this.viewRef = new WeakReference<>(view);
            this.liveData = liveData;
            this.viewModel = viewModel;

        }

        @Override
        public void onChanged(Resource<FloatAdBean> listResource) {
            if (listResource == null || viewRef.get() == null) return;
            if (listResource.status != Resource.Status.LOADING) {
                liveData.removeObserver(this);
            }

            switch (listResource.status) {
                case SUCCESS:
                    FloatAdBean data = listResource.data;
                    if (data == null) break;
                    RecyclerView recyclerView = viewRef.get().findViewById(R.id.recycler_view);

                    // Home pop-ups are passed to HomeAdDialogHelper only for search tag "1" and
                    // only while AppConst.showHomePopAd is true. Clearing that flag keeps later
                    // results from showing them again.
                    if (listResource.data.getHomePagePops() != null && listResource.data.getHomePagePops().size() > 0 && viewModel.getSearchTag().equals("1")) {
                        if (AppConst.showHomePopAd) {
                            AppConst.showHomePopAd = false;
                            HomeAdDialogHelper.getInstance().setHomePageFloats(listResource.data.getHomePagePops());
                            HomeAdDialogHelper.getInstance().onHomeShown();
                        }
                    }
                    // Only the first home float is used. It is posted as event -304 with the list
                    // under "rv", and the first profile float is posted as -261 under
                    // "profile_float".
                    if (listResource.data.getHomePageFloat() != null && !listResource.data.getHomePageFloat().isEmpty()) {
                        HashMap map = new HashMap<>();
                        map.put("data", listResource.data.getHomePageFloat().get(0));
                        map.put("rv", recyclerView);
                        EventBus.getDefault().post(new NotifyEvent(-304, map));
                    }
                    if (listResource.data.getProfilePageFloat() != null && listResource.data.getProfilePageFloat().size() > 0)
                        EventBus.getDefault().post(new NotifyEvent(-261, "profile_float", listResource.data.getProfilePageFloat().get(0)));


                    break;
            }
        }
    }

    /**
     * Skips the refresh while the RecyclerView is computing layout, where notifyDataSetChanged
     * throws.
     */
    Runnable notifyRunnable = new Runnable() {

        @Override
        public void run() {
            if (adapter != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 加载浮窗
     */

    private void loadFloatAd(View view) {
        if (getArguments() == null)
            return;
        // A missing index reads as -1, so only tab 0 requests ads.
        int tabIndex = getArguments().getInt("key_tabs_position_index", -1);
        if (tabIndex != 0) return;
        HashMap<String, Object> params = new HashMap<>();
        LiveData<Resource<FloatAdBean>> ad = ArticleRepository.getInstance().getFloatAd(params);
        // The position parameter depends on the page name. Any other name leaves "position" unset.
        if (pageName.equals("觅食记")) {
            params.put("position", "home_page_float,home_page_pop");
        } else if (pageName.equals("我的")) {
            params.put("position", "profile_page_float");
        }
        // observeForever must be called on the main thread, so the registration is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(() -> ad.observeForever(new AdResourceObserver(view, getFragmentManager(), ad, viewModel)));
    }

    /**
     * Must be called before onCreateView, because initView reads goTopListener only once.
     */
    public void setGoTopListener(OnRecycleViewGoTopListener goTopListener) {
        this.goTopListener = goTopListener;
    }

    @Override
    public void setKeyword(String text) {
        adapter.setFooterState(0);
        viewModel.setSearchKeyword(text);
        loadReady = false;
        viewModel.reloadFirstPage();
    }

    @Override
    public void setShowHistory(boolean showHistory) {
        // The show-history flag doubles as this fragment's search mode.
        this.searchMode = showHistory;
    }

    @Override
    public String getKeyword() {
        // Returns a fixed key string, not the typed search text.
        return "key.search.history";
    }

    @Override
    public String getHint() {
        return "搜索美食笔记、店铺、活动或用户";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
