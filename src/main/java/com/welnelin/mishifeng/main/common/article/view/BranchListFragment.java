/*
 * Shows a paged, pull-to-refresh list of Branch results from TagSearchViewModel, and also serves
 * as a search target through ISearch. Requests start from refresh, from setKeyword, or from
 * scrolling near the end of the list. Results come back as Resource updates to ResourceObserver.
 * The observer updates the adapter, the footer, the error view and the readyToLoad and hasMore
 * flags that gate further page loads. The view model is created in onCreate but the adapter only
 * in onCreateView, so setKeyword needs the view to exist, while setShowHistory must be called
 * before the view is built to have any effect.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.provider.ISearch;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.AutoScrollTopButtonScrollListener;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.Branch;
import com.welnelin.mishifeng.main.common.article.viewmodel.TagSearchViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

public class BranchListFragment extends TrackerVisibleFragment implements ISearch {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private BranchAdapter adapter;
    private TagSearchViewModel viewModel;
    private ResourceObserver observer;
    private View errorView;

    /**
     * Cleared whenever a request starts and set back only when ResourceObserver sees SUCCESS or
     * ERROR, so scrolling can start at most one page request at a time.
     */
    private boolean readyToLoad = true;
    /**
     * Recomputed on each successful page as pageNum < totalPage; while it is false, scrolling near
     * the end only sets footer state 2.
     */
    private boolean hasMore = true;
    private boolean refreshEnabled = true;
    /**
     * Set through setShowHistory; when true, the view skips its initial load and uses the
     * search-specific empty message and image.
     */
    private boolean searchMode = false;

    /**
     * Posted to the RecyclerView after each successful page, so the adapter is not notified
     * directly from the observer.
     */
    Runnable notifyTask = new NotifyDataSetChanger();

    private void loadInitialIfNeeded() {
        // In search mode nothing is loaded until setKeyword supplies a keyword.
        if (!searchMode) {
            refresh();
        }
    }

    private void loadNextPage() {
        // Drops repeated scroll callbacks while a request is still in flight.
        if (!readyToLoad) {
            return;
        }
        readyToLoad = false;
        // Footer state 1 is set when a next-page request starts; ResourceObserver later replaces
        // it with 0 or 2.
        adapter.setFooterState(1);
        viewModel.loadNextPage();
    }

    private void initView(View view) {
        errorView = view.findViewById(R.id.layout_error);
        // Tapping the error view retries from the first page.
        errorView.setOnClickListener((v) -> {
            refresh();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Depends on searchMode already being set, because the empty-state text and image are
        // swapped only for search use.
        if (searchMode) {
            TextView errorTv = view.findViewById(R.id.tv_error);
            errorTv.setText("小蜜酱搜索不到，试试别的关键字吧～");
            errorTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_search_empty), null, null);
        }

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener((refreshLayout) -> {
            refresh();
        });
        // refreshEnabled is never changed in this class, so this always passes true.
        refreshLayout.setEnabled(refreshEnabled);
        recyclerView.setAnimationCacheEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.main_anim_layout_fade_in_bottom);
        recyclerView.setLayoutAnimation(animationController);
        recyclerView.addOnScrollListener(new AutoScrollTopButtonScrollListener(view.findViewById(R.id.fab)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                // Long lists trigger later: with 100 items the threshold is 0.75, reached at last
                // visible position 75; with 50 items it is 0.4, reached at position 20.
                float threshold = count > 60 ? 0.75f : 0.4f;
                // On an empty list the last visible position is -1 and -1 / 0f is negative
                // infinity, so no load is triggered.
                if (lastVisiblePosition * 1f / count >= threshold) {
                    // Only downward scrolls count, so scrolling back up past the threshold
                    // requests nothing.
                    if (dy > 0) {
                        if (hasMore) {
                            loadNextPage();
                        } else {
                            if (adapter != null && adapter.getFooterState() != 2) {
                                adapter.setFooterState(2);
                            }
                        }
                    }
                }
            }
        });

        adapter = new BranchAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TagSearchViewModel.class);
        observer = new ResourceObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_article_list, container, false);
        // Observers that this fragment registered on the user results LiveData are removed before
        // the branch results are observed with the view's lifecycle.
        if (viewModel.getUserResultsLiveData().hasObservers()) {
            viewModel.getUserResultsLiveData().removeObservers(this);
        }
        viewModel.getBranchResultsLiveData().observe(getViewLifecycleOwner(), observer);
        initView(view);
        // Runs after initView, so the adapter and error view exist before any result reaches the
        // observer.
        loadInitialIfNeeded();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same ResourceObserver instance is observed again by the next onCreateView.
        viewModel.getBranchResultsLiveData().removeObserver(observer);
    }

    public void refresh() {
        // Blocks scroll-triggered loads until the first page's result arrives.
        readyToLoad = false;
        viewModel.reloadFirstPage();
    }

    @Override
    public void setKeyword(String keyword) {
        // Resets the footer to state 0 before the first page for the new keyword is loaded; the
        // adapter is created in initView, so this must come after onCreateView.
        adapter.setFooterState(0);
        viewModel.setKeyword(keyword);
        viewModel.reloadFirstPage();

    }

    @Override
    public void setShowHistory(boolean showHistory) {
        searchMode = showHistory;
    }

    @Override
    public String getKeyword() {
        // Returns a fixed key string, not the keyword passed to setKeyword.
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

    /**
     * Held only through a WeakReference, so each update returns early once the fragment has been
     * collected.
     */
    private static class ResourceObserver implements Observer<Resource<Page<Branch>>> {
        WeakReference<BranchListFragment> fragmentRef;

        public ResourceObserver(BranchListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChanged(Resource<Page<Branch>> listResource) {
            if (listResource == null || fragmentRef.get() == null) {
                return;
            }
            switch (listResource.status) {
                case SUCCESS:
                    fragmentRef.get().readyToLoad = true;
                    Page<Branch> page = listResource.data;
                    if (page != null) {
                        fragmentRef.get().viewModel.setPageCount(page.getTotalPage());
                        // Example: pageNum 2 with totalPage 3 keeps hasMore true; pageNum 3 with
                        // totalPage 3 sets it false.
                        fragmentRef.get().hasMore = fragmentRef.get().viewModel.getPageNum() < page.getTotalPage();
                        // The second argument is true only when the view model is on page 1.
                        fragmentRef.get().adapter.setData(page.getList(), fragmentRef.get().viewModel.getPageNum() == 1);
                    }
                    if (fragmentRef.get().adapter != null) {
                        if (fragmentRef.get().hasMore) {
                            fragmentRef.get().adapter.setFooterState(0);
                        } else {
                            // The empty state appears only when the response's page_num extra is
                            // "1" and the adapter holds nothing; otherwise the end of the data is
                            // shown as footer state 2.
                            if ("1".equals(listResource.getExtra("page_num")) && fragmentRef.get().adapter.isEmpty()) {
                                fragmentRef.get().errorView.setVisibility(View.VISIBLE);
                            } else {
                                fragmentRef.get().adapter.setFooterState(2);
                            }
                        }
                    }
                    if (fragmentRef.get().refreshLayout != null && fragmentRef.get().refreshLayout.isRefreshing()) {
                        fragmentRef.get().refreshLayout.finishRefresh();
                    }
                    // Notification goes through notifyTask, which skips the call while the
                    // RecyclerView is computing layout.
                    fragmentRef.get().recyclerView.post(fragmentRef.get().notifyTask);
                    break;
                case ERROR:
                    if (fragmentRef.get().refreshLayout != null && fragmentRef.get().refreshLayout.isRefreshing()) {
                        fragmentRef.get().refreshLayout.finishRefresh();
                    }
                    fragmentRef.get().readyToLoad = true;
                    // decrementPage runs before the pageNum check below, so that check sees the
                    // stepped-back value.
                    fragmentRef.get().viewModel.decrementPage();
                    // The error view appears only when no rows are loaded and the page number is
                    // at most 1.
                    if (fragmentRef.get().viewModel.getPageNum() <= 1 && fragmentRef.get().adapter.getItemCount() == 0) {
                        fragmentRef.get().errorView.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showToast(listResource.message);
                    break;
                case LOADING:
                    // Any new request hides an error view that is currently shown.
                    fragmentRef.get().errorView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    class NotifyDataSetChanger implements Runnable {

        @Override
        public void run() {
            // Calling notifyDataSetChanged while RecyclerView is computing layout throws
            // IllegalStateException, so the call is skipped in that case.
            if (adapter != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
