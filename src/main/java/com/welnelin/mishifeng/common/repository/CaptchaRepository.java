/*
 * Provides one shared repository that asks ApiService for captcha initialisation data with the
 * given parameters and wraps the reply in a LiveData that goes from loading to success or error.
 */
package com.welnelin.mishifeng.common.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;

import java.util.HashMap;

public class CaptchaRepository {

    private ApiService api = HttpUtils.createService(ApiService.class);

    private static CaptchaRepository instance;

    /**
     * Lazy double-checked creation: the outer check skips locking once the instance exists, and
     * the inner check under the class lock stops two threads that both saw null from each creating
     * one.
     */
    public static CaptchaRepository getInstance() {
        if (instance == null) {
            synchronized (CaptchaRepository.class) {
                if (instance == null) {
                    instance = new CaptchaRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource<CaptchaInitEntity>> fetchCaptcha(HashMap<String, Object> params) {
        final MediatorLiveData<Resource<CaptchaInitEntity>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        final LiveData<BaseResult<CaptchaInitEntity>> source = api.initCaptcha(params);

        // MediatorLiveData observes this source only while the returned LiveData has an active
        // observer, so the reply becomes a Resource only once someone observes it.
        result.addSource(source, value -> {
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
