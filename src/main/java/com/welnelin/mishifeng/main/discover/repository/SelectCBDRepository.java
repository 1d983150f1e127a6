/*
 * Wraps two MainApiService calls, the nearby CBD list and a queried city page, into LiveData of
 * Resource states. Each getter posts a loading state to a long-lived MediatorLiveData field. It
 * then attaches the API's LiveData as a source, detaches it on its first emission and posts a
 * success or error Resource built from the BaseResult. Because the mediator fields are reused,
 * each call returns the same LiveData object, so observers see the states of successive calls in
 * sequence.
 */
package com.welnelin.mishifeng.main.discover.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.main.api.MainApiService;
import com.welnelin.mishifeng.main.discover.model.CBDList;

import java.util.HashMap;

public class SelectCBDRepository {
    private MainApiService apiService = HttpUtils.createService(MainApiService.class);
    MediatorLiveData<Resource<CBDList>> cbdListLiveData = new MediatorLiveData<>();
    MediatorLiveData<Resource<Page<City>>> cityPageLiveData = new MediatorLiveData<>();

    public LiveData<Resource<CBDList>> getCbdList() {
        // postValue hands the loading state to the main thread, so it arrives asynchronously
        // rather than before this method returns.
        cbdListLiveData.postValue(Resource.createLoading(null));
        LiveData<BaseResult<CBDList>> data = apiService.getNearCbdList();
        cbdListLiveData.addSource(data, r -> {
            // Removing the source on its first emission forwards at most one result per call into
            // the shared mediator.
            cbdListLiveData.removeSource(data);
            if (r.isSuccess()) {
                cbdListLiveData.postValue(Resource.createSuccessCoded(r.statusCode, r.message, r.payload));
            } else {
                cbdListLiveData.postValue(Resource.createErrorSimple(r.statusCode, r.message, r.payload));
            }
        });

        return cbdListLiveData;
    }

    public LiveData<Resource<Page<City>>> getCityPage(HashMap<String, String> query) {
        cityPageLiveData.postValue(Resource.createLoading(null));
        LiveData<BaseResult<Page<City>>> data = apiService.searchNearbyCbd(query);
        cityPageLiveData.addSource(data, r -> {
            cityPageLiveData.removeSource(data);
            if (r.isSuccess()) {
                cityPageLiveData.postValue(Resource.createSuccessCoded(r.statusCode, r.message, r.payload));
            } else {
                cityPageLiveData.postValue(Resource.createErrorSimple(r.statusCode, r.message, r.payload));
            }
        });

        return cityPageLiveData;
    }
}
