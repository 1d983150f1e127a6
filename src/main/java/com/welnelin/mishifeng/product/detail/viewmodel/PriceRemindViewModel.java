/*
 * Runs four independent price-reminder requests. Each one pairs a MutableLiveData of parameters
 * with a switchMap onto a different repository call. The public methods build a map and post it to
 * one channel, and the getters expose the matching result LiveData. The channels share only the
 * repository. Posting again to a channel replaces that channel's previous request source. A
 * request only runs while its result LiveData has an active observer, because switchMap evaluates
 * lazily.
 */
package com.welnelin.mishifeng.product.detail.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.detail.model.PriceNoticeMode;
import com.welnelin.mishifeng.product.detail.model.RemindMode;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.HashMap;

public class PriceRemindViewModel extends AndroidViewModel {

    /**
     * Each params field feeds exactly one result field below; posting to one channel never
     * triggers the others.
     */
    private MutableLiveData<HashMap<String, Object>> setPriceParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> updatePriceParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> cancelRemindParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> remindListParams = new MutableLiveData<>();

    private ProductRepository repository;
    private final LiveData<Resource<PriceNoticeMode>> priceResult;
    private final LiveData<Resource<String>> updatePriceResult;
    private final LiveData<Resource<String>> cancelRemindResult;
    private final LiveData<Resource<Page<RemindMode>>> remindListResult;

    public PriceRemindViewModel(@NonNull Application application) {
        super(application);
        repository = ProductRepository.getInstance();
        // Maps each setPrice map to getPriceNotice; a null emission becomes an empty map.
        priceResult = Transformations.switchMap(setPriceParams, params -> {
            HashMap<String, Object> queryParams = params;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            return repository.getPriceNotice(queryParams);
        });

        // updatePrice maps are routed to fetchPayText, whose result is exposed as
        // updatePriceResult.
        updatePriceResult = Transformations.switchMap(updatePriceParams, params -> {
            HashMap<String, Object> queryParams = params;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            return repository.fetchPayText(queryParams);
        });

        // cancelRemind maps are routed to fetchStatusText, whose result is exposed as
        // cancelRemindResult.
        cancelRemindResult = Transformations.switchMap(cancelRemindParams, params -> {
            HashMap<String, Object> queryParams = params;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            return repository.fetchStatusText(queryParams);
        });

        // loadRemindList maps are routed to getRemindPage, which yields a page of RemindMode.
        remindListResult = Transformations.switchMap(remindListParams, params -> {
            HashMap<String, Object> queryParams = params;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            return repository.getRemindPage(queryParams);
        });
    }

    public LiveData<Resource<Page<RemindMode>>> getRemindListResult() {
        return remindListResult;
    }

    public void loadRemindList() {
        HashMap<String, Object> params = new HashMap<>();
        // Only a page limit is sent, as the string "100", with no page number, so each call issues
        // the same request.
        params.put("page_limit", "100");
        remindListParams.setValue(params);
    }

    public void cancelRemind(String activityId) {
        HashMap<String, Object> params = new HashMap<>();
        // The activity id is the only parameter, so repeated cancels for the same id post equal
        // maps and each still triggers a new request.
        params.put("activity_id", activityId);
        cancelRemindParams.setValue(params);
    }

    public LiveData<Resource<PriceNoticeMode>> getPriceResult() {
        return priceResult;
    }

    public LiveData<Resource<String>> getCancelRemindResult() {
        return cancelRemindResult;
    }

    public LiveData<Resource<String>> getUpdatePriceResult() {
        return updatePriceResult;
    }

    public void updatePrice(String activityId, int expectPrice) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        // expected_price is stored as an Integer, unlike the string-typed page values in this
        // package.
        params.put("expected_price", expectPrice);
        updatePriceParams.setValue(params);
    }

    /**
     * Builds the same two keys as updatePrice but posts to setPriceParams, so the pair goes to
     * getPriceNotice instead of fetchPayText.
     */
    public void setPrice(String activityId, int expectPrice) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        params.put("expected_price", expectPrice);
        setPriceParams.setValue(params);
    }
}
