/*
 * Runs the checkout screen for one order. It loads or receives a pre-payment quote, shows the
 * item, price, countdown, pay channels, coupon and honey deduction, and builds the pay button
 * label from them. When the pay button is tapped it asks the server for signed payment data and
 * hands that data to the WeChat or Alipay SDK. It then queries the server for the outcome and
 * opens the result page. State lives in CashierViewModel and OrderViewModel and flows back through
 * LiveData observers set up in onCreate. initView must run before onPostCreate calls initData,
 * because initData writes into the views it binds. Coupon changes arrive over EventBus and trigger
 * a fresh quote, which runs initData again.
 */
package com.welnelin.mishifeng.product.payment.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.CouponNotifyEvent;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.FastClickUtils;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.CommonErrorLayout;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.coupon.view.CashierCouponChoiceDialogFragment;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.helper.CashierHelper;
import com.welnelin.mishifeng.product.order.viewmodel.OrderViewModel;
import com.welnelin.mishifeng.product.payment.model.Payment;
import com.welnelin.mishifeng.product.payment.model.PaymentResult;
import com.welnelin.mishifeng.product.payment.model.PrePayment;
import com.welnelin.mishifeng.product.payment.viewmodel.CashierViewModel;
import com.welnelin.mishifeng.product.widget.PayChannelLayout;
import com.welnelin.mishifeng.product.widget.ProductAttrLayout;
import com.welnelin.vendor.payment.PaymentResultListener;
import com.welnelin.vendor.payment.PaymentUtils;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 收银台
 */
@SuppressWarnings("ALL")
@Route(path = "/product/cashier")
public class CashierActivity extends MSFBaseActivity {

    /**
     * Shared by the pay, pre-payment and cancel flows. Each observer dismisses it once its
     * resource leaves LOADING.
     */
    private LoadingDialog loadingDialog;

    private TextView titleText;
    private TextView priceText;
    private TextView merchantNameText;
    private CommonErrorLayout errorLayout;
    private ProductAttrLayout attrLayout;
    private TextView warnLayout;
    private TextView payButton;
    private Switch honeySwitch;
    private TextView warningText;
    private PayChannelLayout paymentChannelLayout;
    private TextView countDownText;
    private LinearLayout warnListLayout;
    private AlertDialog warnDialog;
    private View deductionLayout;
    private TextView honeyDeductionText;
    private View couponLayout;
    private TextView couponTitleText;
    private TextView couponCountText;

    /**
     * Booking phone copied from a Payment that needs no further payment, then passed on to the
     * result page.
     */
    private String bookTel;
    /**
     * Filled in onCreate from CashierHelper's activity id and forwarded to tracking and the result
     * page only when non-null.
     */
    private String moduleNameClass1;
    /**
     * Filled in onCreate from CashierHelper's order id, with the same null rule as
     * moduleNameClass1.
     */
    private String moduleNameClass2;
    /**
     * Grows by appending catalogue names in the pre-payment and payment-result observers, and is
     * sent as result_msg by trackPayResult.
     */
    private String categoryNames;
    private CountDownTimer countDownTimer;
    private OrderViewModel orderViewModel;
    CashierViewModel cashierViewModel;
    /**
     * Last Payment returned by requestPayment; it carries the order id, trade number and sign data
     * used by the SDK call.
     */
    private Payment payment;
    /**
     * True only while a WeChat payment was launched successfully and the app has not yet come back
     * to this screen. onRestart reads it and clears it.
     */
    private boolean payInProgress;

    /**
     * Invoked by the payment SDK. Any non-null result, success or failure, is confirmed by asking
     * the server for the real outcome; the getPaymentResult observer in onCreate then moves on.
     */
    private PaymentResultListener payResultListener = result -> {
        if (result == null) {
            ToastUtils.showToast("未知错误");
        } else {
            if (cashierViewModel != null) {
                cashierViewModel.queryPaymentResult();
            }
        }
    };

    /**
     * Ends the checkout by jumping to the result page; savedAmount is only added to the bundle
     * when non-empty. finish() also stops the countdown.
     */
    private void openPaymentResult(String savedAmount) {
        // Broadcasts a NotifyEvent with code -205 before leaving, for any subscribers of that
        // event.
        EventBus.getDefault().post(new NotifyEvent(-205));
        Bundle bundle = new Bundle();
        bundle.putString("orderId", cashierViewModel.getOrderId());
        bundle.putString("tradeNo", cashierViewModel.getTradeNo());
        bundle.putString("bookTel", bookTel);
        if (moduleNameClass1 != null) {
            bundle.putString("module_name_class1", moduleNameClass1);
        }
        if (moduleNameClass2 != null) {
            bundle.putString("module_name_class2", moduleNameClass2);
        }
        if (!TextUtils.isEmpty(savedAmount)) {
            bundle.putString("savedAmount", savedAmount);
        }
        JumpService.navigate("/product/paymentresult", bundle);
        finish();
    }

    private void openPaymentResultWithoutSaving() {
        openPaymentResult(null);
    }


