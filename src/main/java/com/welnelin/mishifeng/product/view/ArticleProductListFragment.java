/*
 * Shows a paged RecyclerView of ArticleProductItem rows fed by ProductListViewModel's articles
 * result and loads further pages as the user scrolls down. When page "1" of articles succeeds and
 * more pages exist, it selects a "组合" group tab with list type 3 and refreshes products; the
 * products observer then splices those products in as one row at index 2 and, under the "全部" tab,
 * a banner row at index up to 5. readyToLoadMore blocks overlapping page loads until a non-loading
 * result arrives. Search mode, set through setShowHistory, changes the empty text, skips the first
 * load and clears results when the fragment is hidden. EventBus events -200 (with refresh
 * "product") and -203 scroll to the top and reload.
 */
package com.welnelin.mishifeng.product.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.provider.ISearch;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.AutoScrollTopButtonScrollListener;
import com.welnelin.mishifeng.common.widget.OnRecycleViewGoTopListener;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.ArticleProductItem;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.model.TabItem;
import com.welnelin.mishifeng.product.view.adapter.ArticleProductListAdapter;
import com.welnelin.mishifeng.product.viewmodel.ProductListViewModel;
import com.welnelin.mishifeng.product.viewmodel.ProductListWrapperViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@SensorsDataFragmentTitle(title = "探店商品列表")
public class ArticleProductListFragment extends TrackerVisibleFragment implements ISearch {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProductListViewModel productListViewModel;
    private ArticleProductListAdapter adapter;
    /**
     * Posted to the RecyclerView so notifyDataSetChanged runs on a later main-thread pass instead
     * of inside an observer callback.
     */
    private NotifyDataSetChanger notifyDataSetChanger;

    private ResourceArticleProductObserver articleProductObserver;
    private ResourceProductObserver productObserver;
    /**
     * Cleared by loadNextPage and set again by either observer on any non-LOADING status, so only
     * one next-page request is in flight.
     */
    private boolean readyToLoadMore = true;

    /**
     * initView reads this in onCreateView and onViewCreated reads it to skip the first load, so
     * setShowHistory must be called before the view is created.
     */
    private boolean searchMode = false;
    private OnRecycleViewGoTopListener goTopListener;
    private ProductListWrapperViewModel wrapperViewModel;

    /**
     * Holds the fragment through a WeakReference so the observer object itself does not keep the
     * fragment reachable.
     */
    private static class ResourceArticleProductObserver implements Observer<Resource<Page<ArticleProductItem>>> {
        WeakReference<ArticleProductListFragment> articleFragmentRef;

