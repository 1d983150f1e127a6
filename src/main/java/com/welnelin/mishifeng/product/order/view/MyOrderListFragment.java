/*
 * Shows one order list page, chosen by an order type. It loads pages through OrderListViewModel
 * into a RecyclerView with a footer, and supports pull-to-refresh and loading more on scroll.
 * onCreate reads the type from the arguments that newInstance sets. onCreateView builds the list
 * and starts reloadList, and onViewCreated observes the single list LiveData that delivers both
 * first and later pages. canLoadMore works as a gate: loadMore and refresh clear it, and a SUCCESS
 * or ERROR result sets it again, so only one request started here runs at a time.
 */
package com.welnelin.mishifeng.product.order.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.order.model.OrderListEntity;
import com.welnelin.mishifeng.product.order.view.adapter.OrderListAdapter;
import com.welnelin.mishifeng.product.order.viewmodel.OrderListViewModel;

import java.util.ArrayList;

/**
 * 用户订单列表fragment
 */

public class MyOrderListFragment extends TrackerFragment {

  private int orderType;

  private SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private LinearLayout emptyView; // 空列表

  private OrderListAdapter adapter;
  private OrderListViewModel viewModel;

  /**
   * Holds only the rows of the latest page received. The adapter keeps the accumulated rows.
   */
  private ArrayList<OrderListEntity> orderList = new ArrayList<>();
  private boolean hasMore = true;
  private boolean canLoadMore = true; // 是否允许加载下一页

  // 加载下一页数据
  private void loadMore() {
    // Footer state 1 is set while a next page is being requested. State 2 is set by the scroll
    // listener once no pages remain.
    if (!canLoadMore) {
      return;
    }
    canLoadMore = false;
    adapter.setFooterState(1);
    viewModel.loadNextPage(orderType);
  }

  public static MyOrderListFragment newInstance(int orderType) {
    MyOrderListFragment fragment = new MyOrderListFragment();
    Bundle args = new Bundle();
    // The key must match the one read in onCreate.
    args.putInt("orderType", orderType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Falls back to type 0 when the argument is missing.
      orderType = getArguments().getInt("orderType",0);
    }
  }

  @SuppressLint("SetTextI18n")
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.product_fragment_my_order_list, container,
        false);

    refreshLayout = rootView.findViewById(R.id.srl_ly);
    recyclerView = rootView.findViewById(R.id.order_list_recycler);
    emptyView = rootView.findViewById(R.id.li_empty_view);

    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new OrderListAdapter(getActivity(), recyclerView);
    recyclerView.setAdapter(adapter);

    // The ViewModel is scoped to this fragment, so each tab page keeps its own paging state.
    viewModel = new ViewModelProvider(this).get(OrderListViewModel.class);
    // The request starts before the observer is attached in onViewCreated. LiveData hands its
    // latest value to a newly active observer, so an early result is not lost.
    viewModel.reloadList(orderType);

    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    viewModel.getList().observe(getViewLifecycleOwner(), pageResource -> {
      if (pageResource == null) {
        return;
      }
      switch (pageResource.status) {
        case SUCCESS:
          canLoadMore = true; //取消刷新状态
          refreshLayout.setRefreshing(false);
          // With no data, the spinner stops and the gate reopens, but the list, empty view and
          // footer stay as they were.
          if (pageResource.data == null) {
            return;
          }
          orderList = pageResource.data.getList();
          // 更新数据
          viewModel.setTotalPages(pageResource.data.getTotalPage());
          int currentPage = viewModel.getPage();
          // 是否还有下一页
          hasMore = currentPage < pageResource.data.getTotalPage();

          // The empty view appears only when the first page is empty. An empty later page keeps
          // the existing list visible.
          if (orderList.isEmpty() && currentPage == 1) {
            emptyView.setVisibility(View.VISIBLE);
          } else {
            emptyView.setVisibility(View.GONE);
          }

          if (adapter != null) {
            if (currentPage == 1) { //第一页
              adapter.setItems(orderList);
            } else {
              // 加载下一页
              adapter.addItems(orderList);
            }
            // When no pages remain, the footer is left unchanged here. The scroll listener sets
            // state 2 on the next downward scroll.
            if (hasMore) {
              // 当前页面不是最后一页
              adapter.setFooterState(0);
            }
          }
          break;
        case ERROR:
          canLoadMore = true;
          refreshLayout.setRefreshing(false);
          // Calls decrementPage on the view model before showing the server message.
          viewModel.decrementPage();
          ToastUtils.showToast(pageResource.message);
          break;
      }
    });

    refreshLayout.setOnRefreshListener(() -> {
      // The gate stays closed until the reload's result arrives. The spinner is hidden right away,
      // not when loading finishes.
      canLoadMore = false; // 刷新期间不加载下一页
      viewModel.reloadList(orderType);
      refreshLayout.setRefreshing(false);
    });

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
        int itemCount = layoutManager.getItemCount();
        float ratio;
        // The threshold depends on list size. With 50 items and ratio 0.4, loading starts once the
        // last visible position reaches 20, since 20/50 = 0.4. With 100 items and ratio 0.75, it
        // starts at position 75.
        if (itemCount <= 60) {
          ratio = 0.4f;
        } else {
          ratio = 0.75f;
        }
        // Only downward scrolls count. An empty list gives -1/0, which is negative infinity and
        // never meets the ratio.
        if (lastVisiblePosition * 1.0f / itemCount >= ratio && dy > 0) { // dy > 0 表示向下滚动
          if (!hasMore) { // 没有更多数据，显示到底状态
            if (adapter != null && adapter.getFooterState() != 2) {
              adapter.setFooterState(2);
            }
            return;
          }
          loadMore();
        }
      }
    });
  }
}
