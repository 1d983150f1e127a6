/*
 * Turns the API service's invite code request into a Resource LiveData. The caller first gets a
 * loading state, then one success or error built from the server result's status code, message and
 * payload.
 */
package com.welnelin.mishifeng.main.mine.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.main.api.MainApiService;
import com.welnelin.mishifeng.main.mine.InviteCode;

public class MineRepository {

    private MainApiService apiService;

    public MineRepository() {
        this.apiService = HttpUtils.createService(MainApiService.class);
    }

    public LiveData<Resource<InviteCode>> fetchInviteCode() {
        MediatorLiveData<Resource<InviteCode>> result = new MediatorLiveData<>();
        // postValue delivers the loading state on the main thread later, so it works from any
        // calling thread.
        result.postValue(Resource.createLoading(null));
        LiveData<BaseResult<InviteCode>> source = apiService.getInviteCode();
        result.addSource(source, baseResult -> {
            // Removing the source on the first result means only one server response is forwarded,
            // even if the service LiveData emits again.
            result.removeSource(source);
            if (baseResult.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(baseResult.statusCode, baseResult.message, baseResult.payload));
            } else {
                // The error still carries the status code, message and payload, so observers can
                // read server details on failure.
                result.postValue(Resource.createErrorSimple(baseResult.statusCode, baseResult.message, baseResult.payload));
            }
        });
        return result;
    }
}
