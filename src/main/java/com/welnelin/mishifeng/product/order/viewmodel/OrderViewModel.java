/*
 * Submits one order, identified by an id the caller stores beforehand. setOrderId holds the id,
 * and requestOrder posts it as a query map; the switchMap calls repository.submitOrder and exposes
 * the response through getResult. Unlike the other order view models here, which construct their
 * own OrderRepository, this one takes the shared instance from OrderRepository.getInstance.
 * Calling requestOrder again posts a new map, which replaces the previous submission source for
 * observers of getResult.
 */
package com.welnelin.mishifeng.product.order.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.order.model.Result;
import com.welnelin.mishifeng.product.order.repository.OrderRepository;

import java.util.HashMap;

public class OrderViewModel extends AndroidViewModel {

    private MutableLiveData<HashMap<String,Object>> query;
    private OrderRepository repository;
    private final LiveData<Resource<Result>> result;
    private String orderId;

    public OrderViewModel(@NonNull Application application) {
        super(application);
        query = new MutableLiveData<>();
        repository = OrderRepository.getInstance();

        result = Transformations.switchMap(query, new Function<HashMap<String, Object>, LiveData<Resource<Result>>>() {
            @Override
            public LiveData<Resource<Result>> apply(HashMap<String, Object> input) {
                // An empty map replaces a null query, so submitOrder never receives null.
                if(input == null) {
                    input = new HashMap<>();
                }
                return repository.submitOrder(input);
            }
        });
    }

    public void requestOrder() {
        // TextUtils.isEmpty is true for both null and "", so requestOrder silently does nothing
        // until setOrderId has been given a non-empty id.
        if(TextUtils.isEmpty(orderId)) {
            return;
        }

        HashMap<String,Object> map = new HashMap<>();
        map.put("order_id", orderId);
        query.setValue(map);
    }

    public LiveData<Resource<Result>> getResult() {
        return result;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Only stores the id; it sends nothing until requestOrder is called.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
