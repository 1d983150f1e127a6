/*
 * Exposes two request/response pairs to the UI, each built as a trigger LiveData of params
 * switch-mapped onto a repository call. Writing a new value to a trigger starts a fresh request,
 * and switchMap stops forwarding the previous request's LiveData. The result LiveData only runs
 * the mapping while something observes it, so triggers written with no observer take effect once
 * observation begins. resetStringQuery uses setValue and so must be called on the main thread,
 * while queryCouponBag uses postValue and may be called from any thread.
 */
package com.welnelin.mishifeng.popup.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.coupon.model.CouponPkgModel;
import com.welnelin.mishifeng.popup.repository.PopupRepository;

import java.util.HashMap;

/**
 * 对应popup的拉取数据的viewModel
 */
public class PopupViewModel extends AndroidViewModel {

    private MutableLiveData<HashMap<String, Object>> stringQueryTrigger;

    private MutableLiveData<HashMap<String, Object>> couponQueryTrigger;

    private PopupRepository popupRepository;

    private final LiveData<Resource<String>> stringResult;
    private final LiveData<Resource<CouponPkgModel>> couponPkgResult;

    public PopupViewModel(Application application) {
        super(application);
        stringQueryTrigger = new MutableLiveData<>();
        couponQueryTrigger = new MutableLiveData<>();
        popupRepository = new PopupRepository();


        // A null trigger value is replaced with an empty map, so the repository always receives a
        // non-null params map.
        stringResult = Transformations.switchMap(
                stringQueryTrigger,
                (HashMap<String, Object> input) -> {
                    HashMap<String, Object> params =
                            (input == null ? new HashMap<>() : input);
                    return popupRepository.fetchCouponCode(params);
                });

        couponPkgResult = Transformations.switchMap(
                couponQueryTrigger,
                (HashMap<String, Object> input) -> {
                    HashMap<String, Object> params =
                            (input == null ? new HashMap<>() : input);
                    return popupRepository.queryCouponPackage(params);
                });
    }

    public void resetStringQuery() {
        // The new empty map starts a new fetch even though the previous request used equal params,
        // because every setValue dispatches.
        stringQueryTrigger.setValue(new HashMap<>());
    }

    public LiveData<Resource<String>> getStringResult() {
        return stringResult;
    }

    public void queryCouponBag(String code) {
        HashMap<String, Object> params = new HashMap<>();
        // The code is sent under the key "coupon_bag_code". A null code is stored as a null value
        // under that key.
        params.put("coupon_bag_code", code);
        // If this is called twice before the main thread runs, the two posts collapse into one
        // query that uses the last code.
        couponQueryTrigger.postValue(params);
    }

    public LiveData<Resource<CouponPkgModel>> getCouponPkgResult() {
        return couponPkgResult;
    }



}