    /**
     * Sends the commit_detail event when a quote is shown. It reads the quote without a null
     * check, which holds because initData returns early when the quote is null. Missing coupon or
     * honey data is reported as id "0", empty names and amount 0.
     */
    private void trackCommitDetail() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("activity_id", cashierViewModel.getPrePayment().getActivityId());
        map.put("page_name", "订单支付");
        map.put("pay_price", cashierViewModel.getPrePayment().getFinalAmount());
        map.put("item_id", cashierViewModel.getPrePayment().getItemId());
        map.put("item_name", cashierViewModel.getPrePayment().getItemName());
        map.put("branch_id", cashierViewModel.getPrePayment().getBranchId());
        map.put("branch_name", cashierViewModel.getPrePayment().getBranchName());
        map.put("current_price", cashierViewModel.getPrePayment().getAmount());
        if (cashierViewModel.getPrePayment().getCouponDiscount() != null) {
            map.put("coupon_id", String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getUserCouponId()));
            map.put("coupon_name", cashierViewModel.getPrePayment().getCouponDiscount().getCouponTitle());
            map.put("coupon_type", cashierViewModel.getPrePayment().getCouponDiscount().getCouponTypes());
            map.put("coupon_amount", cashierViewModel.getPrePayment().getCouponDiscount().getDiscountPrice());
        } else {
            map.put("coupon_id", "0");
            map.put("coupon_name", "");
            map.put("coupon_type", "");
            map.put("coupon_amount", 0);
        }
        if (!TextUtils.isEmpty(cashierViewModel.getSourceId())) {
            map.put("payment_method", cashierViewModel.getSourceId());
        } else {
            map.put("payment_method", "");
        }
        if (cashierViewModel.getPrePayment().getHoneyDeduction() != null && cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount() != null) {
            map.put("honey", cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount());
        } else {
            map.put("honey", 0);
        }
        if (moduleNameClass1 != null) {
            map.put("module_name_class1", moduleNameClass1);
        }
        if (moduleNameClass2 != null) {
            map.put("module_name_class2", moduleNameClass2);
        }
        map.put("order_id", !TextUtils.isEmpty(cashierViewModel.getPrePayment().getOrderId()) ? cashierViewModel.getPrePayment().getOrderId() : "");
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(map);
        Tracker.trackEventObject("commit_detail", builder.build());
    }

    /**
     * Fills the whole screen from the current quote. It runs once from onPostCreate and again
     * after every successful pre-payment response, such as a coupon change. It resets the
     * countdown each time it runs.
     */
    private void initData() {
        PrePayment prePayment = cashierViewModel.getPrePayment();
        if (prePayment == null || isDestroyed()) {
            return;
        }
        //订单详情
        trackCommitDetail();
        //时间
        int leftTime = prePayment.getOrderLeftTime();
        // A missing or non-positive remaining time falls back to 15 minutes: 900 s becomes 900000
        // ms, stored as payAmount and used by startCountDown as the remaining milliseconds.
        if (leftTime <= 0) {
            leftTime = 15 * 60;
        }
        cashierViewModel.setPayAmount(leftTime * 1000);
        // Records the moment the countdown began; trackOrderConfirm later subtracts the remaining
        // millis from this value.
        cashierViewModel.setDeadline(System.currentTimeMillis());
        startCountDown();
        //基础信息
        titleText.setText(prePayment.getItemName());
        priceText.setText(FormatUtils.formatYuan(prePayment.getTotalAmount()));
        merchantNameText.setText(prePayment.getBranchName());
        //支付方式
        if (prePayment.getPayChannels() == null || prePayment.getPayChannels().isEmpty()) {
            ToastUtils.showToast("无可用支付方式");
            return;
        }
        // Selecting a channel stores its id, checked by the pay button and used to route to WeChat
        // or Alipay. It also stores its name, which is reported as payment_method.
        paymentChannelLayout.setOnItemChannelClickListener((position, channel) -> {
            if (channel == null) {
                return;
            }
            cashierViewModel.setPayChannelId(channel.getId());
            cashierViewModel.setSourceId(channel.getName());
            Tracker.trackEventValue("c_pay", channel.getId());
        });
        paymentChannelLayout.setPaymentChannel(prePayment.getPayChannels());
        attrLayout.setAttrList(prePayment.getLabels());
        if (!TextUtils.isEmpty(prePayment.getWarnText())) {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(prePayment.getWarnText());
        }
        // Initial label uses the amount without honey deduction; updateHoneyPayButton swaps it for
        // the final amount when the switch is on.
        payButton.setText(getString(R.string.product_payment_btn_confirm, FormatUtils.formatYuan(prePayment.getAmount())));
        //优惠券选择
        PrePayment.CouponDiscount couponDiscount = prePayment.getCouponDiscount();
        if (couponDiscount != null) {
            if (!TextUtils.isEmpty(couponDiscount.getCouponTitle())) {
                couponTitleText.setText(String.valueOf(couponDiscount.getCouponTitle()));
            }
            // Opens the coupon chooser with type "1"; only CouponNotifyEvents of type 1 are
            // handled in onCouponNotifyEvent.
            couponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CashierCouponChoiceDialogFragment.showCouponChoice(CashierActivity.this, prePayment.getActivityId(), "1");
                    TrackEvent.Builder builder = TrackEvent.put("goodType", prePayment.getActivitySourceType());
                    builder.put("ifCoupon", String.valueOf(couponDiscount.getCouponCount() > 0 ? 1 : 0));
                    Tracker.trackEventObject("c_pay_confirm_coupon", builder.build());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Sends the quote's currently applied coupon id with the next payment request.
            cashierViewModel.setUserCouponId(String.valueOf(couponDiscount.getUserCouponId()));
            if (couponDiscount.getDiscountPrice() > 0) {
                //有选中优惠券
                couponCountText.setText(String.format(Locale.getDefault(), "-￥%.2f", couponDiscount.getDiscountPrice() * 0.01f));
            } else { //未选中优惠券
                if (couponDiscount.getCouponCount() > 0) {
                    couponCountText.setText(String.format(Locale.getDefault(), "%s张可用", couponDiscount.getCouponCount()));
                } else {
                    couponCountText.setText("");
                }
            }
            // A limited coupon keeps its title and text but the row stops opening the chooser.
            if (couponDiscount.isCouponLimit()) {
                couponLayout.setOnClickListener(null);
            }
        } else {
            couponLayout.setOnClickListener(null);
            couponTitleText.setText("无可用优惠券");
            couponCountText.setText("");
        }
        // The deduction row is shown whenever a deduction amount is present, even zero; the
        // branches below decide how the switch behaves.
        if (prePayment.getHoneyDeduction() != null && prePayment.getHoneyDeduction().getDecAmount() != null) {
            deductionLayout.setVisibility(View.VISIBLE);
            // Usable deduction: a Switch flips its checked state before its click listener runs,
            // so the listener sees the new state and recalculates the button label.
            if (prePayment.getHoneyDeduction() != null && prePayment.getHoneyDeduction().getDecAmount() > 0 && !prePayment.getHoneyDeduction().isHoneyLimit()) {
                honeyDeductionText.setText(String.format("蜂蜜抵扣%s元", FormatUtils.formatYuan(prePayment.getHoneyDeduction().getDecAmount())));
                honeySwitch.setOnClickListener(v -> {
                    updateHoneyPayButton(prePayment);
                    TrackEvent.Builder builder = TrackEvent.put("goodType", prePayment.getActivitySourceType());
                    builder.put("ifHoney", String.valueOf(honeySwitch.isChecked() ? 1 : 0));
                    Tracker.trackEventObject("c_pay_confirm_honey", builder.build());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                // The switch starts on if the deduction is optional or already applied, and only
                // an optional deduction can be toggled by the user.
                honeySwitch.setChecked(prePayment.getHoneyDeduction().isOptional() || prePayment.getHoneyDeduction().isDeducted());
                honeySwitch.setClickable(prePayment.getHoneyDeduction().isOptional());
                updateHoneyPayButton(prePayment);
            } else if (prePayment.getHoneyDeduction() != null && prePayment.getHoneyDeduction().isHoneyLimit() && !TextUtils.isEmpty(prePayment.getHoneyDeduction().getMessage())) {
                honeySwitch.setChecked(false);
                honeySwitch.setOnClickListener(v -> {
                    confirmHoneyDeduction(prePayment, true);
                    TrackEvent.Builder builder = TrackEvent.put("goodType", prePayment.getActivitySourceType());
                    builder.put("ifHoney", String.valueOf(honeySwitch.isChecked() ? 1 : 0));
                    Tracker.trackEventObject("c_pay_confirm_honey", builder.build());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            } else {
                // Any other case, such as a zero amount, disables the switch entirely.
                honeySwitch.setEnabled(false);
                honeySwitch.setChecked(false);
            }
        } else {
            deductionLayout.setVisibility(View.GONE);
        }
        // Tips come as one HTML string, so the loop always builds exactly one TextView.
        String[] tips = {prePayment.getTips()};
        warnListLayout.removeAllViews();
        for (String data : tips) {
            TextView textView = new TextView(this);
            textView.setTextSize(13);
            textView.setTextColor(getResources().getColor(R.color.text_gray_dark));
            textView.setText(Html.fromHtml(String.valueOf(data)));
            // Adds 5dp, converted to pixels for this screen, as extra spacing between lines.
            textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics()), 1f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            warnListLayout.addView(textView);
        }
    }

    /**
     * Binds views and sets the handlers that do not depend on the quote. Coupon views are bound
     * here too, so initData can write to them.
     */
    private void initView() {
        loadingDialog = LoadingDialog.create(this);
        errorLayout = findViewById(R.id.error_layout);
        findViewById(R.id.btn_nav_back).setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        countDownText = findViewById(R.id.tv_count_down);
        titleText = findViewById(R.id.tv_product_title);
        priceText = findViewById(R.id.tv_product_price);
        merchantNameText = findViewById(R.id.tv_merchant_name);
        paymentChannelLayout = findViewById(R.id.layout_payment_channel);
        warnLayout = findViewById(R.id.layout_warn);
        attrLayout = findViewById(R.id.layout_attr);
        warningText = findViewById(R.id.tv_warning);
        deductionLayout = findViewById(R.id.layout_payment_deduction);
        honeyDeductionText = findViewById(R.id.tv_honey_deduction);
        honeySwitch = findViewById(R.id.switch_honey_deduction);
        payButton = findViewById(R.id.btn_pay);
        warnListLayout = findViewById(R.id.layout_warn_list);
        payButton.setOnClickListener(v -> {
            // Pay needs a selected channel. The check runs before the fast-click guard, so a tap
            // without a channel always shows the toast.
            if (TextUtils.isEmpty(cashierViewModel.getPayChannelId())) {
                ToastUtils.showToast("请选择支付方式");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Taps within 500 ms of the previous one are dropped, so one order is not requested
            // twice.
            if (FastClickUtils.isFastClick(500)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            loadingDialog.showSafely();
            // Disabled until the getPayment observer sees a non-LOADING status and enables it
            // again.
            payButton.setEnabled(false);
            cashierViewModel.requestPayment();
            Tracker.trackEventValue("c_pay_confirm", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        warnLayout.setOnClickListener(v -> {
            showWarnDialog();
            Tracker.trackEventValue("c_pay_des", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Default label; initData replaces it with the amount when a deduction is usable.
        honeyDeductionText.setText("蜂蜜抵扣");
        couponLayout = findViewById(R.id.layout_payment_coupon);
        couponTitleText = findViewById(R.id.tv_coupon_title);
        couponCountText = findViewById(R.id.tv_coupon_count);
    }

    /**
     * Confirming with an existing order id sends a request through OrderViewModel, whose result
     * observer toasts, tracks and finishes. Without an order id the screen just closes, since
     * nothing was created server-side.
     */
    private void showCancelOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消订单");
        builder.setMessage("是否不再需要当前商品，同一商品每天只可取消三次订单噢~");
        builder.setPositiveButton("确定", (di, which) -> {
            if (!TextUtils.isEmpty(orderViewModel.getOrderId())) {
                loadingDialog.showSafely();
                orderViewModel.requestOrder();
            } else {
                finish();
            }
            SensorsDataAutoTrackHelper.trackDialog(di, which);
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    // 支付警告消息对话框
    private void showWarnDialog() {
        // Rebuilds the tips dialog each time and does nothing when the quote has no tips.
        PrePayment payment = cashierViewModel.getPrePayment();

        if (payment == null || payment.getTips() == null || payment.getTips().isEmpty()) {
            return;
        }

        // Any earlier dialog is dismissed and dropped, so only one copy is open and warnDialog
        // always points to the one on screen.
        if (warnDialog != null) {
            try {
                if (warnDialog.isShowing()) {
                    warnDialog.dismiss();
                }
                warnDialog = null;
            } catch (Throwable ignored) {
            }
        }

        String[] tipTexts = new String[1];
        tipTexts[0] = payment.getTips();

        // Uses a custom layout; its close button dismisses the dialog held in warnDialog.
        View customView = View.inflate(this, R.layout.product_layout_model_payment_warn_dialog, null);
        customView.findViewById(R.id.btn_close).setOnClickListener(v -> {
            try {
                if (warnDialog != null && warnDialog.isShowing()) {
                    warnDialog.dismiss();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        LinearLayout warnListLayout = customView.findViewById(R.id.layout_warn_list);
        warnListLayout.removeAllViews();
        for (String tipLineText : tipTexts) {
            TextView textView = new TextView(this);
            textView.setTextSize(13);
            textView.setTextColor(getResources().getColor(R.color.text_gray_dark));
            textView.setText(Html.fromHtml(String.valueOf(tipLineText)));
            textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics()), 1f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            warnListLayout.addView(textView, layoutParams);
        }
        warnListLayout.requestLayout();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        warnDialog = builder.show();
    }


    /**
     * Stops the timer on every exit path, so a running countdown cannot fire onFinish and call
     * finish again after leaving.
     */
    @Override
    public void finish() {
        cancelCountDown();
        super.finish();
    }

    // 开始倒计时
    public void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        long leftMillis = cashierViewModel.getPayAmount();
        // With no time left, it shows 00:00 and closes the screen straight away instead of
        // starting a timer.
        if (leftMillis <= 0) {
            countDownText.setText("00:00");
            Timber.d("payment timeout.");
            finish();
            return;
        }

        countDownTimer = new CountDownTimer(leftMillis, 1000) {
            long minutes = 0;
            long seconds = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Writes the remaining time back on each tick so the view model always holds the
                // current value.
                cashierViewModel.setPayAmount(millisUntilFinished);
                long sec = millisUntilFinished / 1000;
                minutes = sec / 60;
                seconds = sec % 60;
                // Only seconds are zero-padded: 125000 ms gives 125 s, which becomes minutes 2 and
                // seconds 5, shown as "2:05"; 600000 ms gives "10:00".
                countDownText.setText(String.format("%s:%s", minutes, seconds < 10 ? "0" + seconds : Long.valueOf(seconds)));
            }

            @Override
            public void onFinish() {
                countDownText.setText("00:00");
                Timber.d("payment timeout.");
                // Running out of time simply closes the checkout; no cancel request is sent.
                finish();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(orderViewModel.getOrderId())) {
            showCancelOrderDialog();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponNotifyEvent(CouponNotifyEvent event) {
        // Type 1 is the type passed to the chooser from this screen; other coupon events are
        // ignored.
        if (event.getCouponType() != 1) {
            return;
        }
        String couponStr = event.getCouponMessage();
        if (TextUtils.isEmpty(couponStr)) {
            // "-1" tells the next quote request that no coupon is chosen, which is different from
            // the initial "0" set in onCreate.
            cashierViewModel.setUserCouponId("-1");//未选中优惠券
        } else {
            cashierViewModel.setUserCouponId(couponStr);
        }
        // The new quote arrives in the getPrePaymentData observer, which calls initData to redraw
        // prices with the chosen coupon.
        cashierViewModel.requestPrePayment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        setContentView(R.layout.product_activity_cashier);
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (CashierHelper.getInstance().getActivityId() != null) {
            moduleNameClass1 = CashierHelper.getInstance().getActivityId();
        }

        if (CashierHelper.getInstance().getOrderId() != null) {
            moduleNameClass2 = CashierHelper.getInstance().getOrderId();
        }

        cashierViewModel = new ViewModelProvider(this).get(CashierViewModel.class);

        // Handles the response to requestPayment from the pay button.
        cashierViewModel.getPayment().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            // Any finished response, success or error, enables the pay button again and closes the
            // loading dialog.
            if (resource.status != Resource.Status.LOADING) {
                payButton.setEnabled(true);
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
            }
            switch (resource.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    payment = resource.data;
                    if (payment != null) {
                        // The order id is stored in both view models: CashierViewModel uses it for
                        // the result page and tracking, and OrderViewModel uses it for back-press
                        // cancellation.
                        cashierViewModel.setOrderId(payment.getOrderId());
                        cashierViewModel.setTradeNo(payment.getTradeNo());
                        orderViewModel.setOrderId(payment.getOrderId());
                        trackOrderConfirm(payment.getOrderId());
                        // No payment is needed, so the flow skips the SDK, tracks success and
                        // opens the result page. A positive saved amount is passed on as text;
                        // otherwise nothing is passed.
                        if (!payment.isNeedPay()) {
                            if (payment.getBookTel() != null && !payment.getBookTel().equals("")) {
                                bookTel = payment.getBookTel();
                            }
                            trackPaymentSuccess(payment);
                            openPaymentResult((payment.getSavedAmount() > 0) ? String.valueOf(payment.getSavedAmount()) : null);
                        } else {
                            // The channel chosen at request time travels with the resource as an
                            // extra, not taken from the view model's current selection.
                            String payChannelId = resource.getExtraString("pay_channel_id");
                            if (!TextUtils.isEmpty(payment.getPaySignData())) {
                                boolean isPaying;
                                if ("1".equals(payChannelId)) {//微信支付
                                    isPaying = PaymentUtils.getInstance().payWithWechat(this, payment.getPaySignData(), payResultListener);
                                    // Only the WeChat launch records whether it started, so
                                    // onRestart can report a return from WeChat.
                                    payInProgress = isPaying;
                                } else if ("2".equals(payChannelId)) {//支付宝支付
                                    PaymentUtils.getInstance().payWithAlipay(this, payment.getPaySignData(), payResultListener);
                                } else {//未知支付渠道
                                    ToastUtils.showToast("未知支付渠道(" + payChannelId + ")");
                                }
                            } else {
                                Timber.log(Log.ASSERT, "payment failed: pay sign data is empty");
                                ToastUtils.showToast("无效的支付数据");
                            }
                        }
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        });
        // Handles quote responses from onPostCreate, coupon changes and the error layout's retry.
        cashierViewModel.getPrePaymentData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status != Resource.Status.LOADING && loadingDialog != null) {
                loadingDialog.dismissSafely();
            }
            switch (resource.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    if (resource.isSuccess()) {
                        PrePayment prePayment = resource.data;
                        if (prePayment != null) {
                            cashierViewModel.setPrePayment(prePayment);
                            // Appends the catalogue names joined by commas; for example, the names
                            // A and B append "A,B".
                            for (int i = 0; i < prePayment.getCatNames().size(); i++) {
                                if (i != (prePayment.getCatNames().size() - 1)) {
                                    categoryNames = categoryNames + prePayment.getCatNames().get(i) + ",";
                                } else {
                                    categoryNames = categoryNames + prePayment.getCatNames().get(i);
                                }
                            }
                            initData();
                        }
                        // A successful quote hides any error layout left by an earlier failure.
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        ToastUtils.showToast(resource.getMessage());
                    }
                    break;
                case ERROR:
                    // Retry asks for the quote again; the settings button opens this app's system
                    // settings.
                    errorLayout.setBtnClickListener(new CommonErrorLayout.BtnClickListener() {
                        @Override
                        public void onRefresh() {
                            cashierViewModel.requestPrePayment();
                        }

                        @Override
                        public void onSetting() {
                            PermissionUtil.openAppSettings(CashierActivity.this);
                        }
                    });
                    // Maps the failure to a layout code: -101 becomes 1000, statuses 401 to 499
                    // become 1001, and anything else, including 400 and 500, becomes 1002.
                    if (resource.code == -101) {
                        errorLayout.setErrorCode(1000);
                    } else if (resource.code > 400 && resource.code < 500) {
                        errorLayout.setErrorCode(1001);
                    } else {
                        errorLayout.setErrorCode(1002);
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        });

        orderViewModel = new ViewModelProvider(this).get(OrderViewModel.class);
        // Result of the cancellation sent from showCancelOrderDialog. On success the cancel is
        // tracked as a failed payment and the screen closes.
        orderViewModel.getResult().observe(this, booleanResource -> {
            if (booleanResource == null) {
                return;
            }
            if (booleanResource.status != Resource.Status.LOADING && loadingDialog != null) {
                loadingDialog.dismissSafely();
            }
            switch (booleanResource.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    ToastUtils.showToast("订单取消成功");
                    trackPayFailed("订单取消");
                    finish();
                    break;
                case ERROR:
                    ToastUtils.showToast(booleanResource.getMessage());
                    break;
            }
        });

        // Result of queryPaymentResult, triggered by the SDK callback.
        cashierViewModel.getPaymentResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    break;
                case SUCCESS:
                    if (resource.data != null) {
                        for (int i = 0; i < resource.data.getCatNames().size(); i++) {
                            if (i != (resource.data.getCatNames().size() - 1)) {
                                categoryNames = categoryNames + resource.data.getCatNames().get(i) + ",";
                            } else {
                                categoryNames = categoryNames + resource.data.getCatNames().get(i);
                            }
                        }
                        trackPayResult(resource.data);
                        openPaymentResultWithoutSaving();
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    // After a failed query the honey switch and coupon row are frozen, so the
                    // order's terms cannot change on a retry.
                    honeySwitch.setClickable(false);
                    couponLayout.setOnClickListener(null);
                    trackPayFailed(resource.getMessage());
                    break;
            }
        });

        // The activity id comes in as "id". A ready quote may come in as "key.payment", in which
        // case onPostCreate skips the network request.
        String activityId = getIntent().getStringExtra("id");
        Serializable s = getIntent().getSerializableExtra("key.payment");
        if (s instanceof PrePayment) {
            cashierViewModel.setPrePayment((PrePayment) s);
        }
        cashierViewModel.setActivityId(activityId);
        // Starts with coupon id "0"; initData or a coupon event replaces it.
        cashierViewModel.setUserCouponId("0");
        // Called last, but LiveData only delivers once the activity is started, so the observers
        // above always find the views bound.
        initView();
    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate so EventBus drops its reference to this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (cashierViewModel.getPrePayment() == null && !TextUtils.isEmpty(cashierViewModel.getActivityId())) {
            cashierViewModel.requestPrePayment();
        } else {
            initData();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If WeChat was launched, returning here posts a local broadcast with errCode "99999" for
        // receivers of that action. The flag is cleared first, so this happens at most once per
        // launch.
        if (payInProgress) {
            payInProgress = false;
            Map<String, Object> map = new HashMap<>();
            map.put("errCode", "99999");
            map.put("errStr", null);
            map.put("transaction", null);
            String jsonData = (new Gson()).toJson(map);
            Timber.d("== %s", jsonData);
            Intent intent = new Intent("inner_pay_result_home_key_wechat_notify");
            intent.putExtra("pay_result_wechat_data", jsonData);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Reports a confirmed successful payment as a pay_result event. Without a quote only the
     * order, price and labels are sent. Without a coupon, "0" and empty values are sent and
     * coupon_amount is an empty string.
     */
    private void trackPayResult(PaymentResult paymentResult) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_name", "订单支付");
        map.put("order_id", paymentResult.getOrderId());
        map.put("current_price", paymentResult.getAmount());
        map.put("is_success", true);
        map.put("result_msg", categoryNames);
        map.put("activity_label", paymentResult.getCatNames());
        if (moduleNameClass1 != null) {
            map.put("module_name_class1", moduleNameClass1);
        }
        if (moduleNameClass2 != null) {
            map.put("module_name_class2", moduleNameClass2);
        }
        if (cashierViewModel.getPrePayment() == null) {
            TrackEvent.Builder builder = TrackEvent.track();
            builder.setValue(map);
            Tracker.trackEventObject("pay_result", builder.build());
            return;
        }
        map.put("activity_id", cashierViewModel.getPrePayment().getActivityId());
        map.put("activity_type", String.valueOf(cashierViewModel.getPrePayment().getActivitySourceType()));
        map.put("item_id", cashierViewModel.getPrePayment().getItemId());
        map.put("item_name", cashierViewModel.getPrePayment().getItemName());
        map.put("branch_id", cashierViewModel.getPrePayment().getBranchId());
        map.put("branch_name", cashierViewModel.getPrePayment().getBranchName());
        map.put("payment_method", cashierViewModel.getSourceId());
        if (cashierViewModel.getPrePayment().getHoneyDeduction() != null && cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount() != null) {
            map.put("honey", cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount());
        } else {
            map.put("honey", 0);
        }
        if (cashierViewModel.getPrePayment().getCouponDiscount() == null) {
            map.put("coupon_id", "0");
            map.put("coupon_name", "");
            map.put("coupon_type", "");
            map.put("coupon_amount", "");
            TrackEvent.Builder builder = TrackEvent.track();
            builder.setValue(map);
            Tracker.trackEventObject("pay_result", builder.build());
            return;
        }
        map.put("coupon_id", String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getUserCouponId()));
        map.put("coupon_name", cashierViewModel.getPrePayment().getCouponDiscount().getCouponTitle());
        map.put("coupon_type", String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getCouponType()));
        map.put("coupon_amount", cashierViewModel.getPrePayment().getCouponDiscount().getDiscountPrice());
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(map);
        Tracker.trackEventObject("pay_result", builder.build());

    }

    /**
     * Reports a cancelled or failed payment as a pay_result with is_success false and the given
     * message. It uses the same early returns for a missing quote or coupon, and current_price is
     * added only when a coupon exists.
     */
    private void trackPayFailed(String err) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_name", "订单支付");
        map.put("is_success", false);
        map.put("result_msg", err);
        map.put("order_id", cashierViewModel.getOrderId());
        map.put("payment_method", cashierViewModel.getSourceId());
        if (cashierViewModel.getPrePayment() == null) {
            TrackEvent.Builder builder = TrackEvent.track();
            builder.setValue(map);
            Tracker.trackEventObject("pay_result", builder.build());
            return;
        }
        map.put("activity_id", cashierViewModel.getPrePayment().getActivityId());
        map.put("activity_type", String.valueOf(cashierViewModel.getPrePayment().getActivitySourceType()));
        map.put("item_id", cashierViewModel.getPrePayment().getItemId());
        map.put("item_name", cashierViewModel.getPrePayment().getItemName());
        map.put("branch_id", cashierViewModel.getPrePayment().getBranchId());
        map.put("branch_name", cashierViewModel.getPrePayment().getBranchName());
        if (cashierViewModel.getPrePayment().getHoneyDeduction() != null && cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount() != null) {
            map.put("honey", cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount());
        } else {
            map.put("honey", 0);
        }
        if (cashierViewModel.getPrePayment().getCouponDiscount() == null) {
            map.put("coupon_id", "0");
            map.put("coupon_name", "");
            map.put("coupon_type", "");
            map.put("coupon_amount", "");
            TrackEvent.Builder builder = TrackEvent.track();
            builder.setValue(map);
            Tracker.trackEventObject("pay_result", builder.build());
            return;
        }
        map.put("coupon_id", String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getUserCouponId()));
        map.put("coupon_name", cashierViewModel.getPrePayment().getCouponDiscount().getCouponTitle());
        map.put("coupon_type", String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getCouponType()));
        map.put("coupon_amount", cashierViewModel.getPrePayment().getCouponDiscount().getDiscountPrice());
        map.put("current_price", cashierViewModel.getPrePayment().getAmount());
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(map);
        Tracker.trackEventObject("pay_result", builder.build());
    }

    /**
     * Sends order_confirm once the server returns a payment. The quote is read without a null
     * check, so a quote must be set before the pay button can lead here.
     */
    private void trackOrderConfirm(String orderId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_name", "订单支付");
        map.put("pay_price", cashierViewModel.getPrePayment().getFinalAmount());
        // Stored start timestamp minus the remaining countdown millis at the moment of the call.
        map.put("passed_time", cashierViewModel.getDeadline() - cashierViewModel.getPayAmount());
        map.put("activity_id", String.valueOf(cashierViewModel.getPrePayment().getActivityId()));
        map.put("activity_type", String.valueOf(cashierViewModel.getPrePayment().getActivitySourceType()));
        map.put("item_id", cashierViewModel.getPrePayment().getItemId());
        map.put("item_name", cashierViewModel.getPrePayment().getItemName());
        map.put("branch_id", cashierViewModel.getPrePayment().getBranchId());
        map.put("branch_name", cashierViewModel.getPrePayment().getBranchName());
        map.put("current_price", cashierViewModel.getPrePayment().getAmount());
        if (cashierViewModel.getPrePayment().getCouponDiscount() != null) {
            map.put("coupon_id", String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getUserCouponId()));
            map.put("coupon_name", cashierViewModel.getPrePayment().getCouponDiscount().getCouponTitle());
            map.put("coupon_type", cashierViewModel.getPrePayment().getCouponDiscount().getCouponTypes());
            map.put("coupon_amount", cashierViewModel.getPrePayment().getCouponDiscount().getDiscountPrice());
        } else {
            map.put("coupon_id", "0");
            map.put("coupon_name", "");
            map.put("coupon_type", "");
            map.put("coupon_amount", 0);
        }
        map.put("payment_method", cashierViewModel.getSourceId());
        if (cashierViewModel.getPrePayment().getHoneyDeduction() != null && cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount() != null) {
            map.put("honey", cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount());
        } else {
            map.put("honey", 0);
        }
        map.put("order_id", TextUtils.isEmpty(orderId) ? "" : orderId);
        if (moduleNameClass1 != null) {
            map.put("module_name_class1", moduleNameClass1);
        }
        if (moduleNameClass2 != null) {
            map.put("module_name_class2", moduleNameClass2);
        }
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(map);
        Tracker.trackEventObject("order_confirm", builder.build());
    }

    /**
     * Reports a success that needed no SDK payment as pay_result, using the server's result text
     * as result_msg and following the same missing-quote and missing-coupon rules as
     * trackPayResult.
     */
    private void trackPaymentSuccess(Payment payment) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_name", "订单支付");
        map.put("order_id", payment.getOrderId());
        map.put("current_price", payment.getAmount());
        map.put("is_success", true);
        map.put("result_msg", payment.getResult());
        if (moduleNameClass1 != null) {
            map.put("module_name_class1", moduleNameClass1);
        }
        if (moduleNameClass2 != null) {
            map.put("module_name_class2", moduleNameClass2);
        }
        if (cashierViewModel.getPrePayment() == null) {
            TrackEvent.Builder builder = TrackEvent.track();
            builder.setValue(map);
            Tracker.trackEventObject("pay_result", builder.build());
            return;
        }
        map.put("activity_id", cashierViewModel.getPrePayment().getActivityId());
        map.put("activity_type", String.valueOf(cashierViewModel.getPrePayment().getActivitySourceType()));
        map.put("item_id", cashierViewModel.getPrePayment().getItemId());
        map.put("item_name", cashierViewModel.getPrePayment().getItemName());
        map.put("branch_id", cashierViewModel.getPrePayment().getBranchId());
        map.put("branch_name", cashierViewModel.getPrePayment().getBranchName());
        map.put("payment_method", cashierViewModel.getSourceId());
        if (cashierViewModel.getPrePayment().getHoneyDeduction() != null && cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount() != null) {
            map.put("honey", cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount());
        } else {
            map.put("honey", 0);
        }
        if (cashierViewModel.getPrePayment().getCouponDiscount() == null) {
            map.put("coupon_id", "0");
            map.put("coupon_name", "");
            map.put("coupon_type", "");
            map.put("coupon_amount", "");
            TrackEvent.Builder builder = TrackEvent.track();
            builder.setValue(map);
            Tracker.trackEventObject("pay_result", builder.build());
            return;
        }
        map.put("coupon_id", String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getUserCouponId()));
        map.put("coupon_name", cashierViewModel.getPrePayment().getCouponDiscount().getCouponTitle());
        map.put("coupon_type", String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getCouponType()));
        map.put("coupon_amount", cashierViewModel.getPrePayment().getCouponDiscount().getDiscountPrice());
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(map);
        Tracker.trackEventObject("pay_result", builder.build());
    }

    /**
     * Safe to call repeatedly: the timer is cancelled and cleared, so later calls do nothing.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * For a locked deduction it explains the lock and offers to open the notes list. Otherwise it
     * only refreshes the pay button.
     */
    private void confirmHoneyDeduction(PrePayment payment, boolean isLimit) {
        if (isLimit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("蜂蜜抵扣功能待解锁");
            builder.setMessage("您有待分享或被拒绝的探店套餐笔记暂时不能使用蜂蜜抵扣！");
            builder.setPositiveButton("去完成笔记", (di, which) -> {
                // Opens the route built from orderTypePath with arguments 4 and 2.
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.orderTypePath, 4, 2));
                SensorsDataAutoTrackHelper.trackDialog(di, which);
            });
            builder.setNegativeButton("以后再说", (di, which) -> {
                honeySwitch.setChecked(false);
                updateHoneyPayButton(payment);
                SensorsDataAutoTrackHelper.trackDialog(di, which);
            });

            // Cancel and dismiss both turn the switch off. Dismiss also follows either button, so
            // the switch always ends off once the dialog closes.
            builder.setOnCancelListener(dialog -> honeySwitch.setChecked(false));
            builder.setOnDismissListener(dialog -> honeySwitch.setChecked(false));
            builder.show();
        } else {
            updateHoneyPayButton(payment);
        }
    }

    /**
     * Saves the switch state on the quote through setSwitchDeduction and labels the button with
     * the final amount when on, or the undeducted amount when off.
     */
    private void updateHoneyPayButton(PrePayment payment) {
        payment.setSwitchDeduction(honeySwitch.isChecked());
        if (honeySwitch.isChecked()) {
            payButton.setText(getString(R.string.product_payment_btn_confirm, FormatUtils.formatYuan(payment.getFinalAmount())));
        } else {
            payButton.setText(getString(R.string.product_payment_btn_confirm, FormatUtils.formatYuan(payment.getAmount())));
        }
    }
}
