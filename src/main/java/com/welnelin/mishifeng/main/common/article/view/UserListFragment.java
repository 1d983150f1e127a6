/*
 * Fragment showing a paged list of users from TagSearchViewModel's user results. The flow runs as
 * follows: reload asks for the first page, and scrolling far enough calls loadNextPage.
 * ResourceObserver then appends the page and sets the hasMore flag, the footer, the error view and
 * the refresh state. The loadReady flag is cleared whenever a request starts and set again on
 * SUCCESS or ERROR, so only one scroll-triggered page request runs at a time. As an ISearch it
 * reloads when the keyword changes. When setShowHistory(true) is called before the view is
 * created, it skips the automatic first load and shows a search-specific empty text.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.graphics.drawable.Drawable;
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
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.viewmodel.TagSearchViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

public class UserListFragment extends TrackerVisibleFragment implements ISearch {
    
    private UserInfoAdapter adapter;
    private TagSearchViewModel viewModel;
    private RecyclerView recyclerView;
    /**
     * False while a page request is running; loadNextPage returns early until the observer sets it
     * back to true.
     */
    private boolean loadReady = true;
    /**
     * Whether pages remain, computed on each SUCCESS as the current page number being below the
     * total page count.
     */
    private boolean hasMore = true;
    private View errorView;
    private SmartRefreshLayout refreshLayout;
    private boolean refreshEnabled = true;
    private ResourceObserver observer;
    /**
     * Set through setShowHistory and read only when the view is created, in initView and
     * loadOnStart.
     */
    private boolean searchMode = false;

    /**
     * In search mode nothing loads until setKeyword is called.
     */
    private void loadOnStart() {
        if (!searchMode) {
            reload();
        }
    }

    /**
     * Shows footer type 1 while the next page loads. Type 0 or 2 replaces it when the response
     * arrives.
     */
    private void loadNextPage() {
        if (!loadReady) {
            return;
        }

        loadReady = false;

        adapter.setFooterType(1);
        viewModel.loadNextPage();
    }

    private void initView(View root) {

        errorView = root.findViewById(R.id.layout_error);
        errorView.setOnClickListener(v -> {
            reload();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Only the empty-state text and icon change in search mode; the loading logic is the same.
        if (searchMode) {
            TextView tvError = root.findViewById(R.id.tv_error);
            tvError.setText("小蜜酱搜索不到，试试别的关键字吧～");
            Drawable dra = getResources().getDrawable(R.drawable.ic_main_search_empty);
            tvError.setCompoundDrawablesWithIntrinsicBounds(null, dra, null, null);
        }

        refreshLayout = root.findViewById(R.id.refresh_layout);
        // Pull-to-refresh goes through the same reload as the error view, so the observer ends the
        // refresh animation.
        refreshLayout.setOnRefreshListener(layout -> reload());

        refreshLayout.setEnabled(refreshEnabled);

        recyclerView.setAnimationCacheEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        final LayoutAnimationController layoutAnimationController = AnimationUtils
                .loadLayoutAnimation(getContext(),
                        R.anim.main_anim_layout_fade_in_bottom);
        recyclerView.setLayoutAnimation(layoutAnimationController);
        recyclerView.addOnScrollListener(
                new AutoScrollTopButtonScrollListener((FloatingActionButton) root.findViewById(R.id.fab)));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int total = layoutManager.getItemCount();
                // Load the next page early: after 40% of short lists, 75% of long ones
                float percent = (float) lastVisiblePosition / total;
                if (percent >= (total <= 60 ? 0.4f : 0.75f)) {
                    // Only downward scrolls count, so scrolling back up near the end does not
                    // start requests.
                    if (dy > 0) {
                        if (!hasMore) {
                            // The check stops the footer from being reset, with a full notify, on
                            // every scroll event at the end of the list.
                            if (adapter != null && adapter.getFooterType() != 2) {
                                adapter.setFooterType(2);
                            }

                        } else {
                            loadNextPage();
                        }
                    }

                }
            }
        });
        // The adapter is created after the scroll listeners are attached, which is why the
        // listener checks adapter for null.
        adapter = new UserInfoAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TagSearchViewModel.class);
        // One observer per fragment instance; it is reused each time the view is recreated.
        observer = new ResourceObserver(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.main_fragment_article_list, container, false);
        // This only removes observers tied to the fragment itself. The observer added below is
        // bound to the view lifecycle and is removed in onDestroyView.
        if (viewModel.getUserResultsLiveData().hasObservers()) {
            viewModel.getUserResultsLiveData().removeObservers(this);
        }
        viewModel.getUserResultsLiveData()
                .observe(getViewLifecycleOwner(), observer);
        initView(root);
        loadOnStart();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the shared observer so the next onCreateView can attach it again to the new
        // view lifecycle.
        viewModel.getUserResultsLiveData().removeObserver(observer);
    }

    /**
     * Clearing loadReady blocks scroll-triggered page loads until the first page's response
     * arrives.
     */
    public void reload() {
        loadReady = false;
        viewModel.reloadFirstPage();
    }

    /**
     * Uses the adapter, so this must only be called after the view has been created. The footer is
     * hidden before the new search starts.
     */
    @Override
    public void setKeyword(String text) {
        adapter.setFooterType(0);
        viewModel.setKeyword(text);
        reload();
    }

    @Override
    public void setShowHistory(boolean history) {
        // Has an effect only when called before onCreateView, since searchMode is read while the
        // view is built.
        searchMode = history;
    }

    /**
     * Returns a fixed string no matter what keyword was passed to setKeyword.
     */
    @Override
    public String getKeyword() {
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
     * Static and holding only a weak reference, so the observer does not keep a destroyed fragment
     * alive. Updates are dropped once the fragment has been collected.
     */
    private static class ResourceObserver
            implements Observer<Resource<Page<UserInfo>>> {

        WeakReference<UserListFragment> fragmentRef;

        public ResourceObserver(UserListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChanged(Resource<Page<UserInfo>> resource) {
            if (resource == null || fragmentRef.get() == null) return;
            switch (resource.status) {
                case SUCCESS: {
                    fragmentRef.get().loadReady = true;
                    Page<UserInfo> page = resource.data;
                    if (page != null) {
                        // Example: on page 2 of 3, hasMore is true and the rows are appended. On
                        // page 1 the adapter is cleared first, so a reload replaces the list.
                        fragmentRef.get().viewModel.setPageCount(page.getTotalPage());
                        fragmentRef.get().hasMore =
                                fragmentRef.get().viewModel.getPageNum() < page.getTotalPage();
                        fragmentRef.get().adapter.appendItems(page.getList(),
                                fragmentRef.get().viewModel.getPageNum() == 1);

                    }
                    if (fragmentRef.get().adapter != null) {
                        if (fragmentRef.get().hasMore) {
                            fragmentRef.get().adapter.setFooterType(0);
                        } else {
                            // When there are no more pages, an empty first page shows the error
                            // view as the empty state. Any other page shows footer type 2.
                            if ("1".equals(resource.getExtra("page_num")) && fragmentRef.get().adapter
                                    .isEmpty()) {
                                fragmentRef.get().errorView.setVisibility(View.VISIBLE);
                            } else {
                                fragmentRef.get().adapter.setFooterType(2);
                            }
                        }
                    }
                    if (fragmentRef.get().refreshLayout != null && fragmentRef.get().refreshLayout
                            .isRefreshing()) {
                        fragmentRef.get().refreshLayout.finishRefresh();
                    }

                    // Queues a second full notify after the current frame; NotifyDataSetChanger
                    // skips it if a layout is running then.
                    fragmentRef.get().recyclerView.post(fragmentRef.get().notifyChanger);
                    break;
                }
                case ERROR: {
                    if (fragmentRef.get().refreshLayout != null && fragmentRef.get().refreshLayout
                            .isRefreshing()) {
                        fragmentRef.get().refreshLayout.finishRefresh();
                    }
                    fragmentRef.get().loadReady = true;
                    // The empty-state view appears only when, after decrementPage, the page number
                    // is at most 1 and the adapter has no rows at all.
                    fragmentRef.get().viewModel.decrementPage();

                    if (fragmentRef.get().viewModel.getPageNum() <= 1 && fragmentRef.get().adapter
                            .getItemCount() == 0) {
                        fragmentRef.get().errorView.setVisibility(View.VISIBLE);
                    }

                    ToastUtils.showToast(resource.message);
                    break;
                }
                case LOADING: {
                    // Each new request hides the empty or error view until its result comes back.
                    fragmentRef.get().errorView.setVisibility(View.GONE);
                    break;
                }
            }

        }
    }

    /**
     * A single Runnable is reused for every posted notify, so no new object is made per page.
     */
    Runnable notifyChanger = new NotifyDataSetChanger();

    class NotifyDataSetChanger implements Runnable {

        @Override
        public void run() {

            // Notifying during a layout pass throws IllegalStateException, so the notify is
            // skipped in that case.
            if (adapter != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
