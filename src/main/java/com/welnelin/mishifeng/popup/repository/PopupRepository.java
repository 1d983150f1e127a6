/*
 * Turns each CouponApiService call, which yields LiveData<BaseResult>, into LiveData<Resource> for
 * the UI. Every call builds its own MediatorLiveData that first posts a loading state and then
 * relays one success or error built from the first BaseResult. The request params are copied into
 * every Resource, so observers can tell which query a result belongs to. Nothing is cached between
 * calls, so each call makes a new request.
 */
package com.welnelin.mishifeng.popup.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.coupon.api.CouponApiService;
import com.welnelin.mishifeng.coupon.model.CouponPkgModel;

import java.util.HashMap;

/**
 * 弹窗显示的repository
 */
public class PopupRepository {

    /**
     * Created once per repository instance and shared by both query methods.
     */
    private CouponApiService couponApiService;

    public PopupRepository() {
        this.couponApiService = HttpUtils.createService(CouponApiService.class);
    }


    public LiveData<Resource<CouponPkgModel>> queryCouponPackage(
            HashMap<String, Object> params) {
        MediatorLiveData<Resource<CouponPkgModel>> liveData =
                new MediatorLiveData<>();
        // postValue keeps only the latest pending value. If the result is posted before the main
        // thread runs, observers may never see this loading state.
        liveData.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<CouponPkgModel>> source =
                couponApiService.getCouponPackage(params);
        liveData.addSource(
                source,
                (BaseResult<CouponPkgModel> bean) -> {
                    // Detaching after the first emission means only one result is relayed per
                    // call. Any later emission from the same source is ignored.
                    liveData.removeSource(source);
                    // Both branches carry statusCode, message, payload and params, but only a
                    // success also carries dataJson.
                    if (bean.isSuccess()) {
                        liveData.postValue(
                                Resource.<CouponPkgModel>createSuccess(
                                        bean.statusCode,
                                        bean.message,
                                        bean.payload,
                                        params,
                                        bean.dataJson));
                    } else {
                        liveData.postValue(
                                Resource.<CouponPkgModel>createError(
                                        bean.statusCode, bean.message, bean.payload, params));
                    }
                });
        return liveData;
    }

    public LiveData<Resource<String>> fetchCouponCode(
            HashMap<String, Object> params) {
        MediatorLiveData<Resource<String>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // getPopup takes no arguments, so params here serve only to label the resulting Resource.
        final LiveData<BaseResult<String>> source = couponApiService.getPopup();
        liveData.addSource(
                source,
                (BaseResult<String> bean) -> {
                    liveData.removeSource(source);
                    if (bean.isSuccess()) {
                        liveData.postValue(
                                Resource.<String>createSuccess(
                                        bean.statusCode,
                                        bean.message,
                                        bean.payload,
                                        params,
                                        bean.dataJson));
                    } else {
                        liveData.postValue(
                                Resource.<String>createError(
                                        bean.statusCode, bean.message, bean.payload, params));
                    }
                });
        return liveData;
    }

}
