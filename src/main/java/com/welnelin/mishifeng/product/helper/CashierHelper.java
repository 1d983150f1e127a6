/*
 * Runs the pay-now flow for activity orders outside any single screen. One shared instance asks
 * the order or payment repository for pre-payment data and observes the returned LiveData on the
 * main thread. Depending on the reply, it either opens the cashier route or shows a dialog that
 * lets the user continue paying or cancel the unfinished order. checkPendingPayment only acts for
 * a logged-in user, and its continue button re-enters startPayment with skipOrderTips true. Every
 * request registers a forever-observer that removes itself at the first SUCCESS or ERROR. Dialogs
 * attach to whatever activity BaseApplication reports as current.
 */
package com.welnelin.mishifeng.product.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.product.order.model.Result;
import com.welnelin.mishifeng.product.order.repository.OrderRepository;
import com.welnelin.mishifeng.product.payment.model.PrePayment;
import com.welnelin.mishifeng.product.payment.repository.PaymentRepository;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class CashierHelper {
    private static CashierHelper instance;
    private PaymentRepository paymentRepository = PaymentRepository.getInstance();
    private OrderRepository orderRepository = OrderRepository.getInstance();
    /**
     * activityId and orderId are only stored and returned through their accessors. The payment and
     * cancel flows below take their ids as arguments instead.
     */
    private String activityId;
    private String orderId;

    /**
     * The instance is created on the first call and then kept in a static field, so values set on
     * it persist between callers.
     */
    public static CashierHelper getInstance() {
        if (instance == null) {
            instance = new CashierHelper();
        }
        return instance;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 检查未完成订单，无则放行
     */
    public void checkPendingPayment() {
        // A logged-out user gets no request and no dialog.
        if (!AccountUtils.isLoggedIn()) {
            return;
        }

        LiveData<Resource<PrePayment>> result = orderRepository.getPrePayment();
        // The repository call is made on the calling thread. Registration is posted to the main
        // looper because observeForever must be called on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            result.observeForever(new Observer<Resource<PrePayment>>() {
                @Override
                public void onChanged(Resource<PrePayment> resource) {
                    if (resource == null) {
                        return;
                    }
                    // LOADING updates keep the observer attached. The first SUCCESS or ERROR
                    // detaches it, so each call produces at most one dialog or toast.
                    if (resource.status != Resource.Status.LOADING) {
                        result.removeObserver(this);
                    }
                    switch (resource.status) {
                        case LOADING:
                            break;
                        case SUCCESS:
                            PrePayment model = resource.data;
                            if (model == null) {
                                return;
                            }
                            // The reply counts as an unfinished order only when both the order id
                            // and the tip text are non-empty. Otherwise the check ends with
                            // nothing shown.
                            if (TextUtils.isEmpty(model.getOrderId()) || TextUtils.isEmpty(model.getOrderTips())) {
                                return;
                            }

                            // The dialog needs a live activity as its context. If there is none,
                            // the check ends silently.
                            if (BaseApplication.getInstance().getCurrentActivity() == null || BaseApplication.getInstance().getCurrentActivity().isDestroyed()) {
                                return;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getInstance().getCurrentActivity());
                            builder.setMessage(model.getOrderTips());
                            builder.setPositiveButton("继续支付", (dialog, which) -> {
                                // Continuing calls startPayment with the activity id from the
                                // reply and skipOrderTips true. The second pre-payment reply then
                                // goes straight to the cashier instead of asking again.
                                startPayment(model.getActivityId(), true);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            });

                            builder.setNegativeButton("取消订单", (dialog, which) -> {
                                cancelOrder(model.getOrderId());
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            });
                            builder.show();

                            break;
                        // Errors from this check are ignored, whereas startPayment shows them as a
                        // toast.
                        case ERROR:
                            break;
                    }
                }
            });
        });
    }

    /**
     * 开始支付
     * @param skipOrderTips 是否跳过未完成订单提示，直接进入下单流程
     *                      如果接口返回未完成订单，根据此标志决定是提示还是直接进入下单流程
     */
    public void startPayment(String activityId, boolean skipOrderTips) {
        // The pre-payment request always carries user_coupon_id "0" alongside the given activity
        // id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        params.put("user_coupon_id", "0");
        LiveData<Resource<PrePayment>> result = paymentRepository.requestPrePayment(params);
        new Handler(Looper.getMainLooper()).post(() -> {
            result.observeForever(new Observer<Resource<PrePayment>>() {
                @Override
                public void onChanged(Resource<PrePayment> resource) {
                    if (resource == null) {
                        return;
                    }
                    if (resource.status != Resource.Status.LOADING) {
                        result.removeObserver(this);
                    }
                    switch (resource.status) {
                        case LOADING:
                            break;
                        case SUCCESS:
                            PrePayment model = resource.data;
                            if (model == null) {
                                return;
                            }

                            // 无未完成订单
                            if (TextUtils.isEmpty(model.getOrderId()) || TextUtils.isEmpty(model.getOrderTips())) {
                                Bundle bundle = new Bundle();
                                // On this path the cashier receives the caller's activityId.
                                // openCashier uses the activity id from the reply model instead.
                                bundle.putString("id", String.valueOf(activityId));
                                bundle.putSerializable("key.payment", model);
                                JumpService.navigate("/product/cashier", bundle);

                                return;
                            }

                            // 有未完成订单显示警告
                            if (skipOrderTips) {
                                openCashier(model);

                                return;
                            }

                            // Without skipOrderTips the user has to choose in a dialog, which
                            // needs a live current activity. If there is none, a fixed error toast
                            // is shown and no navigation happens.
                            Activity activity = BaseApplication.getInstance().getCurrentActivity();
                            if (activity == null || activity.isDestroyed()) {
                                ToastUtils.showToast("未知错误(-1)");
                                return;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getInstance().getCurrentActivity());
                            builder.setMessage(model.getOrderTips());
                            // Continuing opens the cashier with the reply already fetched, so no
                            // second request is made.
                            builder.setPositiveButton("继续支付", (dialog, which) -> {
                                openCashier(model);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            });
                            builder.setNegativeButton("取消订单", (dialog, which) -> {
                                cancelOrder(model.getOrderId());
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            });
                            builder.show();

                            break;
                        case ERROR:
                            // On a failed request, the Resource message is shown as a toast.
                            ToastUtils.showToast(resource.getMessage());
                            break;
                    }
                }
            });
        });
    }

    /**
     * Opens the cashier route with the reply's own activity id. The whole PrePayment is passed as
     * a serializable extra under key.payment.
     */
    private void openCashier(PrePayment model) {
        Bundle bundle = new Bundle();
        bundle.putString("id", model.getActivityId());
        bundle.putSerializable("key.payment", model);
        JumpService.navigate("/product/cashier", bundle);
    }
    /**
     * Sends the order id through orderRepository.submitOrder. A self-removing observer, the same
     * as above, then shows either a success toast or the server message.
     */
    public void cancelOrder(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_id", orderId);

        LiveData<Resource<Result>> result = orderRepository.submitOrder(params);
        new Handler(Looper.getMainLooper()).post(() -> {
            result.observeForever(new Observer<Resource<Result>>() {
                @Override
                public void onChanged(Resource<Result> resource) {
                    if (resource == null) {
                        return;
                    }
                    if (resource.status != Resource.Status.LOADING) {
                        result.removeObserver(this);
                    }
                    switch (resource.status) {
                        case LOADING:
                            break;
                        case SUCCESS:
                            ToastUtils.showToast("已取消未支付订单，您可以继续抢购了");
                            break;
                        case ERROR:
                            ToastUtils.showToast(resource.getMessage());
                            break;
                    }
                }
            });
        });
    }
}
