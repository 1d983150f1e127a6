/*
 * Fetches app-update information from ApiService and exposes it as one LiveData that first posts a
 * loading Resource, then a success or error Resource built from the response's status code,
 * message and payload.
 */
package com.welnelin.mishifeng.common.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.AppUpdate;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;

/**
 * app更新
 */
public class AppUpdateRepository {
    private ApiService api = HttpUtils.createService(ApiService.class);

    public LiveData<Resource<AppUpdate>> checkUpdate() {
        // 1. 定义最终返回的数据类型,
        final MediatorLiveData<Resource<AppUpdate>> result = new MediatorLiveData<>();
        // 2. 通知请求的开始
        result.postValue(Resource.createLoading(null));
        // 3. 发起请求数据
        final LiveData<BaseResult<AppUpdate>> source = api.fetchAppUpdate();
        // 4. 关联
        result.addSource(source, value -> {
            // 6. 请求完成后,释放持有
            result.removeSource(source);
            // 7. 请求完成, 返回请求结果
            if (value.isSuccess()) {
                // Only the first response value is forwarded, since the source is removed before
                // this point; a failure result keeps the payload as well.
                result.postValue(Resource.createSuccessCoded(value.statusCode, value.message, value.payload));
            } else {
                result.postValue(Resource.createErrorSimple(value.statusCode, value.message, value.payload));
            }
        });
        // 5. 返回
        return result;
    }
}
