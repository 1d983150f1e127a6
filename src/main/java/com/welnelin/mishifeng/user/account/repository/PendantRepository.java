/*
 * Loads the avatar pendant list and updates the chosen pendant, each returned as LiveData of a
 * Resource. Both methods post loading to a mediator held in a field, attach the Retrofit LiveData
 * as a one-shot source, and post success or error from BaseResult.isSuccess. Each method has its
 * own mediator, so the list states and the update states do not mix.
 */
package com.welnelin.mishifeng.user.account.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.user.account.api.UserApiService;
import com.welnelin.mishifeng.user.account.model.PendantPage;

import java.util.HashMap;

/**
 * 设置头像挂件
 */
public class PendantRepository {
    /**
     * Every getPendantList call returns this instance, so the result of a later page request also
     * reaches observers from earlier calls.
     */
    MediatorLiveData<Resource<PendantPage>> pendantResult = new MediatorLiveData<>();
    MediatorLiveData<Resource<String>> updateResult = new MediatorLiveData<>();

    private UserApiService userApiService = HttpUtils.createService(UserApiService.class);
    public LiveData<Resource<PendantPage>> getPendantList(HashMap<String, Object> map) {
        pendantResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<PendantPage>> sourceLiveData = userApiService.getAvatarPendantList(map);
        // Here result is the BaseResult, not a mediator. The source is removed before mapping, so
        // only its first value is used.
        pendantResult.addSource(sourceLiveData, result -> {
            pendantResult.removeSource(sourceLiveData);
            if (result.isSuccess()) {
                pendantResult.postValue(Resource.createSuccessCoded(result.statusCode, result.message, result.payload));
            } else {
                pendantResult.postValue(Resource.createErrorSimple(result.statusCode, result.message, result.payload));
            }
        });
        return pendantResult;
    }

    /**
     * The map values are sent as form fields. The String payload is forwarded unchanged on both
     * success and error.
     */
    public LiveData<Resource<String>> updateAvatarPendant(HashMap<String, Object> map) {
        updateResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<String>> sourceLiveData = userApiService.updateAvatarPendant(map);
        updateResult.addSource(sourceLiveData, updateBaseResult -> {
            updateResult.removeSource(sourceLiveData);
            if (updateBaseResult.isSuccess()) {
                updateResult.postValue(Resource.createSuccessCoded(updateBaseResult.statusCode, updateBaseResult.message, updateBaseResult.payload));
            } else {
                updateResult.postValue(Resource.createErrorSimple(updateBaseResult.statusCode, updateBaseResult.message, updateBaseResult.payload));
            }
        });
        return updateResult;
    }
}
