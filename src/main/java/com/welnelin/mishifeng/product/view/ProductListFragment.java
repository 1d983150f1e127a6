/*
 * Shows a paged product list backed by ProductListViewModel, with pull-to-refresh, next-page
 * loading while scrolling, empty and error layouts, and a search mode driven through ISearch.
 * onCreate copies the arguments into the view model and into the source fields used for tracking.
 * onCreateView registers with EventBus, attaches the observer and builds the views in initView,
 * and onViewCreated starts the first load unless search mode is on. ResourceObserver turns each
 * loading, success or error result into adapter data, footer state and error-view visibility, and
 * it reopens the canLoadMore gate that loadNextPage closes. setShowHistory and setGoTopListener
 * only take effect if called before the view is created, because initView reads their values once.
 */
package com.welnelin.mishifeng.product.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.AutoScrollTopButtonScrollListener;
import com.welnelin.mishifeng.common.widget.CommonErrorLayout;
import com.welnelin.mishifeng.common.widget.ListDividerItemDecoration;
import com.welnelin.mishifeng.common.widget.OnRecycleViewGoTopListener;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.model.TabItem;
import com.welnelin.mishifeng.product.view.adapter.ProductListAdapter;
import com.welnelin.mishifeng.product.viewmodel.ProductListViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@SensorsDataFragmentTitle(title = "探店商品列表")
public class ProductListFragment extends TrackerVisibleFragment implements ISearch {
    /**
     * Cleared by loadNextPage and set back by ResourceObserver on any non-LOADING result, so the
     * scroll listener cannot start a second next-page request while one is still loading.
     */
    private boolean canLoadMore = true;
    /**
     * Read in initView for the empty text, in onViewCreated to skip the first load, and in
     * onHiddenChanged to clear results.
     */
    private boolean searchMode = false;
    /**
     * Defaults to true, can be overridden by the "key.can_refresh" argument, and is applied to
     * refreshLayout in initView.
     */
    private boolean canRefresh = true;
    private OnRecycleViewGoTopListener goTopListener;

    private View errorLayout;
    private CommonErrorLayout realErrorLayout;
    private TextView errorText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProductListAdapter adapter;
    private ProductListViewModel viewModel;
    /**
     * Kept in a field so onDestroyView can remove the same instance it added.
     */
    private ResourceObserver resourceObserver;
    /**
     * Posted to the RecyclerView after each successful result to run one more
     * notifyDataSetChanged.
     */
    private NotifyDataSetChanger notifyDataSetChanger;
    private SmartRefreshLayout refreshLayout;
    /**
     * Takes the group tab's title in onCreate, falls back to "探店页" in initView, and is passed to
     * the adapter as the source page.
     */
    private String title = "";
    /**
     * Only moduleName starts as ""; moduleClass1 and moduleClass2 stay null unless the arguments
     * supply them, and initView passes them to the adapter only when they are non-null.
     */
    private String moduleClass1, moduleClass2,moduleName = "";

