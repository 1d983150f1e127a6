/*
 * Wraps three order API calls (pre-payment, payment result and payment creation) as LiveData
 * streams of Resource values. All three methods share one OrderApiService and follow the same
 * path: create a MediatorLiveData, post a loading state, attach the LiveData returned by the
 * service, and on its first emission detach it and post either a success or an error built from
 * the BaseResult. The request params are copied into every success and error Resource. Callers get
 * one lazily created shared instance through getInstance.
 */
package com.welnelin.mishifeng.product.payment.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.product.api.OrderApiService;
import com.welnelin.mishifeng.product.payment.model.Payment;
import com.welnelin.mishifeng.product.payment.model.PaymentResult;
import com.welnelin.mishifeng.product.payment.model.PrePayment;

import java.util.HashMap;

public class PaymentRepository {

    //单例模式
    private static PaymentRepository instance;

    /**
     * One service object is created per repository instance and used by all three request methods.
     */
    private OrderApiService orderApiService = HttpUtils.createService(OrderApiService.class);

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the inner null
     * check stops two threads that both passed the outer check from creating two repositories.
     */
    public static PaymentRepository getInstance() {
        if (instance == null) {
            synchronized (PaymentRepository.class){
                if(instance == null){
                    instance = new PaymentRepository();
                }
            }
        }
        return instance;
    }


    public LiveData<Resource<PrePayment>> requestPrePayment(HashMap<String, Object> params) {
        MediatorLiveData<Resource<PrePayment>> data = new MediatorLiveData<>();
        // Observers see a loading Resource with no data before the service responds.
        data.postValue(Resource.<PrePayment>createLoading(null));
        LiveData<BaseResult<PrePayment>> prePayment = this.orderApiService.getPrePayment(params);
        data.addSource(prePayment, result -> {
            // The source is detached inside its own callback, so only the first result from the
            // service is forwarded and any later emissions are ignored.
            data.removeSource(prePayment);
            if (result.isSuccess()) {
                // Only the success Resource carries result.dataJson; the error branch passes the
                // payload and params but no raw JSON.
                data.postValue(Resource.createSuccess(result.statusCode, result.message, result.payload, params, result.dataJson));
            } else {
                data.postValue(Resource.<PrePayment>createError(result.statusCode, result.message, result.payload, params));
            }
        });
        return data;
    }


    /**
     * Same flow as requestPrePayment, using the service's payment-result call.
     */
    public LiveData<Resource<PaymentResult>> requestPaymentResult(HashMap<String, Object> params) {
        MediatorLiveData<Resource<PaymentResult>> data = new MediatorLiveData<>();
        data.postValue(Resource.<PaymentResult>createLoading(null));
        LiveData<BaseResult<PaymentResult>> prePayment = this.orderApiService.getPaymentResult(params);
        data.addSource(prePayment, result -> {
            data.removeSource(prePayment);
            if (result.isSuccess()) {
                data.postValue(Resource.createSuccess(result.statusCode, result.message, result.payload, params, result.dataJson));
            } else {
                data.postValue(Resource.<PaymentResult>createError(result.statusCode, result.message, result.payload, params));
            }
        });
        return data;
    }

    /**
     * Same flow again, but it creates the payment through createPayment.
     */
    public LiveData<Resource<Payment>> requestPayment(HashMap<String, Object> params) {
        MediatorLiveData<Resource<Payment>> data = new MediatorLiveData<>();
        data.postValue(Resource.<Payment>createLoading(null));
        LiveData<BaseResult<Payment>> payment = this.orderApiService.createPayment(params);
        data.addSource(payment, result -> {
            data.removeSource(payment);
            if (result.isSuccess()) {
                data.postValue(Resource.createSuccess(result.statusCode, result.message, result.payload, params, result.dataJson));
            } else {
                data.postValue(Resource.<Payment>createError(result.statusCode, result.message, result.payload, params));
            }
        });
        return data;
    }

}
