/*
 * Fetches the user settings, changes the password and posts a general gateway request, each
 * returning LiveData of a Resource. Every method posts loading to its own mediator held in a
 * field, attaches the Retrofit LiveData as a source, removes it on the first value, and posts
 * success or error according to BaseResult.isSuccess. The mediators are fields, so repeated calls
 * of one method share one returned instance.
 */
package com.welnelin.mishifeng.user.account.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.user.account.api.UserApiService;
import com.welnelin.mishifeng.user.account.model.Result;
import com.welnelin.mishifeng.user.account.model.Settings;

import java.util.HashMap;

/**
 * 设置相关数据
 */
public class SettingsRepository {

    private UserApiService userApiService = HttpUtils.createService(UserApiService.class);
    private MediatorLiveData<Resource<Settings>> settingsResult = new MediatorLiveData<>();
    private MediatorLiveData<Resource<Result>> changePwdResult = new MediatorLiveData<>();
    /**
     * Used only by requestWithMap.
     */
    private MediatorLiveData<Resource<String>> requestResult = new MediatorLiveData<>();

    //获取用户设置数据
    public LiveData<Resource<Settings>> getSettings() {
        settingsResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Settings>> sourceLiveData = userApiService.getSettings();
        // The source is observed only while the returned LiveData has an active observer. Removing
        // it in the callback keeps only its first value.
        settingsResult.addSource(sourceLiveData, baseResult -> {
            settingsResult.removeSource(sourceLiveData);
            if (baseResult.isSuccess()) {
                settingsResult.postValue(Resource.createSuccessCoded(baseResult.statusCode, baseResult.message, baseResult.payload));
            } else {
                settingsResult.postValue(Resource.createErrorSimple(baseResult.statusCode, baseResult.message, baseResult.payload));
            }
        });
        return settingsResult;
    }

    /**
     * Sends the map to ApiService.postGateway instead of UserApiService. The service proxy is
     * created on every call rather than held in a field.
     */
    public LiveData<Resource<String>> requestWithMap(HashMap<String, Object> map) {
        requestResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<String>> sourceLiveData = HttpUtils.createService(ApiService.class).postGateway(map);
        requestResult.addSource(sourceLiveData, baseResult -> {
            requestResult.removeSource(sourceLiveData);
            if (baseResult.isSuccess()) {
                requestResult.postValue(Resource.createSuccessCoded(baseResult.statusCode, baseResult.message, baseResult.payload));
            } else {
                requestResult.postValue(Resource.createErrorSimple(baseResult.statusCode, baseResult.message, baseResult.payload));
            }
        });
        return requestResult;
    }

    //修改登录密码
    public LiveData<Resource<Result>> changePassword(HashMap<String, String> map) {
        // The map is sent as form fields to the changepwd endpoint. A failure still forwards the
        // payload along with the status code and the message.
        changePwdResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Result>> sourceLiveData = userApiService.changePassword(map);
        changePwdResult.addSource(sourceLiveData, changPwdBaseResult -> {
            changePwdResult.removeSource(sourceLiveData);
            if (changPwdBaseResult.isSuccess()) {
                changePwdResult.postValue(Resource.createSuccessCoded(changPwdBaseResult.statusCode, changPwdBaseResult.message, changPwdBaseResult.payload));
            } else {
                changePwdResult.postValue(Resource.createErrorSimple(changPwdBaseResult.statusCode, changPwdBaseResult.message, changPwdBaseResult.payload));
            }
        });
        return changePwdResult;
    }


}
