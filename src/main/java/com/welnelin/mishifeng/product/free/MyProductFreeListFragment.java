/*
 * Lists a user's free-meal entries of one list type, read from the "type" argument, with
 * pull-to-refresh, paged load-more and per-row actions. onViewCreated registers with EventBus,
 * creates the view model, starts observing its product-list LiveData, builds the adapter and empty
 * view, then calls onRefresh to request the first page. Pages arrive through the observer in
 * initListener, which replaces or appends rows and drives the adapter's load-more state. A
 * matching NotifyEvent reloads the first page and shows a confirmation dialog, and row buttons
 * route to redeem, publish, view or edit screens depending on their tag text.
 */
package com.welnelin.mishifeng.product.free;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.CustomLoadMoreView;
import com.welnelin.mishifeng.common.widget.ListDividerItemDecoration;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.free.viewmodel.ProductFreeViewModel;
import com.welnelin.mishifeng.product.view.adapter.MyProductFreeListAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SensorsDataFragmentTitle(title = "我的霸王餐列表")
public class MyProductFreeListFragment
        extends TrackerVisibleFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private LoadingDialog loadingDialog;
    private ProductFreeViewModel viewModel;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Copied from the "type" argument in onViewCreated; it selects which list the view model
     * loads, which empty view is shown, and which NotifyEvents this fragment reacts to.
     */
    private int listType;
    private AlertDialog dialog;
    MyProductFreeListAdapter adapter;

    private void initListener() {
        // Bound to the view lifecycle so updates stop after onDestroyView; the callback reads
        // adapter, which is only assigned later in onViewCreated, after this listener is attached.
        this.viewModel.getProductListResult().observe(getViewLifecycleOwner(), resource -> {
                if (resource == null) {
                    return;
                }
                try {
                    // Any finished result, success or error, ends the pull-to-refresh animation
                    // and reopens load-more. LOADING skips this and instead closes load-more
                    // below, so reaching the end of the list mid-request does not ask for another
                    // page.
                    if (!(resource.status == Resource.Status.LOADING || adapter == null)) {
                        refreshLayout.finishRefresh();
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                    }
                    switch (resource.status) {
                        case LOADING:
                            adapter.getLoadMoreModule().setEnableLoadMore(false);
                            break;
                        case SUCCESS:
                            Page<ProductDetail> data = (Page) resource.data;
                            // A null or empty page clears the list when it is the first page and
                            // ends load-more in either case.
                            if (!(data == null || data.getList() == null || data.getList().isEmpty())) {
                                // Passes the total page count so the view model can settle
                                // isHasMore, which decides below between loadMoreComplete,
                                // allowing another page, and loadMoreEnd, marking the list
                                // finished.
                                viewModel.updateHasMore(data.getTotalPage());
                                // The request's page number picks replace or append: page_num "1"
                                // swaps in the new rows through setNewData, while "2" or later
                                // appends them with addData after the rows already shown.
                                boolean isFirst = "1".equals(resource.getExtra("page_num"));
                                List list = data.getList();
                                prepareList(list);
                                if (isFirst) {
                                    adapter.setNewData(list);
                                } else {
                                    adapter.addData(list);
                                }
                                if (viewModel.isHasMore()) {
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                    break;
                                }
                                adapter.getLoadMoreModule().loadMoreEnd();
                                break;
                            }
                            // An empty first page clears the rows, which lets the adapter show the
                            // empty view set up in onViewCreated; an empty later page leaves the
                            // shown rows in place.
                            if ("1".equals(resource.getExtra("page_num"))) {
                                adapter.setNewData(new ArrayList<>());
                            }
                            adapter.getLoadMoreModule().loadMoreEnd();
                            break;
                        // The message is shown as a toast and the load-more footer is marked
                        // failed; rows already loaded stay.
                        case ERROR:
                            ToastUtils.showToast(resource.message);
                            adapter.getLoadMoreModule().loadMoreFail();
                            break;
                    }
                } catch (Throwable th) {

                }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_user_product_free_fragment_list, container, false);
    }

    private void prepareList(List<ProductDetail> list) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared both here and in onDestroyView; the isRegistered checks let either one run first
        // without unregistering twice, and onViewCreated registers again if the view is rebuilt.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so the dialog and reload below can touch views directly. Only
     * events of type -259 whose extras hold a "type" equal to listType act: for a list of type 1,
     * an event carrying type 0 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        if (event.getEventType() == -259 && ((int) event.getExtras().get("type")) == this.listType) {
            // Passing true requests a fresh first page, the same call onRefresh makes.
            viewModel.loadProductList(true, this.listType);
            // The dialog is only built while the activity is alive and its content view is
            // attached to a window, since a dialog cannot be shown without a window token;
            // exceptions while showing it are caught and printed.
            if (getActivity() != null && !getActivity().isDestroyed()
                    && getActivity().findViewById(android.R.id.content).getWindowToken() != null) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("核销成功");
                    builder.setMessage("记得拍照分享，反馈笔记可以提高霸王餐中奖率哦~");
                    builder.setPositiveButton("我知道了", (dialog, which) -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                    dialog = builder.create();
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        viewModel.loadProductList(true, listType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so this check covers the case
        // where an earlier registration is still in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listType = getArguments().getInt("type");
        getArguments().getString("pagefrom");
        loadingDialog = LoadingDialog.create(getContext());
        // Scoped to this fragment, so each tab's list gets its own view model and its own paging
        // state.
        viewModel = (ProductFreeViewModel) new ViewModelProvider(this).get(ProductFreeViewModel.class);
        initListener();
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pulling down runs the same first-page reload as onRefresh.
        refreshLayout.setOnRefreshListener(refreshLayoutParam -> onRefresh());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ListDividerItemDecoration decoration = new ListDividerItemDecoration(getContext(), 1);
        decoration.setDivider(getActivity().getDrawable(R.drawable.product_divider));
        recyclerView.addItemDecoration(decoration);
        adapter = new MyProductFreeListAdapter(recyclerView);
        // Only views registered here fire the child click listener below; taps elsewhere on a row
        // go to the item click listener.
        adapter.addChildClickViewIds(R.id.btn_submit);
        adapter.setOnItemChildClickListener((baseAdapter, itemView, position) -> {
                if (itemView.getId() == R.id.btn_submit) {
                    // The button's label decides the action
                    String tag = String.valueOf(itemView.getTag());
                    Bundle arguments = new Bundle();
                    // An order id of 0 leaves order_id out of the bundle, so the publish and
                    // view-note paths only receive it when an order exists. The redeem path below
                    // always adds its own orderId key, even for 0.
                    if (adapter.getItem(position).getOrderId() != 0) {
                        arguments.putString("order_id", String.valueOf(adapter.getItem(position).getOrderId()));
                    }
                    // String.valueOf turns a missing tag into "null", which reaches default and
                    // does nothing.
                    switch (tag) {
                        case "去使用":
                            try {
                                arguments.putString("orderId", String.valueOf(adapter.getItem(position).getOrderId()));
                                arguments.putInt("type", listType);
                                // Both the try and the catch end in break, so an
                                // IllegalStateException from navigation is printed without falling
                                // into the next case.
                                JumpService.navigate("/product/detailfreeredeem", arguments);
                                break;
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                break;
                            }

                        case "发布笔记":
                            // AppConst.isPublishing is shared app-wide; while it is set, the user
                            // is told to finish the pending publish and no screen opens.
                            if (AppConst.isPublishing) {
                                ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                            } else {
                                JumpService.navigateLoginRequired("/publish/entrance", arguments, true);
                            }

                            break;
                        case "查看笔记":
                            // Media type 2 opens the video list through a scheme built from the
                            // article id, the fixed 4, the current user id and an empty string,
                            // then cancels the activity transition animation. Any other type opens
                            // the article detail page.
                            if(adapter.getItem(position).getMediaType() == 2){
                                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.videoListPath,String.valueOf(adapter.getItem(position).getArticleId()),String.valueOf(4),AccountUtils.getUserId(),""));
                                getActivity().overridePendingTransition(0,0);
                            }else
                            {
                                arguments.putString("id", String.valueOf(adapter.getItem(position).getArticleId()));
                                arguments.putString("page_source", "我的霸王餐列表页");
                                JumpService.navigate("/article/detail", arguments);
                            }

                            break;
                        case "修改笔记":
                            // The edit flag and article_id go into the bundle before the
                            // isPublishing check, so they only take effect when navigation
                            // happens.
                            arguments.putBoolean("edit", true);
                            arguments.putString("article_id", String.valueOf(adapter.getItem(position).getArticleId()));
                            if (AppConst.isPublishing) {
                                ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                            } else {
                                JumpService.navigate("/publish/article/", arguments);
                            }
                            break;
                        default:
                            break;
                    }

                }
        });
        adapter.setOnItemClickListener((baseAdapter, itemView, position) -> {
            // A null row does nothing, so neither navigation nor tracking runs.
            if (MyProductFreeListFragment.this.adapter.getItem(position) == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(MyProductFreeListFragment.this.adapter.getItem(position).getAfId()));
            bundle.putString("pagefrom", "我的霸王餐");
            JumpService.navigate("/product/detailfree", bundle);
            // The double-brace map is an anonymous HashMap subclass filled by its initializer;
            // freeActivityStatus comes from getActivityStatus.
            Tracker.trackEventMap("c_freemeals", new HashMap<String, Object>() {
                {
                    put("freeMealId", String.valueOf(((ProductDetail) adapter.getItem(position)).getAfId()));
                    put("freeActivityStatus", getActivityStatus(((ProductDetail) adapter.getItem(position))));
                }
            });
        });
        // Later pages request with false, so the observer sees a page_num other than "1" and
        // appends.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> viewModel.loadProductList(false, listType));
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        // Inflated without a parent, so the adapter supplies the layout parameters when it shows
        // this view.
        View emptyView = LayoutInflater.from(this.getContext()).inflate(R.layout.product_free_list_empty, null);
        TextView tvError = emptyView.findViewById(R.id.tv_error);
        TextView btnGo = emptyView.findViewById(R.id.btn_go);
        // Type 0 offers sign-up and closes this screen on tap; any other type offers the rules
        // page.
        if (listType == 0) {
            tvError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_free_type_0, 0, 0);
            tvError.setText("小蜂在这里等你好久啦！一起报名吧");
            btnGo.setText("我要报名");
            btnGo.setOnClickListener(v -> {
                    getActivity().finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            tvError.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_free_type_1, 0, 0);
            tvError.setText("您与霸王餐中奖只差一步啦，独家秘籍请收下~");
            btnGo.setText("查看中奖秘籍");
            btnGo.setOnClickListener(v -> {
                    // Without a configured rule link, the button opens customer service instead of
                    // an empty scheme.
                    if (TextUtils.isEmpty(AppConfig.getInstance().getFreeActivityRule())) {
                        JumpService.openCustomerService();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    JumpService.openScheme(AppConfig.getInstance().getFreeActivityRule());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        // The adapter shows this view whenever it holds no rows, such as after an empty first
        // page.
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        // Starts the first-page load once the adapter and empty view are in place.
        onRefresh();
    }

    /**
     * Shifts the publicity status down by one for tracking, so a status of 1 is sent as 0 and 3 as
     * 2. The result is boxed and returned as Object for the map.
     */
    private Object getActivityStatus(ProductDetail productDetail) {
        return productDetail.getPublicityStatus() - 1;
    }

    /**
     * The "type" and "pagefrom" arguments are read back in onViewCreated, which calls getArguments
     * without a null check, so the fragment must be created with them.
     */
    public static MyProductFreeListFragment newInstance(int type, String pageFrom) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("pagefrom", pageFrom);
        MyProductFreeListFragment productFreeListFragment = new MyProductFreeListFragment();
        productFreeListFragment.setArguments(bundle);
        return productFreeListFragment;
    }
}
