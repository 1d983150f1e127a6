/*
 * Reports user task progress to the server through two ApiService calls, a share report and a
 * task-finish report, both answering with UserTaskFinishModel. Each method returns a fresh
 * LiveData that posts loading, then turns the first response into a success or error Resource with
 * the response's status code, message and payload.
 */
package com.welnelin.mishifeng.common.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.UserTaskFinishModel;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;

import java.util.HashMap;

public class UserTaskRepository {
    /**
     * One service instance serves both methods of a repository.
     */
    private ApiService api = HttpUtils.createService(ApiService.class);

    public LiveData<Resource<UserTaskFinishModel>> finishTask(HashMap<String, Object> params) {
        // 1. 定义最终返回的数据类型,
        final MediatorLiveData<Resource<UserTaskFinishModel>> result = new MediatorLiveData<>();
        // 2. 通知请求的开始
        result.postValue(Resource.createLoading(null));
        // 3. 发起请求数据
        final LiveData<BaseResult<UserTaskFinishModel>> source;
        // finishTask reports a share through reportShare, while finishTaskReward below calls
        // reportTaskFinish; the wrapping is otherwise identical.
        source = api.reportShare(params);
        // 4. 关联
        result.addSource(source, value -> {
            // 6. 请求完成后,释放持有
            result.removeSource(source);
            // 7. 请求完成, 返回请求结果
            if (value.isSuccess()) {
                // Only the first emission is converted, because the source was removed just above.
                result.postValue(Resource.createSuccessCoded(value.statusCode, value.message, value.payload));
            } else {
                result.postValue(Resource.createErrorSimple(value.statusCode, value.message, value.payload));
            }
        });
        // 5. 返回
        return result;
    }

    public LiveData<Resource<UserTaskFinishModel>> finishTaskReward(HashMap<String, Object> params) {
        // 1. 定义最终返回的数据类型,
        final MediatorLiveData<Resource<UserTaskFinishModel>> result = new MediatorLiveData<>();
        // 2. 通知请求的开始
        result.postValue(Resource.createLoading(null));
        // 3. 发起请求数据
        final LiveData<BaseResult<UserTaskFinishModel>> source;
        source = api.reportTaskFinish(params);
        // 4. 关联
        result.addSource(source, value -> {
            // 6. 请求完成后,释放持有
            result.removeSource(source);
            // 7. 请求完成, 返回请求结果
            if (value.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(value.statusCode, value.message, value.payload));
            } else {
                result.postValue(Resource.createErrorSimple(value.statusCode, value.message, value.payload));
            }
        });
        // 5. 返回
        return result;
    }
}
