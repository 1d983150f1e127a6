/*
 * Shows the user's orders as four tabs over a ViewPager, where each page is a MyOrderListFragment
 * built with an order type code, and puts count badges on the second and third tabs. onCreate
 * inflates the layout and calls initView. initView builds the toolbar, creates the fragments and
 * adapter, binds the TabLayout to the pager, gives every tab a custom view and finally calls
 * loadOrderCounts. That call has to come last, because it finds the name and badge views inside
 * the custom views of tabs 1 and 2. A selection listener switches each tab's name between a dark
 * and a grey colour.
 */
package com.welnelin.mishifeng.product.order.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.order.model.OrderListEntity;
import com.welnelin.mishifeng.product.order.repository.OrderRepository;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 用户订单列表
 */
@Route(path = "/product/order-list")
public class MyOrderActivity extends MSFBaseActivity {

  private SimpleToolbar toolbar;
  private TabLayout tabLayout;
  private ViewPager viewPager;

  /**
   * This list is shared with ViewPagerAdapter, whose constructor assigns the list it receives back
   * to this same outer field. Its index order must match tabTitles.
   */
  private List<Fragment> fragments = new ArrayList<>();
  /**
   * Order matters: loadOrderCounts puts badges on indexes 1 and 2, and the fragment at index 2 is
   * built with order type 5 instead of its index.
   */
  private String[] tabTitles = {"全部订单", "待使用", "待分享笔记", "退款单"};

  private ViewPagerAdapter viewPagerAdapter;

  /**
   * Fetches page 1 with 10 rows and pagination on, but reads only the two counts carried on the
   * page object and ignores its rows.
   */
  private void loadOrderCounts() {
    HashMap<String, Object> map = new HashMap<>();
    map.put("page_num", String.valueOf(1));
    map.put("page_limit", 10);
    map.put("need_pagination", 1);
    LiveData<Resource<Page<OrderListEntity>>> pageData
        = OrderRepository.getInstance().getOrderList(map);

    // The observer removes itself after the first SUCCESS or ERROR, so the counts are read once
    // per activity creation. Any other status leaves it attached until one of those two arrives.
    pageData.observe(this, new Observer<Resource<Page<OrderListEntity>>>() {
      @SuppressLint("SetTextI18n")
      @Override
      public void onChanged(Resource<Page<OrderListEntity>> pageResource) {
        if (pageResource == null) {
          return;
        }
        switch (pageResource.status) {
          case SUCCESS:
            if (pageResource.data != null) {

              int notUsedCount = pageResource.data.getCountNotUsed(); // 待使用数量
              int noArticleCount = pageResource.data.getCountNoArticle(); // 待分享笔记

              // A zero count leaves the tab's badge as the layout defines it. requireNonNull
              // throws if tab 1 does not exist.
              if (notUsedCount != 0) {
                //查找要修改的item
                View inflate = Objects.requireNonNull(tabLayout.getTabAt(1)).getCustomView();
                if (inflate != null) {
                  TextView tvTabName = inflate.findViewById(R.id.tv_tab_name);
                  SuperTextView stvTabNum = inflate.findViewById(R.id.stv_num);
                  FrameLayout.LayoutParams layoutParams
                      = (FrameLayout.LayoutParams) tvTabName.getLayoutParams();
                  stvTabNum.setVisibility(View.VISIBLE);
                  // The badge width is known only after layout, so the margin is set in a posted
                  // runnable. For example, a 40 px badge gives a margin end of 40*4/5 = 32 px on
                  // the name, and the badge overlaps the name's free space by one fifth of its
                  // width.
                  stvTabNum.post(() -> {
                    layoutParams.setMarginEnd(stvTabNum.getWidth() * 4 / 5);
                    tvTabName.setLayoutParams(layoutParams);
                  });
                  // Counts 1 to 98 are shown as digits. 99 and above, including exactly 99, show
                  // "99+".
                  if (notUsedCount < 99) {
                    stvTabNum.setText(String.valueOf(notUsedCount));
                  } else {
                    stvTabNum.setText("99+");
                  }
                }
              }

              // Does the same badge work as above for tab 2, using the no-article count. It throws
              // if tab 2 is missing.
              if (noArticleCount != 0) {
                //查找要修改的item
                View inflate = Objects.requireNonNull(tabLayout.getTabAt(2)).getCustomView();
                if (inflate != null) {
                  TextView tvTabName = inflate.findViewById(R.id.tv_tab_name);
                  SuperTextView stvTabNum = inflate.findViewById(R.id.stv_num);
                  FrameLayout.LayoutParams layoutParams
                      = (FrameLayout.LayoutParams) tvTabName.getLayoutParams();
                  stvTabNum.setVisibility(View.VISIBLE);
                  stvTabNum.post(() -> {
                    layoutParams.setMarginEnd(stvTabNum.getWidth() * 4 / 5);
                    tvTabName.setLayoutParams(layoutParams);
                  });
                  if (noArticleCount < 99) {
                    stvTabNum.setText(String.valueOf(noArticleCount));
                  } else {
                    stvTabNum.setText("99+");
                  }
                }
              }
            }
            // 只需要获取一次数量
            pageData.removeObserver(this);
            break;
          case ERROR:
            pageData.removeObserver(this);
            break;
        }
      }
    });
  }

