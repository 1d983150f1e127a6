/*
 * Shows a paged list of free-meal activities with pull-to-refresh, load-more, a header banner with
 * rotating winner notices, and sign-up/cancel actions per row. Refresh and load-more ask the view
 * model for a page. Results come back through two LiveData streams observed in initListener: page
 * results feed showProducts and showWinnerBanner, and toggle results flip an item's entered flag
 * locally. The view model is activity-scoped when the fragment has no arguments and
 * fragment-scoped otherwise. onViewCreated must assign viewModel before initListener subscribes.
 * The observers are bound to the view lifecycle, which is not yet started at that point, so the
 * first delivery comes after the adapter is built.
 */
package com.welnelin.mishifeng.product.free;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.FastClickUtils;
import com.welnelin.mishifeng.common.util.TimeManager;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.CustomLoadMoreView;
import com.welnelin.mishifeng.common.widget.ListDividerItemDecoration;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.free.model.FreePage;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.welnelin.mishifeng.product.free.viewmodel.ProductFreeViewModel;
import com.welnelin.mishifeng.product.view.adapter.ProductFreeListAdapter;
import com.welnelin.mishifeng.product.widget.NotificationLayout;
import com.welnelin.mishifeng.product.widget.ProductFreeSuccessDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @Description: 免费餐活动列表
 */
