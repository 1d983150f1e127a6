/*
 * Turns the logout endpoint into LiveData of a Resource. It posts loading, observes the Retrofit
 * LiveData once through a MediatorLiveData, and posts success or error according to
 * BaseResult.isSuccess.
 */
package com.welnelin.mishifeng.user.account.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.user.account.api.UserApiService;
import com.welnelin.mishifeng.user.account.model.Result;

/**
 * 登出
 */
public class LogoutRepository {

    private UserApiService userApiService = HttpUtils.createService(UserApiService.class);
    /**
     * There is one mediator for each repository, so repeated logout calls return the same instance
     * and its observers see the states of every call.
     */
    private MediatorLiveData<Resource<Result>> logoutResult = new MediatorLiveData<>();

    //登出
    public LiveData<Resource<Result>> logout() {
        logoutResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Result>> sourceLiveData = userApiService.logout();
        logoutResult.addSource(sourceLiveData, logoutBaseResult -> {
            // Detaching on the first value stops each call from leaving its source attached to the
            // shared mediator.
            logoutResult.removeSource(sourceLiveData);
            if (logoutBaseResult.isSuccess()) {
                logoutResult.postValue(Resource.createSuccessCoded(logoutBaseResult.statusCode, logoutBaseResult.message, logoutBaseResult.payload));
            } else {
                logoutResult.postValue(Resource.createErrorSimple(logoutBaseResult.statusCode, logoutBaseResult.message, logoutBaseResult.payload));
            }
        });
        return logoutResult;
    }

}
