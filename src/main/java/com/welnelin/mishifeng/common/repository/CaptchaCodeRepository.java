/*
 * Sends captcha or auth-code parameters to ApiService.requestAuthCode and reports the outcome as a
 * LiveData of Resource, going from loading to a success or error state that keeps the response's
 * status code, message and payload.
 */
package com.welnelin.mishifeng.common.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.Result;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;

import java.util.HashMap;

public class CaptchaCodeRepository {
    private ApiService api = HttpUtils.createService(ApiService.class);

    public LiveData<Resource<Result>> submitCaptchaCode(HashMap<String, String> params) {
        final MediatorLiveData<Resource<Result>> result = new MediatorLiveData<>();
        // postValue delivers on the main thread, and a later post before delivery replaces it, so
        // observers may see only the final state if the response arrives first.
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Result>> source = api.requestAuthCode(params);
        result.addSource(source, value -> {
            // Removing the source means only its first emission becomes a Resource.
            result.removeSource(source);
            if (value.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(value.statusCode, value.message, value.payload));
            } else {
                result.postValue(Resource.createErrorSimple(value.statusCode, value.message, value.payload));
            }
        });
        return result;
    }
}