@SensorsDataFragmentTitle(title = "霸王餐列表")
public class ProductFreeListFragment extends TrackerVisibleFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ProductFreeViewModel viewModel;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    /**
     * Drives the winner-notice rotation. It is replaced on each banner update and cancelled in
     * onDestroy.
     */
    private Timer timer;
    private NotificationLayout notify;
    private TextView rule;
    private ImageView headImage;
    private TextView titleTv;
    private ProductFreeListAdapter adapter;
    /**
     * Last page received from the view model; it is replaced by every successful page result.
     */
    private FreePage<ProductFreeModel> freePage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_product_free_fragment_list, container, false);
    }

    /**
     * Subscribes with getViewLifecycleOwner(), so both observers detach when the view is destroyed
     * and are added again for a new view.
     */
    private void initListener() {
        viewModel.getToggleFreeResult().observe(getViewLifecycleOwner(), result -> {
            // onDestroyView sets loadingDialog to null, so a toggle result that arrives after the
            // view is gone is dropped here.
            if (loadingDialog == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    loadingDialog.showSafely();
                    break;
                case SUCCESS:
                    View decorView = getActivity().findViewById(android.R.id.content);
                    // If the content view is no longer attached to a window, the handler returns
                    // before dismissing the dialog or flipping the entered flag.
                    if (decorView.getWindowToken() == null) {
                        return;
                    }
                    // The entered flag still holds its value from before the toggle. "not entered"
                    // therefore means the request was a sign-up ("报名成功"), and "entered" means a
                    // cancellation ("取消成功").
                    ToastUtils.showToast(!viewModel.getProductFree().getActivity().isEntered() ? "报名成功" : "取消成功");
                    if (!viewModel.getProductFree().getActivity().isEntered()) {
                        // The success dialog, with the item's share data, appears only after a
                        // sign-up. Showing a fragment after the host has saved its state throws
                        // IllegalStateException, which is caught so the toggle still completes.
                        try {
                            Bundle bundle = new Bundle();
                            ProductFreeSuccessDialogFragment freeSuccessDialogFragmentpFragment = new ProductFreeSuccessDialogFragment();
                            bundle.putParcelable("free_share", viewModel.getProductFree().getShare());
                            freeSuccessDialogFragmentpFragment.setArguments(bundle);
                            freeSuccessDialogFragmentpFragment.show(getChildFragmentManager(), "ProductFreeSuccessDialogFragment");
                        } catch (IllegalStateException exception) {
                            exception.printStackTrace();
                        }
                    }
                    loadingDialog.dismissSafely();
                    // The local flag is flipped instead of reloading the page, and then the whole
                    // list is redrawn so the row's button reflects the new state.
                    viewModel.getProductFree().getActivity().setEntered(!viewModel.getProductFree().getActivity().isEntered());
                    adapter.notifyDataSetChanged();
                    break;
                case ERROR:
                    loadingDialog.dismissSafely();
                    ToastUtils.showToast(result.message);
                    break;
            }
        });

        viewModel.getFreePageResult().observe(getViewLifecycleOwner(), freePageResource -> {
            if (freePageResource == null) return;
            //异常捕获防止崩溃
            try {
                // Every finished result, success or error, stops the pull spinner and re-enables
                // load-more, which the LOADING case switches off so no second request starts
                // mid-load.
                if (freePageResource.status != Resource.Status.LOADING && adapter != null) {
                    refreshLayout.setRefreshing(false);
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                }
                switch (freePageResource.status) {
                    case LOADING:
                        adapter.getLoadMoreModule().setEnableLoadMore(false);
                        break;
                    case SUCCESS:
                        freePage = freePageResource.data;
                        // An empty or missing page ends load-more and returns early. On the first
                        // page the list is cleared; total pages, share mode and banner keep their
                        // previous values.
                        if (freePage == null || freePage.getList() == null || freePage.getList().isEmpty()) {
                            // The page number arrives as the string extra "page_num", so the first
                            // page is detected by comparing with "1".
                            if ("1".equals(freePageResource.getExtra("page_num"))) {
                                adapter.setNewData(new ArrayList<>());
                            }
                            adapter.getLoadMoreModule().loadMoreEnd();
                            return;
                        }
                        // Total pages decide isHasMore below. More pages lead to loadMoreComplete,
                        // which lets the next scroll load again; no more pages lead to
                        // loadMoreEnd.
                        viewModel.updateHasMore(freePage.getTotalPage());
                        viewModel.setShareMode(freePage.share);
                        boolean firstPage = "1".equals(freePageResource.getExtra("page_num"));
                        showProducts(freePage.getList(), firstPage);
                        showWinnerBanner(freePage.topBanner, freePage.winnerList);
                        if (viewModel.isHasMore()) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                        break;
                    case ERROR:
                        ToastUtils.showToast(freePageResource.message);
                        adapter.getLoadMoreModule().loadMoreFail();
                        break;
                }
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Cancelling the timer stops its background thread from posting further winner notices after
     * the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.clearAll();
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Setting loadingDialog to null also makes the toggle observer ignore later results.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.clearAll();
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
    }

    /**
     * Pull-to-refresh, the empty-view button and the first load all pass true; the load-more
     * listener passes false.
     */
    @Override
    public void onRefresh() {
        viewModel.loadFreePage(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = LoadingDialog.create(getContext());
        FloatingActionButton availableButton = view.findViewById(R.id.fab);
        // Without arguments the fragment shares the host activity's view model, so a share mode it
        // stores is visible to the host's share buttons. It also shows the button that opens "my
        // free meals" behind a login. With arguments it keeps a private view model and hides that
        // button.
        if (getArguments() == null) {
            viewModel = new ViewModelProvider(getActivity()).get(ProductFreeViewModel.class);
            availableButton.show();
            availableButton.setOnClickListener(v -> {
                JumpService.navigateLoginRequired("/product/myproductfree/", null, true);
                Tracker.trackEvent("ex_home_tag");
                HashMap<String, Object> map = new HashMap<>();
                map.put("page_name", "我的霸王餐");
                TrackEvent.Builder trackEvent= TrackEvent.track();
                trackEvent.setValue(map);
                Tracker.trackEventObject("my_freemeal", trackEvent.build());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            viewModel = new ViewModelProvider(this).get(ProductFreeViewModel.class);
            availableButton.hide();
        }
        initListener();
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        notify = view.findViewById(R.id.notify_layout);
        rule = view.findViewById(R.id.rule);
        headImage = view.findViewById(R.id.image_head);
        titleTv = view.findViewById(R.id.tv_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Uses the same rule fallback as the host activity: customer service when the rule setting
        // is empty. It also logs a rule-click event naming the list page in every case.
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppConfig.getInstance().getFreeActivityRule())) {
                    JumpService.openCustomerService();
                } else {
                    JumpService.openScheme(AppConfig.getInstance().getFreeActivityRule());
                    Tracker.trackEvent("c_freeMeal_rules");
                }
                TrackEvent.Builder builder= TrackEvent.track();
                builder.put("page_name", "霸王餐列表");
                Tracker.trackEventObject("freemeal_rule", builder.build());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ListDividerItemDecoration itemDecoration = new ListDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDivider(getActivity().getDrawable(R.drawable.product_divider));
        recyclerView.addItemDecoration(itemDecoration);
         // Starts with an empty list. The view model is passed to the adapter, which may read from
         // it while binding rows.
         adapter = new ProductFreeListAdapter(new ArrayList<>(0), recyclerView);
        adapter.setViewMode(viewModel);

        // Only the submit button reacts. Taps within 200 ms of the previous one are ignored, and a
        // logged-out user is sent to login first. There are three branches: an entered item asks
        // to confirm cancelling and toggles with null; an item that is not free asks to pay honey
        // and toggles with false; a free item toggles with true at once.
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() == R.id.btn_submit) {
                if (FastClickUtils.isFastClick(200)) return;
                if (!AccountUtils.isLoggedIn()) {
                    JumpService.startLogin(null);
                    return;
                }
                ProductFreeModel productFree = (ProductFreeModel) adapter.getItem(position);
                if (productFree.getActivity().isEntered()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    int msgId = productFree.getActivity().isFree() ? R.string.product_free_product_entry_free : R.string.product_free_product_entry;
                    builder.setMessage(msgId);
                    // The positive button ("再想想") only records the click; the cancellation runs
                    // from the negative button ("确认取消").
                    builder.setPositiveButton("再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                    builder.setNegativeButton("确认取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // setProductFree must come before toggleFree, because the toggle
                            // observer reads getProductFree to know which item's flag to flip and
                            // what share data to show.
                            viewModel.setProductFree(productFree);
                            viewModel.toggleFree(null);
                            ProductFreeModel productFreeModel = (ProductFreeModel) adapter.getItem(position);
                            if (productFreeModel != null && productFreeModel.getActivity() != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>() {{
                                    put("freeMealId", String.valueOf(productFreeModel.getActivity().getId()));
                                    // ifApplied is read right after toggleFree is called. The
                                    // local flag only changes in the toggle observer's SUCCESS
                                    // case.
                                    put("ifApplied", productFreeModel.getActivity().isEntered() ? "1" : "0");
                                }};
                                Tracker.trackEventMap("c_freeMeal_apply", map);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            } else {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }
                    });
                    builder.show();
                } else if (!productFree.getActivity().isFree()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // A missing or non-positive honey fee is shown as 500: entryHoney 0 gives
                    // "支付500g蜂蜜", while 800 gives "支付800g蜂蜜".
                    String entryInfo = String.format("您的等级暂不满足报名条件，是否支付%sg蜂蜜一键报名？", productFree.getActivity().getEntryHoney() <= 0 ? 500 : productFree.getActivity().getEntryHoney());
                    builder.setMessage(entryInfo);
                    builder.setPositiveButton("一键报名", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewModel.setProductFree(productFree);
                            viewModel.toggleFree(false);
                            ProductFreeModel productFreeModel = (ProductFreeModel) adapter.getItem(position);
                            if (productFreeModel != null && productFreeModel.getActivity() != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>() {{
                                    put("freeMealId", String.valueOf(productFreeModel.getActivity().getId()));
                                    put("ifApplied", productFreeModel.getActivity().isEntered() ? "1" : "0");
                                }};
                                Tracker.trackEventMap("c_freeMeal_apply", map);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            } else {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }
                    });
                    builder.setNegativeButton("遗憾离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                    builder.show();
                } else {
                    viewModel.setProductFree(productFree);
                    viewModel.toggleFree(true);
                    ProductFreeModel productFreeModel = (ProductFreeModel) adapter.getItem(position);
                    if (productFreeModel != null && productFreeModel.getActivity() != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>() {{
                            put("freeMealId", String.valueOf(productFreeModel.getActivity().getId()));
                            put("ifApplied", productFreeModel.getActivity().isEntered() ? "1" : "0");
                        }};
                        Tracker.trackEventMap("c_freeMeal_apply", map);
                    }
                }
            }
        });
        // Row taps open the detail route with the activity id as a string and the list page as the
        // source, then log the row's status from getFreeStatus.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            ProductFreeModel freeModel = (ProductFreeModel) adapter.getItem(position);
            if(freeModel!=null && freeModel.getActivity()!=null){
                Bundle bundle1 = new Bundle();
                bundle1.putString("id", String.valueOf(freeModel.getActivity().getId()));
                bundle1.putString("pagefrom", "霸王餐列表");
                JumpService.navigate("/product/detailfree", bundle1);
                //c_freemeals
                HashMap<String, Object> map = new HashMap<String, Object>() {{
                    put("freeMealId", String.valueOf(freeModel.getActivity().getId()));
                    put("freeActivityStatus", getFreeStatus(freeModel));
                    put("ifApplied", freeModel.getActivity().isEntered() ? "1" : "0");
                }};
                Tracker.trackEventMap("c_freemeals", map);
            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> viewModel.loadFreePage(false));
         adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        // The empty view's button is kept invisible, but it is still wired to reload the first
        // page.
        View empty = LayoutInflater.from(getContext()).inflate(R.layout.product_free_list_empty, null);
        TextView goTv = empty.findViewById(R.id.btn_go);
        goTv.setVisibility(View.INVISIBLE);
        goTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onRefresh();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        adapter.setEmptyView(empty);
        recyclerView.setAdapter(adapter);
        // Makes the first load once everything above is in place.
        onRefresh();
    }

    /**
     * Maps an item to a tracking code: "1" if entered, otherwise "2" for item type 0, "3" for item
     * type 1, and "" for anything else. For example, a non-entered type-1 item gives "3", while a
     * type-2 header gives "".
     */
    public static Object getFreeStatus(ProductFreeModel productFree) {
        if(productFree.getActivity().isEntered()){
            return "1";
        }
        if(productFree.getItemType() == 0){
            return "2";
        }
        if(productFree.getItemType() == 1){
            return "3";
        }
        return "";
    }

    /**
     * An empty banner URL hides the header image, the notice strip and the rule link, and returns
     * without touching the timer. A null winner list loads the image but also keeps the current
     * timer.
     */
    private void showWinnerBanner(String url, ArrayList<FreePage.WinnerBean> winnerList) {
        if (TextUtils.isEmpty(url)) {
            headImage.setVisibility(View.GONE);
            notify.setVisibility(View.GONE);
            rule.setVisibility(View.GONE);
            return;
        }
        Glide.with(headImage).load(url).into(headImage);
        if (winnerList == null) return;
        if (timer != null) {
            timer.cancel();
        }
        // The previous timer is cancelled first so that two rotations never run at once.
        timer = new Timer();
        //循环
         LinkedBlockingQueue<FreePage.WinnerBean> temp = new LinkedBlockingQueue<>(winnerList);
        // The first tick runs at once, then one runs every 4000 ms. With winners A, B and C,
        // polling C empties the queue and it is refilled, so the next tick shows A again. An empty
        // list polls null each tick and shows nothing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
               FreePage.WinnerBean winner = temp.poll();
                if (temp.size() <= 0) temp.addAll(winnerList);
                if (winner == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                notify.showNotification(winner.userAvatar, winner.showText, 2000);
            }
        }, 0, 4000);
    }

    /**
     * The title is visible only when this page holds type-0 items. After the rows are placed, an
     * "ended" header (item type 2) is inserted before the first expired row, unless a header
     * already comes before any expired row.
     */
    private void showProducts(List<ProductFreeModel> products, boolean firstPage) {
        List<ProductFreeModel>[] free = splitByItemType(products);
        if (free[0] == null || free[0].isEmpty()) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
        }

        // The first page replaces the data: type-0 items first, then type-1 items.
        if (firstPage) {
            free[0].addAll(free[1]);
            adapter.setNewData(free[0]);
        } else {
            //新的类型0条目插在已有类型0条目之后，类型1条目追加到末尾
            List<ProductFreeModel>[] lists = splitByItemType(adapter.getData());
             // The insert index is the number of type-0 rows already in the list. Headers of type
             // 2 are not counted because splitByItemType drops them.
             adapter.addData(lists[0].size(), free[0]);
            adapter.addData(free[1]);
        }

        // The walk stops at an existing header, or after inserting a header at the first expired
        // row, so one pass adds at most one header.
        for (int i = 0; i < adapter.getData().size(); i++) {
            ProductFreeModel productFreeModel = (ProductFreeModel) adapter.getData().get(i);
            if (productFreeModel.getItemType() == 2) {
                //展示过已结束标题了
                break;
            }
            //当前时间大于活动结束时间，在此处插入已结束标题
            if (productFreeModel.getActivity().getEndTime() * 1000L < TimeManager.getInstance().getServerTime()) {
                ProductFreeModel itemModel = new ProductFreeModel();
                itemModel.setItemType(2);
                adapter.addData(i, itemModel);
                break;
            }

        }
    }

    /**
     * Returns new lists, so callers may modify them: index 0 holds item type 0, index 1 holds item
     * type 1, and every other type is dropped.
     */
    private List<ProductFreeModel>[] splitByItemType(List<ProductFreeModel> results) {
        List<ProductFreeModel>[] result = new ArrayList[2];
        result[0] = new ArrayList<>();
        result[1] = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            ProductFreeModel item = results.get(i);
            if (item.getItemType() == 0) {
                result[0].add(item);
            } else if (item.getItemType() == 1) {
                result[1].add(item);
            }
        }
        return result;
    }
}
