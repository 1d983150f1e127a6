/*
 * Wraps each order request from the API service in a LiveData that first emits a loading state and
 * then a single success or error Resource. Each public method creates a new MediatorLiveData,
 * posts loading, gets the service's LiveData for the call and adds it as a source. The first
 * emission from that source detaches it and posts a Resource built from the status code, message,
 * payload and the request parameters. One lazily created instance holds the API service proxy that
 * every method shares.
 */
package com.welnelin.mishifeng.product.order.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.product.api.OrderApiService;
import com.welnelin.mishifeng.product.order.model.OrderDetailEntity;
import com.welnelin.mishifeng.product.order.model.OrderListEntity;
import com.welnelin.mishifeng.product.order.model.OrderRefundEntity;
import com.welnelin.mishifeng.product.order.model.Result;
import com.welnelin.mishifeng.product.payment.model.PrePayment;

import java.util.HashMap;

public class OrderRepository {
    /**
     * Stays null until the first getInstance call creates the repository.
     */
    private static OrderRepository instance;

    /**
     * Created once, when the repository is constructed, so every request method below goes through
     * this same service proxy.
     */
    private OrderApiService apiService = HttpUtils.createService(OrderApiService.class);

    /**
     * The outer null test skips locking once the instance exists. The inner test, run under the
     * class lock, stops two threads that both saw null from each building a repository.
     */
    public static OrderRepository getInstance() {
        if (instance == null) {
            synchronized (OrderRepository.class) {
                if (instance == null) {
                    instance = new OrderRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The submitted map is also stored in the Resource, so observers can match a result to its
     * request. Only the success path carries the raw dataJson.
     */
    public LiveData<Resource<Result>> submitOrder(HashMap<String, Object> data) {
        final MediatorLiveData<Resource<Result>> result = new MediatorLiveData<>();
        // postValue lets this run off the main thread; observers receive the loading value later
        // on the main thread.
        result.postValue(Resource.createLoading(null));

        final LiveData<BaseResult<Result>> orderCommit = apiService.submitOrder(data);
        result.addSource(orderCommit, submitResult -> {
            // Detaching on the first emission means observers see loading followed by exactly one
            // outcome; any later emission from the service LiveData is ignored.
            result.removeSource(orderCommit);
            if (submitResult.isSuccess()) {
                result.postValue(Resource.createSuccess(submitResult.statusCode, submitResult.message, submitResult.payload, data, submitResult.dataJson));
            } else {
                result.postValue(Resource.createError(submitResult.statusCode, submitResult.message, submitResult.payload, data));
            }
        });
        return result;
    }

    public LiveData<Resource<Page<OrderListEntity>>> getOrderList(HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Page<OrderListEntity>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        final LiveData<BaseResult<Page<OrderListEntity>>> orderByTag = apiService.getOrderList(params);
        result.addSource(orderByTag, requestResult -> {
            result.removeSource(orderByTag);
            // Only a non-null response whose isSuccess is true is posted as success; any other
            // response goes to the error branch.
            if (requestResult != null && requestResult.isSuccess()) {
                result.postValue(Resource.createSuccess(requestResult.statusCode, requestResult.message, requestResult.payload, params, requestResult.dataJson));
            } else {
                result.postValue(Resource.createError(requestResult.statusCode, requestResult.message, requestResult.payload, params));
            }
        });
        return result;
    }

    public LiveData<Resource<OrderRefundEntity>> getOrderRefund(HashMap<String, Object> params) {
        final MediatorLiveData<Resource<OrderRefundEntity>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        final LiveData<BaseResult<OrderRefundEntity>> orderByTag = apiService.getOrderRefund(params);
        result.addSource(orderByTag, requestResult -> {
            result.removeSource(orderByTag);
            if (requestResult != null && requestResult.isSuccess()) {
                result.postValue(Resource.createSuccess(requestResult.statusCode, requestResult.message, requestResult.payload, params, requestResult.dataJson));
            } else {
                result.postValue(Resource.createError(requestResult.statusCode, requestResult.message, requestResult.payload, params));
            }
        });
        return result;
    }

    /**
     * Same flow as the other getters, except the payload is a plain String.
     */
    public LiveData<Resource<String>> getOrderString(HashMap<String, Object> params) {
        final MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        final LiveData<BaseResult<String>> orderByTag = apiService.getOrderString(params);
        result.addSource(orderByTag, requestResult -> {
            result.removeSource(orderByTag);
            if (requestResult != null && requestResult.isSuccess()) {
                result.postValue(Resource.createSuccess(requestResult.statusCode, requestResult.message, requestResult.payload, params, requestResult.dataJson));
            } else {
                result.postValue(Resource.createError(requestResult.statusCode, requestResult.message, requestResult.payload, params));
            }
        });
        return result;
    }

    public LiveData<Resource<OrderDetailEntity>> getOrderDetail(HashMap<String, Object> params) {
        final MediatorLiveData<Resource<OrderDetailEntity>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        final LiveData<BaseResult<OrderDetailEntity>> orderByTag = apiService.getOrderDetail(params);
        result.addSource(orderByTag, requestResult -> {
            result.removeSource(orderByTag);
            if (requestResult != null && requestResult.isSuccess()) {
                result.postValue(Resource.createSuccess(requestResult.statusCode, requestResult.message, requestResult.payload, params, requestResult.dataJson));
            } else {
                result.postValue(Resource.createError(requestResult.statusCode, requestResult.message, requestResult.payload, params));
            }
        });
        return result;
    }

    /**
     * Builds its own empty map, so the request carries no parameters and the same empty map is
     * attached to the Resource it posts.
     */
    public LiveData<Resource<PrePayment>> getPrePayment() {
        HashMap<String, Object> params = new HashMap<>();
        final MediatorLiveData<Resource<PrePayment>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        final LiveData<BaseResult<PrePayment>> orderByTag = apiService.getPrePayment(params);
        result.addSource(orderByTag, requestResult -> {
            result.removeSource(orderByTag);
            if (requestResult.isSuccess()) {
                result.postValue(Resource.createSuccess(requestResult.statusCode, requestResult.message, requestResult.payload, params, requestResult.dataJson));
            } else {
                result.postValue(Resource.createError(requestResult.statusCode, requestResult.message, requestResult.payload, params));
            }
        });
        return result;
    }
}
