/*
 * Keeps the state of one checkout and turns it into three requests: pre-payment, payment and a
 * payment-result query. Callers fill the fields through the setters, then call a request method.
 * That method builds a parameter map from the fields and sets it on a trigger LiveData.
 * Transformations.switchMap answers each new map with a fresh PaymentRepository LiveData, exposed
 * through getPrePaymentData, getPayment and getPaymentResult. requestPayment reads the PrePayment
 * passed to setPrePayment, so the pre-payment answer has to be stored before payment is requested.
 */
package com.welnelin.mishifeng.product.payment.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.payment.model.Payment;
import com.welnelin.mishifeng.product.payment.model.PaymentResult;
import com.welnelin.mishifeng.product.payment.model.PrePayment;
import com.welnelin.mishifeng.product.payment.repository.PaymentRepository;

import java.util.HashMap;

public class CashierViewModel extends AndroidViewModel {
    private PaymentRepository repository;
    /**
     * Trigger for the pre-payment chain: each map set here replaces the previous request in
     * prePaymentData.
     */
    private MutableLiveData<HashMap<String, Object>> prePaymentRequest;
    /**
     * Wired once in the constructor, so observers keep this object across requests while the
     * source behind it changes.
     */
    private final LiveData<Resource<PrePayment>> prePaymentData;
    private MutableLiveData<HashMap<String, Object>> paymentRequest;
    private final LiveData<Resource<Payment>> paymentData;
    private MutableLiveData<HashMap<String, Object>> paymentResultRequest;
    private final LiveData<Resource<PaymentResult>> paymentResultData;

    private String payChannelId; // 支付渠道ID
    private String activityId; // 活动ID

    /**
     * Like sourceId and payAmount, only stored for callers; no request map built here reads it.
     */
    private long deadline;// 支付最终期限

    private String sourceId; // 来源
    private String orderId; // 订单ID
    private String tradeNo; // 流水号
    private long payAmount; // 支付金额
    private String userCouponId; // 优惠卷ID
    /**
     * Null until setPrePayment is called; requestPayment takes its order id and honey deduction
     * from it.
     */
    private PrePayment prePayment;

    public void setPrePayment(PrePayment prePayment) {
        this.prePayment = prePayment;
    }
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public PrePayment getPrePayment() {
        return prePayment;
    }

    public String getActivityId() {
        return activityId;
    }

    public long getDeadline() {
        return deadline;
    }

    public long getPayAmount() {
        return payAmount;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getPayChannelId() {
        return payChannelId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setPayAmount(long payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayChannelId(String payChannelId) {
        this.payChannelId = payChannelId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setUserCouponId(String userCouponId){
        this.userCouponId = userCouponId;
    }

    public CashierViewModel(Application application) {
        super(application);
        prePaymentRequest = new MutableLiveData<>();
        paymentRequest = new MutableLiveData<>();
        paymentResultRequest= new MutableLiveData<>();
        repository = PaymentRepository.getInstance();

        // On each new map, switchMap drops the previous repository LiveData and follows the new
        // one, so an older response no longer reaches observers. A null map becomes an empty one,
        // so the repository is never given null.
        prePaymentData = Transformations.switchMap(prePaymentRequest, input -> {
            HashMap<String, Object> parameters = new HashMap<>();
            if (input != null) {
                parameters = input;
            }
            return repository.requestPrePayment(parameters);
        });

        paymentData = Transformations.switchMap(paymentRequest, input -> {
            HashMap<String, Object> parameters = new HashMap<>();
            if (input != null) {
                parameters = input;
            }
            return repository.requestPayment(parameters);
        });

        paymentResultData = Transformations.switchMap(paymentResultRequest, input -> {
            HashMap<String, Object> parameters = new HashMap<>();
            if (input != null) {
                parameters = input;
            }
            return repository.requestPaymentResult(parameters);
        });
    }

    public LiveData<Resource<PrePayment>> getPrePaymentData() {
        return prePaymentData;
    }

    /**
     * Uses setValue through the trigger, so it must run on the main thread.
     */
    public void requestPrePayment() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("activity_id", activityId); // 活动ID
        if (!TextUtils.isEmpty(userCouponId)) {
            parameters.put("user_coupon_id", userCouponId);
        } else {
            parameters.put("user_coupon_id", "0");//优惠券
        }
        prePaymentRequest.setValue(parameters);
    }

    public void requestPayment() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("activity_id", activityId); // 活动ID
        parameters.put("pay_channel_id", payChannelId); // 支付渠道

        if (prePayment != null && !TextUtils.isEmpty(prePayment.getOrderId())) {
            parameters.put("order_id", prePayment.getOrderId());
        }

        // Runs after the prePayment check, so a non-empty orderId overwrites it: with prePayment
        // id "A" and orderId "B", the request carries "B".
        if (!TextUtils.isEmpty(orderId)) {
            parameters.put("order_id", orderId);
        }
        // honey_spend is added only when prePayment and its honey deduction both exist and the
        // deduction switch is on.
        if(prePayment!=null&&prePayment.getHoneyDeduction()!=null&&prePayment.isSwitchDeduction()){
            parameters.put("honey_spend",prePayment.getHoneyDeduction().getHoneySpend());//蜜蜂（蜜豆）
        }
        // Unlike requestPrePayment, an empty coupon id is left out instead of being sent as "0",
        // and "-1" is left out too.
        if(!TextUtils.isEmpty(userCouponId)&&!"-1".equals(userCouponId)){
            parameters.put("user_coupon_id",userCouponId);
        }

        paymentRequest.setValue(parameters);
    }

    /**
     * Each key is added only when non-empty; with both empty, an empty map is still set and the
     * repository is called.
     */
    public void queryPaymentResult() {
        HashMap<String, Object> parameters = new HashMap<>();

        if (!TextUtils.isEmpty(orderId)) {
            parameters.put("order_id", orderId);
        }
        if (!TextUtils.isEmpty(tradeNo)) {
            parameters.put("trade_no", tradeNo);
        }

        paymentResultRequest.setValue(parameters);
    }

    public LiveData<Resource<Payment>> getPayment() {
        return paymentData;
    }

    public LiveData<Resource<PaymentResult>> getPaymentResult() {
        return paymentResultData;
    }

}
