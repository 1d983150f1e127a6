/*
 * Drives two independent requests for one order: loading refund information and submitting a
 * refund. requestRefund posts an order id to refundQuery, whose switchMap calls
 * repository.getOrderRefund, and the result is exposed through getRefund. submitRefund posts the
 * order id, a reason id and a reason text to submitQuery, whose switchMap calls
 * repository.getOrderString, and that result is exposed through getSubmitResult. Each stream has
 * its own query LiveData, so a submission does not replace the refund-info source. Within a
 * stream, only the latest request's result reaches observers.
 */
package com.welnelin.mishifeng.product.order.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.order.model.OrderRefundEntity;
import com.welnelin.mishifeng.product.order.repository.OrderRepository;

import java.util.HashMap;

public class OrderRefundViewModel extends AndroidViewModel {

    private MutableLiveData<HashMap<String,Object>> refundQuery;
    private MutableLiveData<HashMap<String,Object>> submitQuery;
    private OrderRepository repository;
    private final LiveData<Resource<OrderRefundEntity>> refund;
    private final LiveData<Resource<String>> submitResult;

    public OrderRefundViewModel(@NonNull Application application) {
        super(application);
        refundQuery = new MutableLiveData<>();
        submitQuery = new MutableLiveData<>();
        repository = new OrderRepository();

        refund = Transformations.switchMap(refundQuery, new Function<HashMap<String, Object>, LiveData<Resource<OrderRefundEntity>>>(){

            @Override
            public LiveData<Resource<OrderRefundEntity>> apply(HashMap<String, Object> input) {
                // An empty map replaces a null query, so the repository always receives a map.
                if(input == null) {
                    input = new HashMap<>();
                }
                return repository.getOrderRefund(input);
            }
        });

        // This switchMap is kept separate from the refund one, so posting a submission never swaps
        // out the refund-info source.
        submitResult = Transformations.switchMap(submitQuery, new Function<HashMap<String, Object>, LiveData<Resource<String>>>() {
            @Override
            public LiveData<Resource<String>> apply(HashMap<String, Object> input) {
                if(input == null) {
                    input = new HashMap<>();
                }
                return repository.getOrderString(input);
            }
        });
    }

    public LiveData<Resource<OrderRefundEntity>> getRefund() {
        return refund;
    }

    /**
     * The order id is sent as a String here, while submitRefund sends it as a long, so the
     * repository receives whichever type was put.
     */
    public void requestRefund(String orderId) {
        HashMap<String,Object> query = new HashMap<>();
        query.put("order_id", orderId);
        refundQuery.setValue(query);
    }

    public LiveData<Resource<String>> getSubmitResult() {
        return submitResult;
    }

    public void submitRefund(long id, int reasonId, String reason) {
        HashMap<String,Object> query = new HashMap<>();
        // The id is boxed to Long in the map.
        query.put("order_id", id);
        query.put("refund_reason_id", reasonId);
        // The free-text reason is stored under this exact key, and it may be null if the caller
        // passes null.
        query.put("orther_reason", reason);
        submitQuery.setValue(query);
    }

}
