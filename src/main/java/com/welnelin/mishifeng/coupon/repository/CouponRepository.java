/*
 * A lazily created singleton that adapts CouponApiService calls into LiveData of Resource. Each
 * wrapper posts a loading value, observes the API LiveData once, and then posts either a success
 * carrying the payload, request params and raw JSON, or an error carrying the status, message and
 * params.
 */
package com.welnelin.mishifeng.coupon.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.coupon.api.CouponApiService;
import com.welnelin.mishifeng.coupon.model.CouponItem;

import java.util.HashMap;

public class CouponRepository {

    private static CouponRepository instance;
    /**
     * Built once per repository, and the singleton makes that one service for the whole app.
     */
    private CouponApiService apiService = HttpUtils.createService(CouponApiService.class);

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CouponRepository getInstance() {
        if (instance == null) {
            synchronized (CouponRepository.class) {
                if (instance == null) {
                    instance = new CouponRepository();
                }
            }
        }
        return instance;
    }


    public LiveData<Resource<String>> drawCoupon(HashMap<String, Object> params) {
        MediatorLiveData<Resource<String>> liveData = new MediatorLiveData<>();
        // postValue dispatches to the main thread and keeps only the latest pending value, so a
        // result posted before this one is delivered replaces it.
        liveData.postValue(Resource.<String>createLoading(null));

        LiveData<BaseResult<String>> apiCall = apiService.drawCoupon(params);
        // The mediator observes apiCall only while the returned LiveData has an active observer,
        // so nothing arrives until a caller observes it.
        liveData.addSource(apiCall, resResult -> {
            // Detaching on the first emission makes each call yield exactly one outcome and drops
            // the reference to apiCall.
            liveData.removeSource(apiCall);
            if (resResult.isSuccess()) {
                liveData.postValue(
                        Resource.createSuccess(resResult.statusCode, resResult.message,
                                resResult.payload, params, resResult.dataJson)
                );
            } else {
                // The error path passes no dataJson, unlike the success path.
                liveData.postValue(
                        Resource.<String>createError(resResult.statusCode, resResult.message,
                                resResult.payload, params)
                );
            }
        });

        return liveData;
    }

    /**
     * Follows the same loading, single-emission and success-or-error flow as drawCoupon, typed for
     * a page of coupons.
     */
    public LiveData<Resource<Page<CouponItem>>> getCouponList(HashMap<String, Object> params) {
        MediatorLiveData<Resource<Page<CouponItem>>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.<Page<CouponItem>>createLoading(null));

        LiveData<BaseResult<Page<CouponItem>>> apiCall = apiService.getCouponList(params);

        liveData.addSource(apiCall, resResult -> {
            liveData.removeSource(apiCall);
            if (resResult.isSuccess()) {
                liveData.postValue(
                        Resource.createSuccess(resResult.statusCode, resResult.message,
                                resResult.payload, params, resResult.dataJson)
                );
            } else {
                liveData.postValue(
                        Resource.<Page<CouponItem>>createError(resResult.statusCode, resResult.message,
                                resResult.payload, params)
                );
            }
        });

        return liveData;
    }


}
