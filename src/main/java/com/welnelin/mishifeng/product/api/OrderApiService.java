package com.welnelin.mishifeng.product.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.product.order.model.OrderDetailEntity;
import com.welnelin.mishifeng.product.order.model.OrderListEntity;
import com.welnelin.mishifeng.product.order.model.OrderRefundEntity;
import com.welnelin.mishifeng.product.order.model.Result;
import com.welnelin.mishifeng.product.payment.model.Payment;
import com.welnelin.mishifeng.product.payment.model.PaymentResult;
import com.welnelin.mishifeng.product.payment.model.PrePayment;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Orders and their payment: the cashier's preview, placing and paying an order, its result,
 * cancelling, redeeming, refunds, the order list and detail.
 */
public interface OrderApiService {

    // 核销订单（店码或扫码）
    @FormUrlEncoded
    @POST("open/order/redeem")
    LiveData<BaseResult<Result>> queryOrder(@FieldMap HashMap<String, Object> params);

    // 取消未支付的订单
    @FormUrlEncoded
    @POST("open/order/cancel")
    LiveData<BaseResult<Result>> submitOrder(@FieldMap HashMap<String, Object> params);

    // 订单列表
    @GET("open/order/list")
    LiveData<BaseResult<Page<OrderListEntity>>> getOrderList(@QueryMap HashMap<String, Object> params);

    // 退款信息与退款理由
    @GET("open/order/refundinfo")
    LiveData<BaseResult<OrderRefundEntity>> getOrderRefund(@QueryMap HashMap<String, Object> params);

    // 申请退款
    @FormUrlEncoded
    @POST("open/order/refund")
    LiveData<BaseResult<String>> getOrderString(@FieldMap HashMap<String, Object> params);

    // 订单详情
    @GET("open/order/detail")
    LiveData<BaseResult<OrderDetailEntity>> getOrderDetail(@QueryMap HashMap<String, Object> params);

    // 收银台预览：价格、优惠、支付方式；无 activity_id 时返回未支付的订单
    @GET("open/order/prepayment")
    LiveData<BaseResult<PrePayment>> getPrePayment(@QueryMap HashMap<String, Object> params);

    // 支付结果
    @GET("open/order/payresult")
    LiveData<BaseResult<PaymentResult>> getPaymentResult(@QueryMap HashMap<String, Object> params);

    // 下单并发起支付
    @FormUrlEncoded
    @POST("open/order/pay")
    LiveData<BaseResult<Payment>> createPayment(@FieldMap HashMap<String, Object> params);
}
