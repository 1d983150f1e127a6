/*
 * Shows the refund application screen: it loads refund details for the order id from the intent,
 * shows the amount and a list of reasons to pick from, and submits the chosen reason with optional
 * text. onCreate runs initView before it creates the view model. This works because the submit
 * click reads viewModel only when it is tapped. One observer passes refund details to
 * showRefundInfo. The other reports the submit result and closes the screen on success.
 */
package com.welnelin.mishifeng.product.order.view;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.order.model.OrderRefundEntity;
import com.welnelin.mishifeng.product.order.view.adapter.OrderRefundReasonAdapter;
import com.welnelin.mishifeng.product.order.viewmodel.OrderRefundViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请退款
 */

@Route(path = "/product/order-refund")
public class RefundOrderActivity extends MSFBaseActivity {

  private SimpleToolbar toolbar;
  private TextView priceView;
  private RecyclerView reasonRecycler;
  private OrderRefundReasonAdapter reasonAdapter;
  private List<OrderRefundEntity.RefundReasonsEntity> refundReasons = new ArrayList<>();
  private TextView submitView;
  private EditText reasonInput;

  /**
   * Both values use -1 to mean no reason selected, and the item click listener keeps them in step.
   */
  private int selectedPosition = -1;
  private int selectedReasonId = -1;
  private OrderRefundViewModel viewModel;
  private OrderRefundEntity refundEntity;
  private Long orderId;

  /**
   * Each successful load replaces refundReasons and builds a new adapter for it, so the click
   * handler indexes the list that is currently shown.
   */
  private void showRefundInfo(OrderRefundEntity refundEntity) {
    priceView.setText(FormatUtils.formatYuan(refundEntity.getAmount()));
    refundReasons = refundEntity.getRefundReasons();
    reasonAdapter = new OrderRefundReasonAdapter(R.layout.product_refund_reason_item, refundReasons);
    reasonRecycler.setAdapter(reasonAdapter);
    reasonAdapter.notifyDataSetChanged();
    reasonAdapter.setOnItemClickListener((adapter, view, position) -> {
      // Keeps at most one reason selected. For example, tapping 2 selects it, tapping 0 then
      // deselects 2 and selects 0, and tapping 0 again clears the selection.
      if (selectedPosition == -1) {
        // 第一次点击，初始没有被点击过的item
        selectedPosition = position;
        refundReasons.get(position).setSelected(true);
        adapter.notifyItemChanged(position);
      } else if (selectedPosition != position) {
        //不最初状态，切换item
        refundReasons.get(position).setSelected(true);
        refundReasons.get(selectedPosition).setSelected(false);
        adapter.notifyItemChanged(position);
        adapter.notifyItemChanged(selectedPosition);
        selectedPosition = position;
      } else {
        refundReasons.get(position).setSelected(false);
        adapter.notifyItemChanged(position);
        selectedPosition = -1; //取消选中
      }
      // Reads the id at the tapped position, which is the selected one whenever a selection
      // remains.
      selectedReasonId = selectedPosition == -1 ? -1 : refundReasons.get(position).getId();
    });
  }

  private void initView() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setInnerText("申请退款");
    toolbar.setNavigationOnClickListener(v -> {
      finish();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_btn_back));

    priceView = findViewById(R.id.tv_price);
    reasonRecycler = findViewById(R.id.recycler_refund_reason);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    reasonRecycler.setLayoutManager(linearLayoutManager);

    submitView = findViewById(R.id.tv_submit);
    reasonInput = findViewById(R.id.et_reason);
    submitView.setOnClickListener(v -> {
      // Submitting is blocked until a reason is chosen. The click is tracked on both paths.
      if (selectedReasonId == -1) {
        ToastUtils.showToast("请选择退款理由");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      String refundDesc = reasonInput.getText().toString();
      // The description may be empty. Only a reason id is required.
      viewModel.submitRefund(orderId, selectedReasonId, refundDesc);
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.toolbar_color),true);
    setContentView(R.layout.product_activity_refund_order);
    // Defaults to 0 when the extra is missing. It is passed as a Long on submit and as a String
    // when requesting refund details.
    orderId = getIntent().getLongExtra("orderId", 0L);
    // 加载视图
    initView();
    viewModel = new ViewModelProvider(this).get(OrderRefundViewModel.class);
    // Registered before requestRefund is called, so the result of that request reaches
    // showRefundInfo.
    viewModel.getRefund().observe(this, resource -> {
      if (resource == null) {
        return;
      }
      switch (resource.status) {
        case SUCCESS:
          if (resource.data != null) {
            refundEntity = resource.data;
            // 加载退款信息
            showRefundInfo(refundEntity);
          }
          break;
        case ERROR:
          ToastUtils.showToast(resource.message);
          break;
      }
    });
    // 加载数据
    viewModel.requestRefund(String.valueOf(orderId));
    // 提交结果
    viewModel.getSubmitResult().observe(this, resource -> {
      if (resource == null) {
        return;
      }
      switch (resource.status) {
        case SUCCESS:
          ToastUtils.showToast("退款申请已提交，请耐心等待结果");
          // The screen closes only on success. On error it stays open with the selection kept, so
          // the user can submit again.
          finish();
          break;
        case ERROR:
          ToastUtils.showToast(resource.message);
          break;
      }
    });
  }
}
