/*
 * Turns two branch-related API calls into LiveData streams of Resource results: a parameterised
 * nearby-branch search and a parameterless branch-category fetch. Each method wraps the service's
 * LiveData in a MediatorLiveData and maps each response to a success or error Resource by its
 * isSuccess flag. Values are posted, so they reach observers on the main thread; a mediator only
 * listens to its source while it has an active observer, so nothing arrives until the returned
 * LiveData is observed.
 */
package com.welnelin.mishifeng.publish.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.publish.api.PublishApiService;
import com.welnelin.mishifeng.publish.model.LocationPageModel;
import com.welnelin.mishifeng.publish.model.ShopCatList;

import java.util.HashMap;

public class LocationRepository {
    private PublishApiService apiService;

    public LocationRepository() {
        this.apiService = HttpUtils.createService(PublishApiService.class);
    }

    /** 获取附近门店列表 */
    public LiveData<Resource<LocationPageModel>> loadNearbyLocations(HashMap<String, Object> params) {
        MediatorLiveData<Resource<LocationPageModel>> result = new MediatorLiveData<>();
        result.addSource(apiService.searchBranches(params), trueResponse -> {
            if (trueResponse.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            } else {
                result.postValue(Resource.createErrorSimple(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            }
        });
        return result;
    }

    /** 获取门店分类 */
    public LiveData<Resource<ShopCatList>> loadShopCategories() {
        MediatorLiveData<Resource<ShopCatList>> result = new MediatorLiveData<>();
        result.addSource(apiService.getBranchCategories(), trueResponse -> {
            if (trueResponse.isSuccess()) {
                // Unlike the search, success here goes through createSuccess with null and the raw
                // dataJson, keeping the unparsed body alongside the parsed payload.
                result.postValue(Resource.createSuccess(trueResponse.statusCode, trueResponse.message, trueResponse.payload, null, trueResponse.dataJson));
            } else {
                result.postValue(Resource.createErrorSimple(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            }
        });
        return result;
    }
}
