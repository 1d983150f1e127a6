/*
 * Lists the user's price reminders and lets them open, edit or delete one. It gets the view model,
 * observes the reminder-list and cancel results, and only then runs the first list load.
 * Pull-to-refresh repeats that same load. A data observer on the adapter shows either the error
 * layout or the tip, depending on whether the list is empty. Swipe callbacks from the adapter
 * handle three actions. Delete asks for confirmation, then cancels the reminder through the view
 * model and removes the row locally. A click opens the product detail route. Edit opens the
 * reminder editor and registers a one-shot lifecycle callback that reloads the list when this
 * activity resumes.
 */
package com.welnelin.mishifeng.product.detail.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.detail.model.RemindMode;
import com.welnelin.mishifeng.product.detail.view.adapter.RemindPriceAdapter;
import com.welnelin.mishifeng.product.detail.viewmodel.PriceRemindViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

@Route(path = "/product/remind-list")
public class MyProductRemindActivity extends BaseActivity {
    protected SimpleToolbar toolbar;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Shown instead of the list when the adapter holds no reminders.
     */
    protected View errorLayout;
    /**
     * Shown only while the adapter holds at least one reminder.
     */
    protected View tipView;//提醒提示内容
    /**
     * Assigned in observeViewModel, which runs after initView. The listeners set up in initView
     * read it only when they fire.
     */
    private PriceRemindViewModel viewModel;
    private RemindPriceAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.product_activity_remind_list);
        // initView must run first, because the observers use refreshLayout and adapter, which
        // initView creates.
        initView();
        observeViewModel();
    }

    /**
     *  Describe :监听ViewModel数据
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(PriceRemindViewModel.class);
        // On success the page's list replaces the adapter's data. A null payload only hides the
        // spinner.
        viewModel.getRemindListResult().observe(this, new Observer<Resource<Page<RemindMode>>>() {
            @Override
            public void onChanged(Resource<Page<RemindMode>> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        refreshLayout.setRefreshing(false);
                        if (resource.data == null) {
                            return;
                        }
                        adapter.setDataList(resource.data.getList());
                        break;
                    case ERROR:
                        refreshLayout.setRefreshing(false);
                        ToastUtils.showToast(resource.message);
                        break;
                }
            }
        });

        // The row has already been removed from the adapter when the cancel request is sent, so
        // neither branch here changes the list. An error only shows its message.
        viewModel.getCancelRemindResult().observe(this, new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        refreshLayout.setRefreshing(false);
                        if (resource.data == null) {
                            return;
                        }

                        break;
                    case ERROR:
                        refreshLayout.setRefreshing(false);
                        ToastUtils.showToast(resource.message);
                        break;
                }
            }
        });

        // Sent after both observers are in place, so its result is observed.
        viewModel.loadRemindList();
    }


    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("我的提醒");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProductRemindActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        errorLayout = findViewById(R.id.layout_error);
        tipView = findViewById(R.id.tv_tip);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.loadRemindList();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_remind);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Separates rows with a 10 dp white divider.
        HorizontalDividerItemDecoration.Builder horizontalDividerBuilder = new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.white));
        horizontalDividerBuilder.size(BitmapUtils.dpToPx(this, 10));
        recyclerView.addItemDecoration(horizontalDividerBuilder.build());

        adapter = new RemindPriceAdapter(this);
        // Only the whole-data onChanged callback is overridden. Item-range notifications from the
        // adapter do not rerun this empty check.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                //设置异常信息
                if (adapter.getRemindModes().isEmpty()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    tipView.setVisibility(View.GONE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                    tipView.setVisibility(View.VISIBLE);
                }
            }
        });
        adapter.setSwipeListener(new RemindPriceAdapter.onSwipeListener() {
            @Override
            public void onDelete(int pos) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyProductRemindActivity.this);
                builder.setMessage("确认要删除此提醒吗？");
                // The row is read before removeItem, so pos still points at it. Any exception,
                // such as a stale position, is only printed. The tracking calls below still run in
                // that case.
                builder.setPositiveButton("确认", (DialogInterface.OnClickListener) (dialog, id) -> {
                    try {
                       RemindMode remindMode = adapter.getRemindModes().get(pos);
                        // The int cast makes the id string integer-shaped, whatever numeric type
                        // getActivityId returns.
                        viewModel.cancelRemind(String.valueOf((int) remindMode.getActivityId()));
                        adapter.removeItem(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Tracker.trackEventValue("c_del_draft", "");
                    SensorsDataAutoTrackHelper.trackDialog(dialog , id);
                });
                builder.setNegativeButton("取消", (DialogInterface.OnClickListener) (dialog, id) ->{
                    SensorsDataAutoTrackHelper.trackDialog(dialog , id);
                });

                builder.show();
            }

            @Override
            public void onItemClick(int pos) {
                // pos indexes the adapter's current list directly.
                RemindMode mode = adapter.getRemindModes().get(pos);
                // Here the activity id is converted to a string without the int cast that the
                // navigation bundle below uses.
                TrackManager.trackActivityClick("我的提醒页", pos, mode.getItemName(), String.valueOf(mode.getActivityId()), mode.getBranchName(),
                        String.valueOf(mode.getBranchId()), mode.getCurrentPrice(), mode.getMarketPrice(), mode.getExpectedPrice(), "团购活动", "");
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf((int) mode.getActivityId()));
                bundle.putString("branchId", String.valueOf(mode.getBranchId()));
                bundle.putString("pageform", "我的提醒");
                JumpService.navigate("/product/detail", bundle);
                String itemId = String.valueOf((int) mode.getActivityId());
                Tracker.trackEventValue("c_goodlist_product", itemId);
            }

            @Override
            public void onEdit(int pos) {
                //重写返回到我的提醒页面需要更新数据
                BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        super.onActivityResumed(activity);
                        if (activity == MyProductRemindActivity.this) {
                            viewModel.loadRemindList();
                            BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
                RemindMode remindMode = adapter.getRemindModes().get(pos);
                Bundle args = new Bundle();
                // ProductPriceRemindActivity reads this under the "ProductDetail" key. Because the
                // reminder's expected price is normally non-zero, the editor prefills it and sends
                // updatePrice instead of setPrice.
                ProductDetail productDetail = new ProductDetail();
                productDetail.setCurrentPrice(remindMode.getCurrentPrice());
                productDetail.setMarketPrice(remindMode.getMarketPrice());
                productDetail.setExpectedPrice(remindMode.getExpectedPrice());
                productDetail.setActivityId(String.valueOf((int) remindMode.getActivityId()));
                args.putSerializable("ProductDetail", productDetail);
                JumpService.navigate("/product/remind", args);

            }
        });
        // The adapter is attached only after its observer and swipe listener are set.
        recyclerView.setAdapter(adapter);
    }
}
