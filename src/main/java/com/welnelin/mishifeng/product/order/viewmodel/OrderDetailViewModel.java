/*
 * Loads one order's details on demand and exposes the result as LiveData. requestDetail wraps the
 * order id in a query map and posts it to detailQuery. The switchMap in the constructor passes
 * each posted map to repository.getOrderDetail and forwards that source through detail. When a new
 * query arrives, switchMap stops observing the previous repository source, so observers of
 * getDetail only see results for the latest request.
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
import com.welnelin.mishifeng.product.order.model.OrderDetailEntity;
import com.welnelin.mishifeng.product.order.repository.OrderRepository;

import java.util.HashMap;

public class OrderDetailViewModel extends AndroidViewModel {

    private MutableLiveData<HashMap<String,Object>> detailQuery;
    private OrderRepository repository;
    private final LiveData<Resource<OrderDetailEntity>> detail;

    public OrderDetailViewModel(@NonNull Application application) {
        super(application);
        detailQuery = new MutableLiveData<>();
        repository = new OrderRepository();

        detail = Transformations.switchMap(detailQuery, new Function<HashMap<String, Object>, LiveData<Resource<OrderDetailEntity>>>() {

            @Override
            public LiveData<Resource<OrderDetailEntity>> apply(HashMap<String, Object> input) {
                // An empty map stands in for a null query, so the repository is still called and
                // never receives null; requestDetail itself never posts null.
                if(input == null) {
                    input = new HashMap<>();
                }
                return repository.getOrderDetail(input);
            }

        });
    }

    public LiveData<Resource<OrderDetailEntity>> getDetail() {
        return detail;
    }

    public void requestDetail(String orderId) {
        HashMap<String,Object> query = new HashMap<>();
        query.put("order_id", orderId);
        // setValue must be called on the main thread, and it triggers the switchMap above only
        // while detail has an active observer.
        detailQuery.setValue(query);
    }

}