  /**
   * The steps run in a fixed order: toolbar, tab listener, fragments, adapter, pager binding,
   * custom tab views, then the count request that depends on those views.
   */
  private void initView() {

    StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);

    toolbar = findViewById(R.id.toolbar);
    toolbar.setInnerText("我的订单");
    toolbar.setNavigationOnClickListener(v -> {
      finish();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));

    ArrayList<SimpleToolbar.MenuEntity> menuArrays = new ArrayList<>();
    SimpleToolbar.MenuEntity menuOneEntity = new SimpleToolbar.MenuEntity();
    menuOneEntity.title = "客服";
    menuOneEntity.iconRes = R.drawable.product_order_service;
    menuOneEntity.id = 1;
    menuArrays.add(menuOneEntity);
    toolbar.setMenuEntities(menuArrays);
    // Menu id 1 is the only entry and opens customer service. The listener returns false after
    // tracking the click.
    toolbar.setOnMenuItemClickListener(item -> {
      int i = item.getItemId();
      if (i == 1) {
        // 去客服界面
        JumpService.openCustomerService();
      }
      SensorsDataAutoTrackHelper.trackMenuItem(item);
      return false;
    });

    tabLayout = findViewById(R.id.tab_layout_order_type);
    // Registered before the tabs have custom views. Selection events that fire before
    // setCustomView find a null custom view and are skipped by the null checks.
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @SensorsDataInstrumented
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // 选取指定tab
        if (tab != null) {
          View customView = tab.getCustomView();
          if (customView != null) {
            TextView tvName = customView.findViewById(R.id.tv_tab_name);
            tvName.setTextColor(ContextCompat.getColor(MyOrderActivity.this, R.color.product_color_333333));
          }
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
      }
      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        // 未选定tab，恢复默认样式
        if (tab != null) {
          View customView = tab.getCustomView();
          if (customView != null) {
            TextView tvName = customView.findViewById(R.id.tv_tab_name);
            tvName.setTextColor(ContextCompat.getColor(MyOrderActivity.this, R.color.product_color_9b9b9b));
          }
        }

      }
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });

    // Produces order types 0, 1, 5 and 3 for the four tabs.
    for (int i = 0; i < tabTitles.length; i++) {
      if (i == 2) {
        // 待分享笔记传5
        fragments.add(MyOrderListFragment.newInstance(5));
      } else {
        fragments.add(MyOrderListFragment.newInstance(i));
      }
    }
    viewPager = findViewById(R.id.order_list_viewpager);
    viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(viewPagerAdapter);

    // setupWithViewPager rebuilds the tabs from the adapter. The adapter gives no page titles, so
    // the custom views set in the next loop are what show the tab text, and that loop must run
    // after this call.
    tabLayout.setupWithViewPager(viewPager);

    // 创建Tab View
    for (int i = 0; i < tabTitles.length; i++) {
      // Tab 0 starts out coloured as selected because the pager opens on page 0.
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      boolean isSelected = i == 0; //默认选中第一个
      if (tab != null) {
        tab.setCustomView(R.layout.product_my_order_tab_view);
        if (tab.getCustomView() != null) {
          TextView tvName = tab.getCustomView().findViewById(R.id.tv_tab_name);
          tvName.setText(tabTitles[i]);
          // 如果是Tab被选中的情况
          if (isSelected) {
            tvName.setTextColor(ContextCompat.getColor(this, R.color.product_color_333333));
          } else {
            // 否则就设置为未选中
            tvName.setTextColor(ContextCompat.getColor(this, R.color.product_color_9b9b9b));
          }
        }
      }
    }
    loadOrderCounts();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.product_activity_my_order);
    initView();
  }

  /**
   * Pages come from the outer fragments list, so getCount is 4 and getItem returns the fragment at
   * the matching index.
   */
  private class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragmentList) {
      super(fm);
      // Writes the outer activity field. Because initView passes that same list, the contents do
      // not change.
      fragments = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }
  }
}
