/*
 * Handles the comment endpoints: loading a page of comments, toggling a like on a comment, and
 * creating a comment. Each method sends its parameter map to one ApiService call and returns a new
 * MediatorLiveData that posts a loading Resource, then maps the first BaseResult into a success or
 * error Resource with status code, message and payload. Calls are independent; nothing is cached
 * or shared between them except the single ApiService instance.
 */
package com.welnelin.mishifeng.common.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.Comment;
import com.welnelin.mishifeng.common.model.LikeOrDislikeComment;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.SubmitCommentResponse;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;

import java.util.HashMap;

/**
 * 评论存储
 */
public class CommentRepository {
    /**
     * Created per repository instance through HttpUtils and used by all three methods.
     */
    private ApiService api = HttpUtils.createService(ApiService.class);

    /**
     * The return type is MediatorLiveData rather than LiveData, so callers can also post to it or
     * add their own sources.
     */
    public MediatorLiveData<Resource<Page<Comment>>> getComments(HashMap<String, Object> params) {
        // 1. 定义最终返回的数据类型,
        final MediatorLiveData<Resource<Page<Comment>>> result = new MediatorLiveData<>();
        // 2. 通知请求的开始
        result.postValue(Resource.createLoading(null));
        // 3. 发起请求数据
        final LiveData<BaseResult<Page<Comment>>> source;
        source = api.fetchNewComments(params);
        // 4. 关联
        result.addSource(source, value -> {
            // 6. 请求完成后,释放持有
            result.removeSource(source);
            // 7. 请求完成, 返回请求结果
            boolean success = value.isSuccess();
            // Both branches keep status code, message and payload, so observers tell success from
            // failure by the Resource kind, not by whether the payload is null.
            if (success) {
                result.postValue(Resource.createSuccessCoded(value.statusCode, value.message, value.payload));
            } else {
                result.postValue(Resource.createErrorSimple(value.statusCode, value.message, value.payload));
            }
        });
        // 5. 返回
        return result;
    }


    /**
     * Each call starts its own toggle request and returns its own LiveData; the reply's
     * LikeOrDislikeComment is forwarded unchanged.
     */
    public MediatorLiveData<Resource<LikeOrDislikeComment>> likeComment(HashMap<String, Object> params) {
        // 1. 定义最终返回的数据类型,
        final MediatorLiveData<Resource<LikeOrDislikeComment>> result = new MediatorLiveData<>();
        // 2. 通知请求的开始
        result.postValue(Resource.createLoading(null));
        // 3. 发起请求数据
        final LiveData<BaseResult<LikeOrDislikeComment>> source = api.toggleCommentLike(params);
        // 4. 关联
        result.addSource(source, value -> {
            // 6. 请求完成后,释放持有
            result.removeSource(source);
            // 7. 请求完成, 返回请求结果
            boolean success = value.isSuccess();
            if (success) {
                result.postValue(Resource.createSuccessCoded(value.statusCode, value.message, value.payload));
            } else {
                result.postValue(Resource.createErrorSimple(value.statusCode, value.message, value.payload));
            }
        });
        // 5. 返回
        return result;
    }

    /**
     * Submitting twice sends two create requests, as nothing here merges or drops repeated calls.
     */
    public MediatorLiveData<Resource<SubmitCommentResponse>> submitComment(HashMap<String, Object> params) {
        // 1. 定义最终返回的数据类型,
        final MediatorLiveData<Resource<SubmitCommentResponse>> result = new MediatorLiveData<>();
        // 2. 通知请求的开始
        result.postValue(Resource.createLoading(null));
        // 3. 发起请求数据
        final LiveData<BaseResult<SubmitCommentResponse>> source = api.createComment(params);
        // 4. 关联
        result.addSource(source, value -> {
            // 6. 请求完成后,释放持有
            result.removeSource(source);
            // 7. 请求完成, 返回请求结果
            boolean success = value.isSuccess();
            if (success) {
                result.postValue(Resource.createSuccessCoded(value.statusCode, value.message, value.payload));
            } else {
                result.postValue(Resource.createErrorSimple(value.statusCode, value.message, value.payload));
            }
        });
        // 5. 返回
        return result;
    }
}