    /**
     * Depends on viewModel from onCreate; it also fixes the empty text and the go-top listener
     * from current field values, so later changes to searchMode or goTopListener do not reach
     * these views.
     */
    private void initView(View rootView) {
        errorLayout = rootView.findViewById(R.id.layout_error);
        realErrorLayout = rootView.findViewById(R.id.real_error_layout);
        errorText = rootView.findViewById(R.id.tv_error);
        // The empty text is chosen in order: the search message, then the tab's own tip and
        // drawable, then a fixed message for list types 2, 5, 6 and 7; any other type keeps the
        // layout's text.
        if (searchMode) {
            errorText.setText("小蜜酱搜索不到，试试别的关键字吧～");
            errorText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_main_search_empty),null,null);
        } else if (!TextUtils.isEmpty(viewModel.getSelectedGroupTabOrDefault().getUiEmptyTip()) ) {
            errorText.setText(viewModel.getSelectedGroupTabOrDefault().getUiEmptyTip());
            errorText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(viewModel.getSelectedGroupTabOrDefault().getUiEmptyBackgroundResId()),null,null);
        }else {
            int type = viewModel.getSelectedGroupTabOrDefault() != null ? viewModel.getSelectedGroupTabOrDefault().getList_type() : -1;
            if (type == 2 || type == 5 || type == 6 || type == 7) {
                errorText.setText("滴滴滴，一大波套餐正在赶来的路上~");
            }
        }
        // A tap on the error layout reloads from the start, then reports the click to analytics.
        errorLayout.setOnClickListener(v -> {
            refreshData();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(v -> refreshData());
        refreshLayout.setEnabled(canRefresh);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The layout manager is kept in a field because the scroll listener below reads it.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        notifyDataSetChanger = new NotifyDataSetChanger();
        ListDividerItemDecoration listDividerItemDecoration = new ListDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        listDividerItemDecoration.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.product_divider));
        recyclerView.addItemDecoration(listDividerItemDecoration);
        FloatingActionButton fab = rootView.findViewById(com.welnelin.mishifeng.main.common.R.id.fab);
        // goTopListener is handed over here once, so setGoTopListener has to be called before the
        // view is created.
        recyclerView.addOnScrollListener(new AutoScrollTopButtonScrollListener(fab, goTopListener));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisiblePosition;
            private int itemCount;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                // Lists of up to 60 items load early and longer lists load late: with 50 items,
                // last visible index 20 gives 20/50 = 0.4 and triggers; with 100 items, index 75
                // is needed to reach 0.75. Only downward scrolls count.
                float slideLimit = itemCount <= 60 ? 0.4F : 0.75F;
                boolean isSlidingDown = dy > 0;
                if (lastVisiblePosition *1.0F / itemCount >= slideLimit && isSlidingDown) {
                    if (viewModel.isHasMore()) {
                        loadNextPage();
                    } else {
                        // Once there are no more pages, the footer is set to state 3, the same
                        // state the success branch uses for the last page. The check avoids
                        // setting it again on every scroll event.
                        if (adapter != null && adapter.getFooterState() != 3) {
                            adapter.setFooterState(3);
                        }
                    }
                }
            }
        });
        // Created after the scroll listener is added, which is why the listener checks the adapter
        // for null.
        adapter = new ProductListAdapter(getActivity(), recyclerView);
        if ("".equals(title)) {
            title = "探店页";
        }
        if (moduleClass1 != null) {
            adapter.setSourceTag(moduleClass1);
        }
        if (moduleClass2 != null) {
            adapter.setSourceChannel(moduleClass2);
        }
        adapter.setSourcePage(title);
        if (!TextUtils.isEmpty(moduleName)) {
            adapter.setSourceModule(moduleName);
        }
        recyclerView.setAdapter(adapter);
        //分类标签ID
        putParam("tagId", String.valueOf(viewModel.getSelectedGroupTabOrDefault().getList_type()));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model is returned when the view is recreated.
        viewModel = new ViewModelProvider(this).get(ProductListViewModel.class);
        resourceObserver = new ResourceObserver(this);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.getString("module_name_class1") != null) {
                moduleClass1 = bundle.getString("module_name_class1");
            }
            if (bundle.getString("module_name_class2") != null) {
                moduleClass2 = bundle.getString("module_name_class2");
            }
            if (bundle.getString("module_name") != null) {
                moduleName = bundle.getString("module_name");
            }
            // The "key.extra" argument may hold a TabItem or a GroupTabItem; only a GroupTabItem
            // can supply a title.
            Object item = bundle.getSerializable("key.extra");
            if (item instanceof TabItem) {
                viewModel.setSelectedTab((TabItem) item);
            } else if (item instanceof GroupTabItem) {
                viewModel.setSelectedGroupTab((GroupTabItem) item);
                if (((GroupTabItem)item).getTitle() != null) {
                    title = ((GroupTabItem) item).getTitle();
                }
            }
            canRefresh = bundle.getBoolean("key.can_refresh", canRefresh);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView, so registration follows the view's
        // lifetime.
        EventBus.getDefault().register(this);
        // Removes observers bound to the fragment itself as owner; the new one is bound to the
        // view lifecycle so it stops when the view is destroyed.
        if (viewModel.getProductsResult().hasObservers()) {
            viewModel.getProductsResult().removeObservers(this);
        }
        viewModel.getProductsResult().observe(getViewLifecycleOwner(), resourceObserver);
        View rootView = inflater.inflate(R.layout.product_fragment_list, container, false);
        initView(rootView);
        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        viewModel.getProductsResult().removeObserver(resourceObserver);
        super.onDestroyView();
    }

    /**
     * Hiding releases the adapter's tracking and showing flushes it, the same as
     * setUserVisibleHint does for pager visibility.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null) {
            if (!hidden) {
                adapter.flushTrackEvents();
            } else {
                adapter.release();
            }
            // 搜索模式下列表页隐藏时清空已有item
            if (hidden && searchMode) {
                clearList();
            }
        }
    }

    /**
     * Event -222 switches the list type, reloads and then falls through into the -200 handling.
     * That handling scrolls back to the top only when the "refresh" extra equals "product", the
     * fragment is visible and the list has items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        switch (event.getEventType()) {
            case -222:
                int listType = (int) event.getExtra("packageType", null);
                viewModel.setListType(listType);
                viewModel.refreshProducts();
                adapter.notifyDataSetChanged();
                // fall through
            case -200:
                String refresh = event.getExtraString("refresh", null);
                if (refresh != null && refresh.equals("product")) {
                    try{
                        // Any exception thrown while scrolling is swallowed so the event handler
                        // never propagates it.
                        if (recyclerView != null && this.getUserVisibleHint() && !adapter.isListEmpty()) {
                            recyclerView.scrollToPosition(0);
                        }
                    }catch (Throwable throwable){
                        //ignore
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In search mode nothing loads until setKeyword supplies a keyword.
        if (!searchMode) {
            refreshData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (adapter != null) {
            if (isVisibleToUser) {
                adapter.flushTrackEvents();
            } else {
                adapter.release();
            }
        }
    }

    /**
     * Returns at once while an earlier next-page request has produced no non-loading result yet.
     */
    private void loadNextPage() {
        if (!canLoadMore) {
            return;
        }
        canLoadMore = false;
        viewModel.loadNextProducts();
        GroupTabItem item = viewModel.getSelectedGroupTabOrDefault();
        if (item != null) {
            // Sends the list type and the view model's page number after loadNextProducts has been
            // called.
            Tracker.trackEventParam("next_goodlist", String.valueOf(item.getList_type()), String.valueOf(viewModel.getPageNum()));
        }
    }

    /**
     * Uses the adapter, so it must run after the view has been created; the footer is reset before
     * the new search is loaded.
     */
    @Override
    public void setKeyword(String keyword) {
        adapter.setFooterState(0);
        viewModel.setSearchKeyword(keyword);
        viewModel.refreshProducts();
        adapter.setSearchKeyword(keyword);
    }

    /**
     * Passes true as the adapter's second argument, the same flag the observer uses for page "1",
     * and also drops the view model's keyword.
     */
    public void clearList() {
        adapter.setDataList(new ArrayList<>(), true);
        viewModel.setSearchKeyword(null);
        adapter.setFooterState(0);
    }

    public void refreshData() {
        viewModel.refreshProducts();
    }

    public void setGoTopListener(OnRecycleViewGoTopListener listener) {
        this.goTopListener = listener;
    }

    @Override
    public void setShowHistory(boolean showHistory) {
        // searchMode is only read during view creation and visibility changes, so this must be set
        // before onCreateView.
        searchMode = showHistory;
    }

    @Override
    public String getKeyword() {
        // Returns a fixed string, not the text passed to setKeyword.
        return "key.search.product.history";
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
     * Skips the update while the RecyclerView is computing a layout, when RecyclerView rejects
     * notifyDataSetChanged.
     */
    class NotifyDataSetChanger implements Runnable {

        @Override
        public void run() {
            if (adapter == null || recyclerView.isComputingLayout()) return;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, with a weak reference, so the LiveData does not hold the fragment strongly through
     * its observer.
     */
    private static class ResourceObserver implements Observer<Resource<Page<Product>>> {
        WeakReference<ProductListFragment> fragmentRef;

        public ResourceObserver(ProductListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChanged(Resource<Page<Product>> resource) {
            if (resource == null) {
                return;
            }
            // Every SUCCESS or ERROR result reopens the next-page gate.
            if (!(resource.status == Resource.Status.LOADING)) {
                fragmentRef.get().canLoadMore = true;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (fragmentRef.get().refreshLayout != null && fragmentRef.get().refreshLayout.isRefreshing()) {
                        fragmentRef.get().refreshLayout.finishRefresh();
                    }
                    // The second argument to setDataList is true only when the page_num extra is
                    // "1".
                    String pageNum = resource.getExtraString("page_num");
                    Page<Product> data = resource.data;
                    if (data != null) {
                        fragmentRef.get().viewModel.setPageSerial(data.getPageSerial());
                        fragmentRef.get().viewModel.setPageCount(data.getTotalPage());
                        fragmentRef.get().adapter.setDataList(resource.data.getList(), "1".equals(pageNum));
                    }
                    if (fragmentRef.get().adapter != null) {
                        // If more pages remain, the footer goes back to 0. Otherwise an empty
                        // first page shows the error layout in place of the list, and a later page
                        // sets footer 3.
                        if (fragmentRef.get().viewModel.isHasMore()) {
                            Timber.e("SUCCESS refresh");
                            fragmentRef.get().adapter.setFooterState(0);
                            fragmentRef.get().adapter.notifyDataSetChanged();
                        } else {
                            if ("1".equals(pageNum) && fragmentRef.get().adapter.isListEmpty()) {
                                fragmentRef.get().errorLayout.setVisibility(View.VISIBLE);
                                fragmentRef.get().errorText.setVisibility(View.VISIBLE);
                                fragmentRef.get().refreshLayout.setVisibility(View.GONE);
                                fragmentRef.get().adapter.setFooterState(0);
                            } else {
                                fragmentRef.get().adapter.setFooterState(3);
                            }
                        }
                        // 先刷新一次
                        fragmentRef.get().recyclerView.post(fragmentRef.get().notifyDataSetChanger);
                    }
                    break;
                case LOADING:
                    fragmentRef.get().errorLayout.setVisibility(View.GONE);
                    fragmentRef.get().refreshLayout.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    bindErrorListener();
                    // Codes map to error types: -101 gives 1000; 401 to 499 give 1001, for example
                    // 404; anything else gives 1002, including 400 and 500 because the bounds are
                    // exclusive.
                    final int code = resource.code;
                    if(code == -101){
                        fragmentRef.get().realErrorLayout.setErrorCode(1000);
                    }else if(code > 400 && code < 500){
                        fragmentRef.get().realErrorLayout.setErrorCode(1001);
                    }else{
                        fragmentRef.get().realErrorLayout.setErrorCode(1002);
                    }
                    fragmentRef.get().realErrorLayout.setVisibility(View.VISIBLE);
                    if (fragmentRef.get().refreshLayout != null && fragmentRef.get().refreshLayout.isRefreshing()) {
                        fragmentRef.get().refreshLayout.finishRefresh();
                    }
                    // The page is stepped back before the empty check below, which reads
                    // getPageNum.
                    fragmentRef.get().viewModel.goToPreviousPage();
                    // 首页加载出错且列表为空时，显示错误页
                    if (fragmentRef.get().viewModel.getPageNum() <= 1 && fragmentRef.get().adapter.getItemCount() == 0) {
                        fragmentRef.get().errorLayout.setVisibility(View.VISIBLE);
                        fragmentRef.get().refreshLayout.setVisibility(View.GONE);
                    }
                    ToastUtils.showToast(resource.getMessage());
                    break;
                default:
                    break;
            }
        }

        /**
         * Rebinds on every error: the retry button reloads through refreshProducts, and the
         * settings button opens the app's system settings.
         */
        private void bindErrorListener() {
            fragmentRef.get().realErrorLayout.setBtnClickListener(new CommonErrorLayout.BtnClickListener() {
                @Override
                public void onRefresh() {
                    fragmentRef.get().viewModel.refreshProducts();
                }

                @Override
                public void onSetting() {
                    PermissionUtil.openAppSettings(fragmentRef.get().getActivity());
                }

            });
        }
    }
}
