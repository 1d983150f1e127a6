/*
 * The constructor builds a CityApiService through HttpUtils, and loadCityList adapts that
 * service's LiveData of BaseResult into a LiveData of Resource. Each emission becomes a success
 * Resource carrying status code, message, payload and dataJson. When isSuccess is false it becomes
 * an error Resource with status code, message and payload.
 */
package com.welnelin.mishifeng.city.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.city.api.CityApiService;
import com.welnelin.mishifeng.city.model.CityListModel;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;

public class CityListRepository {
    private CityApiService cityApiService;

    public CityListRepository() {
        this.cityApiService = HttpUtils.createService(CityApiService.class);
    }

    public LiveData<Resource<CityListModel>> loadCityList() {
        // Each call creates a fresh mediator and a fresh API LiveData. A MediatorLiveData observes
        // its source only while it is itself observed.
        MediatorLiveData<Resource<CityListModel>> liveData = new MediatorLiveData<Resource<CityListModel>>();
        liveData.addSource(cityApiService.getCityList(), new Observer<BaseResult<CityListModel>>() {
            @Override
            public void onChanged(BaseResult<CityListModel> locationListModelBaseResult) {
                if (locationListModelBaseResult.isSuccess()) {
                    // postValue may be called from any thread and delivers on the main thread, but
                    // rapid posts can collapse to the latest value.
                    liveData.postValue(Resource.createSuccess(locationListModelBaseResult.statusCode,
                            locationListModelBaseResult.message, locationListModelBaseResult.payload, null, locationListModelBaseResult.dataJson));
                } else {
                    liveData.postValue(Resource.createErrorSimple(locationListModelBaseResult.statusCode, locationListModelBaseResult.message, locationListModelBaseResult.payload));
                }
            }
        });
        return liveData;
    }
}
