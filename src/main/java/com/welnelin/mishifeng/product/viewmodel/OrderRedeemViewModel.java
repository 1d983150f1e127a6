/*
 * Submits a redeem request and exposes its outcome. Each map passed to submitRedeem goes into
 * redeemParams, and the switchMap then moves redeemResult onto a new orderRepository.queryOrder
 * call for that map, so observers see the Resource of the latest submission.
 */
package com.welnelin.mishifeng.product.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.order.model.Result;
import com.welnelin.mishifeng.product.repository.OrderRepository;

import java.util.HashMap;

/**
 * 提交兑换码 ViewModel
 */
public class OrderRedeemViewModel extends AndroidViewModel {
    /**
     * 兑换码提交参数
     */
    private MutableLiveData<HashMap<String, Object>> redeemParams = new MutableLiveData<>();
    private OrderRepository orderRepository = new OrderRepository();

    /**
     * 兑换码提交Result
     */
    private final LiveData<Resource<Result>> redeemResult = Transformations.switchMap(redeemParams, params -> {
        // A null map is replaced by an empty one, so queryOrder always gets a non-null argument.
        if (params == null) {
            params = new HashMap<>();
        }
        return orderRepository.queryOrder(params);
    });

    public OrderRedeemViewModel(@NonNull Application application) {
        super(application);
    }

    public void submitRedeem(HashMap<String, Object> params){
        // LiveData.setValue must be called on the main thread, and every call starts a new
        // queryOrder request, even when the map is the same as before.
        this.redeemParams.setValue(params);
    }

    public LiveData<Resource<Result>> getRedeemResult() {
        return redeemResult;
    }
}