        public ResourceArticleProductObserver(ArticleProductListFragment fragment) {
            articleFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChanged(@Nullable Resource<Page<ArticleProductItem>> resource) {
            if (resource == null) return;
            if (resource.status != Resource.Status.LOADING) {
                articleFragmentRef.get().readyToLoadMore = true;
            }
            switch (resource.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    // The flag passed to updateDataList is true only for page "1", the same flag
                    // clearSearchResults passes when emptying the list.
                    String pageNum = resource.getExtraString("page_num");
                    Page<ArticleProductItem> data = resource.data;
                    if (data != null) {
                        articleFragmentRef.get().productListViewModel.setPageSerial(data.getPageSerial());
                        articleFragmentRef.get().productListViewModel.setPageCount(data.getTotalPage());
                        articleFragmentRef.get().adapter.updateDataList(data.getList(), "1".equals(pageNum));
                    }

                    if (articleFragmentRef.get().adapter != null) {
                        // The products refresh, and so the spliced product row and banner, happens
                        // only when page "1" arrives and more pages remain.
                        if (articleFragmentRef.get().productListViewModel.isHasMore()) {
                            Timber.d("SUCCESS refresh", new Object[0]);
                            articleFragmentRef.get().adapter.setLoadState(0);
                            articleFragmentRef.get().adapter.notifyDataSetChanged();
                            if ("1".equals(pageNum)) {
                                GroupTabItem groupTabItem = new GroupTabItem();
                                groupTabItem.setName("组合");
                                groupTabItem.setList_type(3);
                                articleFragmentRef.get().productListViewModel.setSelectedGroupTab(groupTabItem);
                                articleFragmentRef.get().productListViewModel.refreshProducts();
                            }
                        } else { // 所有数据都已加载完成
                            // With no more pages, an empty first page keeps load state 0; any
                            // other case gets 3, the same end state the scroll listener sets.
                            if("1".equals(pageNum) && articleFragmentRef.get().adapter.isDataEmpty()){
                                articleFragmentRef.get().adapter.setLoadState(0);
                            }else{
                                articleFragmentRef.get().adapter.setLoadState(3);
                            }
                        }

                        articleFragmentRef.get().recyclerView.post(articleFragmentRef.get().notifyDataSetChanger);
                    }
                    break;
                case ERROR:
                    // Rolls the page counter back so the next scroll retries the failed page.
                    articleFragmentRef.get().productListViewModel.goToPreviousPage();
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        }
    }

    private static class ResourceProductObserver implements Observer<Resource<Page<Product>>> {
        WeakReference<ArticleProductListFragment> productFragmentRef;

        public ResourceProductObserver(ArticleProductListFragment fragment) {
            productFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChanged(@Nullable Resource<Page<Product>> resource) {
            if (resource == null) return;
            if(resource.status != Resource.Status.LOADING){
                productFragmentRef.get().readyToLoadMore = true;
            }
            switch (resource.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    Page<Product> data = resource.data;
                    // Requires at least two rows so add(2, …) is in range; with exactly two rows
                    // the product row is appended at the end.
                    if (data == null || productFragmentRef.get().adapter.getDataList() == null ||
                            productFragmentRef.get().adapter.getDataList().size() < 2) {
                        return;
                    }

                    ArticleProductItem item = new ArticleProductItem();
                    item.setArticle(null);
                    item.setActivity(data.getList());
                    item.setBranch(null);
                    // The products become a single row in the third position, ahead of the
                    // articles that followed.
                    productFragmentRef.get().adapter.getDataList().add(2,item);

                    // “全部”分类，添加banner
                    if (productFragmentRef.get().productListViewModel.getSelectedTabOrDefault().getName().equals("全部")) {
                        ArticleProductItem articleProductItem = new ArticleProductItem();
                        articleProductItem.setArticle(null);
                        articleProductItem.setActivity(null);
                        articleProductItem.setBranch(null);
                        articleProductItem.setBannerWarp(productFragmentRef.get().wrapperViewModel.getBanner());
                        // 添加到第5条下面
                        productFragmentRef.get().adapter.getDataList().add(Math.min(productFragmentRef.get().adapter.getDataList().size(), 5), articleProductItem);
                    }

                    productFragmentRef.get().recyclerView.post(productFragmentRef.get().notifyDataSetChanger);

                    break;
                case ERROR:
                    break;
            }
        }
    }

    private void initView(View v) {
        if(searchMode){
            TextView errorMsg = v.findViewById(R.id.tv_error);
            errorMsg.setText("小蜜酱搜索不到，试试别的关键字吧～");
            Drawable empty = getResources().getDrawable(R.drawable.ic_main_search_empty);
            errorMsg.setCompoundDrawablesWithIntrinsicBounds(null, empty, null, null);
        }
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        notifyDataSetChanger = new NotifyDataSetChanger();
        recyclerView.addOnScrollListener(new AutoScrollTopButtonScrollListener(
                (FloatingActionButton) v.findViewById(R.id.fab), goTopListener));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int itemCount;
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();

                // Lists of up to 60 rows load at 40% scrolled, longer ones at 75%; e.g. 50 rows
                // with the last visible at 20 gives 0.4 and loads. Only downward scrolls count,
                // and an empty list gives -1/0, negative infinity, so nothing loads.
                float promise = itemCount <= 60 ? 0.4f : 0.75f;
                if ((lastVisiblePosition * 1.0f / itemCount) >= promise && dy > 0) {
                    if (productListViewModel.isHasMore()) {
                        loadNextPage();
                    } else {
                        // Sets the end state once, without resetting it on every later scroll
                        // event.
                        if (adapter != null && adapter.getLoadState() != 3) {
                            adapter.setLoadState(3);
                        }
                    }
                }
            }
        });
        adapter = new ArticleProductListAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // Records the selected tab's id as the tracking tag; productListViewModel already exists
        // from onCreate.
        putParam("tagId", String.valueOf(productListViewModel.getSelectedTabOrDefault().getId()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment, so it and the two observers created here outlive view
        // recreation.
        productListViewModel = new ViewModelProvider(this).get(ProductListViewModel.class);
        articleProductObserver = new ResourceArticleProductObserver(this);
        productObserver = new ResourceProductObserver(this);

        Bundle args = getArguments();
        if (args != null) {
            // Only a TabItem under "key.extra" selects a tab; any other value leaves the view
            // model's default.
            Serializable ser = args.getSerializable("key.extra");
            if (ser instanceof TabItem) {
                productListViewModel.setSelectedTab((TabItem) ser);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with EventBus.getDefault().unregister(this) in onDestroyView, so both happen once per view.
        EventBus.getDefault().register(this);

        // Removes every observer this fragment registered before re-observing, so a recreated view
        // doesn't deliver each result twice.
        if (productListViewModel.getArticlesResult().hasObservers()) {
            productListViewModel.getArticlesResult().removeObservers(this);
            productListViewModel.getProductsResult().removeObservers(this);
        }
        productListViewModel.getArticlesResult().observe(this, articleProductObserver);
        productListViewModel.getProductsResult().observe(this, productObserver);
        // Activity-scoped, so the banner it supplies is shared with the host and its other
        // fragments.
        wrapperViewModel = new ViewModelProvider(getActivity()).get( ProductListWrapperViewModel.class);
        View v = inflater.inflate(R.layout.product_article_product_fragment_list, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        productListViewModel.getArticlesResult().removeObserver(articleProductObserver);
        productListViewModel.getProductsResult().removeObserver(productObserver);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        switch (event.getEventType()) {
            // Event -2031 is accepted and deliberately does nothing.
            case -2031:
                break;
            case -200:
                // -200 reloads only when its "refresh" extra is "product"; -203 below reloads
                // unconditionally.
                String tag = event.getExtraString("refresh", null);
                if (tag != null && tag.equals("product")) {
                    try {
                        recyclerView.scrollToPosition(0);
                        productListViewModel.refreshArticles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case -203:
                try {
                    recyclerView.scrollToPosition(0);
                    productListViewModel.refreshArticles();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    private void loadNextPage() {
        // Drops the request while a previous page is still loading.
        if (!readyToLoadMore) return;
        readyToLoadMore = false;
        productListViewModel.loadNextArticles();
        TabItem tab = productListViewModel.getSelectedTabOrDefault();
        if (tab != null) {
            // Tracks the tab id and the page number the view model reports after asking for the
            // next page.
            Tracker.trackEventParam("next_goodlist", String.valueOf(tab.getId()), String.valueOf(productListViewModel.getPageNum()));
        }
    }

    public void onRefresh() {
        productListViewModel.refreshArticles();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In search mode the list stays empty until setKeyword starts a search.
        if (!searchMode) {
            onRefresh();
        }
    }

    @Override
    public String getKeyword() {
        return "key.search.product.history";
    }

    @Override
    public void setKeyword(String keyword) {
        // Uses the adapter, so it only works after onCreateView has run initView.
        adapter.setLoadState(0);
        productListViewModel.setSearchKeyword(keyword);
        productListViewModel.refreshArticles();
        adapter.setSourceName(keyword);
    }

    @Override
    public String getHint() {
        return "搜索感兴趣的内容";
    }

    @Override
    public boolean isEnabled() {
        // Always reports false to the ISearch caller.
        return false;
    }

    class NotifyDataSetChanger implements Runnable {
        @Override
        public void run() {
            if (adapter == null) return;
            // If layout is being computed the notification is dropped, not retried; the next
            // posted run or adapter update shows the change.
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void trackVisibility(boolean visible) {
        // Resumes the adapter's banner when visible and pauses it when hidden; hiding in search
        // mode also wipes the results and keyword.
        super.trackVisibility(visible);
        if (adapter == null) return;
        if (visible) {
            adapter.resumeBanner();
        } else {
            adapter.pauseBanner();
            if(searchMode){
                clearSearchResults();
            }
        }
    }

    /**
     * Empties the list, clears the keyword and resets the load state, so the next search starts
     * fresh.
     */
    public void clearSearchResults() {
        adapter.updateDataList(new ArrayList<ArticleProductItem>(),true);
        productListViewModel.setSearchKeyword(null);
        adapter.setLoadState(0);
    }

    /**
     * Must be set before onCreateView, since initView hands this listener to the scroll-to-top
     * button listener.
     */
    public void setGoTopListener(OnRecycleViewGoTopListener goTopListener) {
        this.goTopListener = goTopListener;
    }

    @Override
    public void setShowHistory(boolean showHistory) {
        // True puts the fragment into search mode.
        this.searchMode = showHistory;
    }
}
