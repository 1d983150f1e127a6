/*
 * Shows a refreshable, paged list of coupons of one type, optionally tied to an activity id, with
 * an error view for failures and empty first pages. onCreate reads the arguments and observes a
 * fragment-scoped CouponViewModel. onCreateView builds the list, starts an automatic refresh and
 * registers on EventBus until onDestroyView. Pull-to-refresh, a tap on the error view and a
 * CouponNotifyEvent of type 2 all restart paging through copyTrackParams, and scrolling near the
 * end requests the next page. The observer ends the refresh, fills the adapter and toggles the
 * error view.
 */
package com.welnelin.mishifeng.coupon.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.mishifeng.common.event.CouponNotifyEvent;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.ListDividerItemDecoration;
import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.view.adapter.CouponListAdapter;
import com.welnelin.mishifeng.coupon.viewmodel.CouponViewModel;
import com.welnelin.mishifeng.main.common.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponListFragment extends TrackerFragment {
    private CouponViewModel viewModel;
    private CouponListAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View errorView;
    private LinearLayoutManager layoutManager;

    /**
     * Runs from onCreateView, after onCreate has set viewModel, unless the arguments were invalid.
     */
    private void initView(View view) {
        errorView = view.findViewById(R.id.error_layout);
        errorView.setVisibility(View.GONE);
        // Tapping the error view hides it and reloads from the first page.
        errorView.setOnClickListener(v -> {
            errorView.setVisibility(View.GONE);
            copyTrackParams();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(refreshLayout -> copyTrackParams());
        ListDividerItemDecoration decoration = new ListDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        decoration.setDivider(getResources().getDrawable(R.drawable.main_divider_5dp));
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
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
                // Loads ahead once the last visible position reaches a share of the item count:
                // 40% for up to 60 items, 75% above that, and only on downward scrolls. For
                // example, 20 items with position 8 visible gives 0.4 and triggers, while 100
                // items need position 75. With zero items the float division gives a non-finite
                // value, the comparison fails, and nothing is requested.
                float percent = lastVisiblePosition * 1f / itemCount;
                float th = itemCount <= 60 ? 0.4f : 0.75f;
                if (percent >= th && dy > 0) {
                    // If more pages exist, the next one is requested. Otherwise the footer is set
                    // to state 3, and the call is skipped when it is already in that state.
                    if (viewModel != null && viewModel.isHasMore()) {
                        viewModel.nextPage();
                    } else if (adapter != null && adapter.getFooterState() != 3) {
                        adapter.setFooterState(3);
                    }
                }
            }
        });
        adapter = new CouponListAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // Replaces the manager set above, and the layoutManager field now points to this one,
        // which the scroll listener reads on each scroll.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // The footer starts in state 3; adapter was just created, so the null check always passes.
        if (null != adapter && adapter.getFooterState() != 3) {
            adapter.setFooterState(3);
        }

        // Fires the refresh listener, so the first page loads through copyTrackParams as soon as
        // the view is built.
        refreshLayout.autoRefresh();
    }

    /**
     * Restarts paging from the first page; does nothing when onCreate left viewModel null.
     */
    public void copyTrackParams() {
        if (viewModel == null) {
            return;
        }
        viewModel.resetPaging();
    }

    /**
     * Delivered on the main thread. Type 2 is what RedeemCodeDialog posts after a successful
     * redeem, so the list reloads then; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponNotifyEvent(CouponNotifyEvent event) {
        int couponType = event.getCouponType();
        if (couponType == 2) {
            copyTrackParams();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            ToastUtils.showToast("无效优惠券类型");
            return;
        }

        String activityId = args.getString("activityId");
        String type = args.getString("type");
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showToast("无效优惠券类型");
            return;
        }
        viewModel = new ViewModelProvider(this).get(CouponViewModel.class);
        viewModel.setStatus(type);
        viewModel.setActivityId(activityId);
        viewModel.getCouponPage().observe(this, pageResource -> {
            if (pageResource == null) {
                return;
            }
            // Any finished result stops a running pull-to-refresh and clears the loading flag.
            if (pageResource.status != Resource.Status.LOADING) {
                if (null != refreshLayout && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                viewModel.setLoading(false);
            }

            switch (pageResource.status) {
                case SUCCESS:
                    Page<CouponItem> page = pageResource.data;
                    if (page == null) {
                        break;
                    }
                    String pageNum = pageResource.getExtraString("page_num");
                    // A page is shown when it has items or is not the first page; has-more is
                    // first recomputed from its total page count. Only an empty first page shows
                    // the error view instead. For example, page_num "1" with 0 items shows the
                    // error view, while page_num "3" with 0 items still goes to replaceItems.
                    if ((page.getList() != null && !page.getList().isEmpty()) || !"1".equals(pageNum)) {
                        viewModel.updateHasMore(page.getTotalPage());
                        adapter.replaceItems(page.getList());
                        break;
                    }

                    if (null != errorView) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    return;
                case LOADING:
                    if (null != errorView) {
                        errorView.setVisibility(View.GONE);
                    }
                    break;
                case ERROR:
                    // An error shows the error view only when nothing is listed yet and the
                    // activity is still alive, so a failed later page keeps loaded coupons on
                    // screen.
                    if (adapter.isListEmpty() && getActivity() != null && !getActivity().isFinishing()) {
                        if (null != errorView) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.main_fragment_coupon_list, container, false);
        initView(contentView);
        // The isRegistered check avoids EventBus's exception when the same subscriber registers
        // twice. Registration lasts from view creation to onDestroyView, so events arrive only
        // while the view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
