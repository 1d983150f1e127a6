/*
 * Fetches order data. queryOrder returns a LiveData that starts in the loading state and then
 * takes one Resource, success or error, built from the first BaseResult the order API emits, with
 * the caller's parameters attached.
 */
package com.welnelin.mishifeng.product.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.product.api.OrderApiService;
import com.welnelin.mishifeng.product.order.model.Result;

import java.util.HashMap;

// Order相关的Repository
public class OrderRepository {
    /**
     * Each OrderRepository builds its own service, since this class keeps no shared instance.
     */
    private OrderApiService apiService = HttpUtils.createService(OrderApiService.class);

    public LiveData<Resource<Result>> queryOrder(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<Result>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Result>> apiResponse = apiService.queryOrder(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    // Detaching on the first value makes the result final: later emissions are not
                    // forwarded.
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }
}
