/*
 * Retrofit declarations of the coupon endpoints, each returning a LiveData that carries the
 * server's BaseResult envelope rather than a Call, so callers observe the result instead of
 * executing a request. CouponRepository wraps drawCoupon and getCouponList; the caller-built
 * parameter maps are sent either as form fields or as query parameters.
 */
package com.welnelin.mishifeng.coupon.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.model.CouponPkgModel;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface CouponApiService {

    /**
     * The leading slash makes Retrofit resolve this path against the host root, while the paths
     * without one are resolved relative to the base URL.
     */
    @FormUrlEncoded
    @POST("/open/coupon/drawcoupon")
    LiveData<BaseResult<String>> drawCoupon(@FieldMap HashMap<String, Object> params);

    /**
     * Each map entry becomes one query parameter.
     */
    @GET("open/coupon/lists")
    LiveData<BaseResult<Page<CouponItem>>> getCouponList(@QueryMap HashMap<String, Object> params);

    @GET("open/mk/getmkcouponactivityinfo")
    LiveData<BaseResult<CouponPkgModel>> getCouponPackage(@QueryMap HashMap<String, Object> params);

    /**
     * Takes no parameters.
     */
    @GET("open/common/popup")
    LiveData<BaseResult<String>> getPopup();

}
