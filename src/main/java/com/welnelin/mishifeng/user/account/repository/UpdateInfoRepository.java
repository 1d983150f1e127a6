/*
 * Sends profile updates and mobile number resets, and wraps each response in a Resource after a
 * loading state. updateInfo posts into one mediator shared across calls, while resetMobile builds
 * a new mediator for each call.
 */
package com.welnelin.mishifeng.user.account.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.user.account.api.UserApiService;
import com.welnelin.mishifeng.user.account.model.Result;
import com.welnelin.mishifeng.user.account.model.SettingResult;

import java.util.HashMap;

public class UpdateInfoRepository {
    private UserApiService userApiService = HttpUtils.createService(UserApiService.class);
    /**
     * Shared by all updateInfo calls. Its payload carries the profile status flags from
     * SettingResult.
     */
    private MediatorLiveData<Resource<SettingResult>> updateInfoResult = new MediatorLiveData<>();


    //更新用户信息
    public LiveData<Resource<SettingResult>> updateInfo(HashMap<String, String> map) {
        updateInfoResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<SettingResult>> sourceLiveData = userApiService.updateInfo(map);
        // Detaching on the first value makes the mapping for each call one-shot on the shared
        // mediator.
        updateInfoResult.addSource(sourceLiveData, infoResult -> {
            updateInfoResult.removeSource(sourceLiveData);
            if (infoResult.isSuccess()) {
                updateInfoResult.postValue(Resource.createSuccessCoded(infoResult.statusCode, infoResult.message, infoResult.payload));
            } else {
                updateInfoResult.postValue(Resource.createErrorSimple(infoResult.statusCode, infoResult.message, infoResult.payload));
            }
        });
        return updateInfoResult;
    }
    //重置手机号，请求参数随结果一并返回
    public LiveData<Resource<Result>> resetMobile(HashMap<String, Object> map) {
        // A new mediator for each call keeps every reset result, and the map it carries, with the
        // caller that made the request.
        MediatorLiveData<Resource<Result>> rehResult = new MediatorLiveData<>();
        rehResult.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Result>> sourceLiveData = userApiService.resetMobile(map);
        rehResult.addSource(sourceLiveData, resultBaseResult -> {
            rehResult.removeSource(sourceLiveData);
            if (resultBaseResult.isSuccess()) {
                // Only the success state also receives the response dataJson. The error state gets
                // the map but no dataJson.
                rehResult.postValue(Resource.createSuccess(resultBaseResult.statusCode, resultBaseResult.message, resultBaseResult.payload, map, resultBaseResult.dataJson));
            } else {
                rehResult.postValue(Resource.createError(resultBaseResult.statusCode, resultBaseResult.message, resultBaseResult.payload, map));
            }
        });
        return rehResult;
    }
}
