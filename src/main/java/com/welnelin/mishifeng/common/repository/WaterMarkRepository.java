/*
 * Loads a page of watermark models from ApiService with the given parameters and exposes it as
 * LiveData that posts a loading Resource, then a success or error Resource with the response's
 * status code, message and payload.
 */
package com.welnelin.mishifeng.common.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;

import java.util.HashMap;

/**
 * 水印
 */
public class WaterMarkRepository {
    private ApiService api = HttpUtils.createService(ApiService.class);

    public LiveData<Resource<Page<WaterMarkModel>>> getWaterMarks(HashMap<String, Object> params) {
        // 1. 定义最终返回的数据类型,
        final MediatorLiveData<Resource<Page<WaterMarkModel>>> result = new MediatorLiveData<>();
        // 2. 通知请求的开始
        result.postValue(Resource.createLoading(null));
        // 3. 发起请求数据
        final LiveData<BaseResult<Page<WaterMarkModel>>> source = api.fetchWaterMarks(params);
        // 4. 关联
        result.addSource(source, value -> {
            // 6. 请求完成后,释放持有
            result.removeSource(source);
            // 7. 请求完成, 返回请求结果
            if (value.isSuccess()) {
                // This callback runs only while the returned LiveData has an active observer, and
                // handles just the first value before the source is dropped.
                result.postValue(Resource.createSuccessCoded(value.statusCode, value.message, value.payload));
            } else {
                result.postValue(Resource.createErrorSimple(value.statusCode, value.message, value.payload));
            }
        });
        // 5. 返回
        return result;
    }
}
