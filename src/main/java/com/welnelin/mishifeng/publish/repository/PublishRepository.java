/*
 * Publishing data source exposing six server calls (create article, create branch, article init
 * data, video upload authorisation, update article and confirm video upload), each as LiveData of
 * a Resource. Every method follows one pattern: wrap the API LiveData in a MediatorLiveData, test
 * isSuccess on each response, and post either createSuccessCoded or createErrorSimple with the
 * status code, message and payload. getInstance lazily creates a shared instance, while the public
 * constructor still allows separate ones.
 */
package com.welnelin.mishifeng.publish.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.publish.api.PublishApiService;
import com.welnelin.mishifeng.publish.model.ArticleConfig;
import com.welnelin.mishifeng.publish.model.ArticleResult;
import com.welnelin.mishifeng.publish.model.ShopResult;
import com.welnelin.mishifeng.publish.model.VideoUploadInfo;

import java.util.HashMap;

public class PublishRepository {
    private PublishApiService apiService;

    /**
     * Holds the instance that getInstance hands out; it stays null until the first getInstance
     * call.
     */
    public static PublishRepository instance;

    /**
     * The outer null test skips locking once an instance exists; the inner test, under the class
     * lock, stops two threads that both saw null from each building one.
     */
    public static PublishRepository getInstance() {
        if (instance == null) {
            synchronized (PublishRepository.class) {
                if (instance == null) {
                    instance = new PublishRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Each construction calls HttpUtils.createService for its own service reference, and every
     * request method goes through this field.
     */
    public PublishRepository() {
        this.apiService = HttpUtils.createService(PublishApiService.class);
    }

    /**
     * Sends new-article parameters to createArticle; the mediator posts one Resource for each
     * response the service LiveData emits.
     */
    public LiveData<Resource<ArticleResult>> submitArticle(HashMap<String, Object> params) {
        MediatorLiveData<Resource<ArticleResult>> result = new MediatorLiveData<>();
        result.addSource(apiService.createArticle(params), trueResponse -> {
            // isSuccess alone picks the branch; on failure the payload is still forwarded, so
            // callers can read any body the server returned with the error.
            if (trueResponse.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            } else {
                result.postValue(Resource.createErrorSimple(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            }
        });
        return result;
    }

    /**
     * The request goes to apiService.createBranch, not a read call; the ShopResult payload is
     * whatever that call returns.
     */
    public LiveData<Resource<ShopResult>> fetchShopResult(HashMap<String, Object> params) {
        MediatorLiveData<Resource<ShopResult>> result = new MediatorLiveData<>();
        result.addSource(apiService.createBranch(params), trueResponse -> {
            if (trueResponse.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            } else {
                result.postValue(Resource.createErrorSimple(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            }
        });
        return result;
    }

    /**
     * Requests article init data with the given parameters; the payload is an ArticleConfig
     * carrying the draft, branch, order and limits.
     */
    public LiveData<Resource<ArticleConfig>> fetchArticleConfig(HashMap<String, Object> params) {
        MediatorLiveData<Resource<ArticleConfig>> result = new MediatorLiveData<>();
        result.addSource(apiService.getArticleInitData(params), trueResponse -> {
            if (trueResponse.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            } else {
                result.postValue(Resource.createErrorSimple(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            }
        });
        return result;
    }

    /** 获取视频上传凭证 */
    public LiveData<Resource<VideoUploadInfo>> fetchVideoUploadInfo(HashMap<String, Object> params) {
        // Shares the VideoUploadInfo payload type with createVideoUpload, so one observer handler
        // can serve both calls.
        MediatorLiveData<Resource<VideoUploadInfo>> result = new MediatorLiveData<>();
        result.addSource(apiService.getVideoUploadAuth(params), trueResponse -> {
            if (trueResponse.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            } else {
                result.postValue(Resource.createErrorSimple(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            }
        });
        return result;
    }

    /**
     * Same mapping as submitArticle but routed to apiService.updateArticle, so create and edit
     * results both arrive as ArticleResult.
     */
    public LiveData<Resource<ArticleResult>> updateArticle(HashMap<String, Object> params) {
        MediatorLiveData<Resource<ArticleResult>> result = new MediatorLiveData<>();
        result.addSource(apiService.updateArticle(params), trueResponse -> {
            if (trueResponse.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            } else {
                result.postValue(Resource.createErrorSimple(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            }
        });
        return result;
    }

    /**
     * Calls confirmVideoUpload and returns the same VideoUploadInfo payload type as
     * fetchVideoUploadInfo.
     */
    public LiveData<Resource<VideoUploadInfo>> createVideoUpload(HashMap<String, Object> params) {
        MediatorLiveData<Resource<VideoUploadInfo>> result = new MediatorLiveData<>();
        result.addSource(apiService.confirmVideoUpload(params), trueResponse -> {
            if (trueResponse.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            } else {
                result.postValue(Resource.createErrorSimple(trueResponse.statusCode, trueResponse.message, trueResponse.payload));
            }
        });
        return result;
    }
}
