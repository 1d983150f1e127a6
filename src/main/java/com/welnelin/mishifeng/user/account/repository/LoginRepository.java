/*
 * Wraps the login and account binding endpoints so that each call returns LiveData of a Resource,
 * first in a loading state and then in a success or error state. Every method follows the same
 * steps. It posts loading, gets the Retrofit LiveData from UserApiService and attaches it to a
 * MediatorLiveData as a source. On the first value it detaches the source and converts the
 * BaseResult according to isSuccess. login reuses one mediator held in a field, while every other
 * method builds a new mediator per call.
 */
package com.welnelin.mishifeng.user.account.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.user.account.api.UserApiService;
import com.welnelin.mishifeng.user.account.model.Login;
import com.welnelin.mishifeng.user.account.model.Result;
import com.welnelin.mishifeng.user.account.model.Weixin;

import java.util.HashMap;

/**
 * 登录
 */
public class LoginRepository {
    /**
     * Every login call returns this same instance, so its observers also see the loading and
     * result states of later calls. The field is package-private.
     */
    MediatorLiveData<Resource<Login>> loginResult = new MediatorLiveData<>();

    /**
     * The service proxy is created once for each repository instance.
     */
    private UserApiService userApiService = HttpUtils.createService(UserApiService.class);

    public LiveData<Resource<Login>> login(HashMap<String, String> map) {
        // postValue may be called from any thread and applies the value later on the main thread,
        // not at once.
        loginResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Login>> sourceLiveData = userApiService.login(map);
        // A MediatorLiveData observes its source only while the returned LiveData has an active
        // observer, so no result arrives until something observes it.
        loginResult.addSource(sourceLiveData, loginBaseResult -> {
            // Removing the source first makes the mapping one-shot. Later values from this source
            // are ignored, and the shared mediator does not collect sources across calls.
            loginResult.removeSource(sourceLiveData);
            // Both branches forward the status code, the message and the payload, so an error
            // still carries any payload the server sent.
            if (loginBaseResult.isSuccess()) {
                loginResult.postValue(Resource.createSuccessCoded(loginBaseResult.statusCode, loginBaseResult.message, loginBaseResult.payload));
            } else {
                loginResult.postValue(Resource.createErrorSimple(loginBaseResult.statusCode, loginBaseResult.message, loginBaseResult.payload));
            }
        });

        return loginResult;
    }

    public LiveData<Resource<String>> getAliLoginSign(HashMap<String, String> map) {
        // A new mediator for each call keeps the results of different signature requests apart, so
        // each caller sees only its own.
        MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<String>> sourceLiveData = userApiService.getAliLoginSign(map);
        result.addSource(sourceLiveData, baseResult -> {
            result.removeSource(sourceLiveData);
            if (baseResult.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(baseResult.statusCode, baseResult.message, baseResult.payload));
            } else {
                result.postValue(Resource.createErrorSimple(baseResult.statusCode, baseResult.message, baseResult.payload));
            }
        });
        return result;
    }

    public LiveData<Resource<Weixin>> bindWeixin(HashMap<String, String> map) {
        // Follows the same flow with its own mediator per call. The payload is the fieldless
        // Weixin type.
        MediatorLiveData<Resource<Weixin>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Weixin>> sourceLiveData = userApiService.bindWeixin(map);
        result.addSource(sourceLiveData, baseResult -> {
            result.removeSource(sourceLiveData);
            if (baseResult.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(baseResult.statusCode, baseResult.message, baseResult.payload));
            } else {
                result.postValue(Resource.createErrorSimple(baseResult.statusCode, baseResult.message, baseResult.payload));
            }
        });
        return result;
    }

    /**
     * 绑定第三方账号
     */
    public LiveData<Resource<Result>> bindOauth (HashMap<String, String> map) {
        // Follows the same steps as getAliLoginSign with a new mediator per call. The payload is a
        // Result.
        MediatorLiveData<Resource<Result>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Result>> sourceLiveData = userApiService.bindOauth(map);
        result.addSource(sourceLiveData, resultBaseResult -> {
            result.removeSource(sourceLiveData);
            if (resultBaseResult.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(resultBaseResult.statusCode, resultBaseResult.message, resultBaseResult.payload));
            } else {
                result.postValue(Resource.createErrorSimple(resultBaseResult.statusCode, resultBaseResult.message, resultBaseResult.payload));
            }
        });
        return result;
    }

    /**
     * 解绑第三方账号
     */
    public LiveData<Resource<Result>> unbindOauth(HashMap<String, String> map){
        // Mirrors bindOauth against the unbind endpoint, again with a new mediator per call.
        MediatorLiveData<Resource<Result>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Result>> sourceLiveData = userApiService.unbindOauth(map);
        result.addSource(sourceLiveData, resultBaseResult -> {
            result.removeSource(sourceLiveData);
            if (resultBaseResult.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(resultBaseResult.statusCode, resultBaseResult.message, resultBaseResult.payload));
            } else {
                result.postValue(Resource.createErrorSimple(resultBaseResult.statusCode, resultBaseResult.message, resultBaseResult.payload));
            }
        });
        return result;
    }
}
