/*
 * Wraps VideoService calls so callers observe Resource values instead of raw BaseResult responses.
 * Each public method builds a MediatorLiveData, posts a loading state and attaches the service's
 * LiveData as a source. On the first emission it detaches that source and posts either a success
 * or an error Resource, which also carries the request params. The four request methods share this
 * shape and differ only in the service call and payload type. getInstance returns one shared
 * instance, though the public constructor still allows separate ones.
 */
package com.welnelin.mishifeng.video.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.video.api.VideoService;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.mishifeng.video.model.VideoPlayAuth;

import java.util.HashMap;

public class VideoRepository {

    /**
     * Created once per repository by HttpUtils; all four request methods go through it.
     */
    private VideoService videoService;


    public VideoRepository() {
        videoService = HttpUtils.createService(VideoService.class);
    }

    private static VideoRepository instance;

    /**
     * Creates the shared instance on the first call; the second null check inside the class lock
     * stops two threads that both saw null from each building one.
     */
    public static VideoRepository getInstance() {
        if (instance == null) {
            synchronized (VideoRepository.class) {
                if (instance == null) {
                    instance = new VideoRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource<ShareQrCode>> getShareQrCode(HashMap<String, Object> params) {
        MediatorLiveData<Resource<ShareQrCode>> result = new MediatorLiveData<>();
        // postValue only schedules delivery on the main thread and keeps just the latest pending
        // value, so if the response is posted before that runs, observers may never see the
        // loading state.
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<ShareQrCode>> data = videoService.postShareQrCode(params);
        // Values from the service LiveData reach this lambda only while result has an active
        // observer; addSource itself must run on the main thread.
        result.addSource(data, response -> {
            // Removing the source at once makes this a one-shot mapping: later emissions from the
            // same service LiveData are ignored.
            result.removeSource(data);
            if (response != null && response.isSuccess()) {
                // The success Resource keeps the original params and the raw dataJson alongside
                // the parsed payload, so observers can tell which request produced it.
                result.postValue(Resource.createSuccess(response.statusCode, response.message, response.payload, params, response.dataJson));
            } else {
                result.postValue(Resource.createError(response.statusCode, response.message, response.payload, params));
            }
        });
        return result;
    }


    public LiveData<Resource<ArticleDetail>> getArticleDetail(HashMap<String, Object> params) {
        MediatorLiveData<Resource<ArticleDetail>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<ArticleDetail>> data = videoService.getArticleDetail(params);
        result.addSource(data, response -> {
            result.removeSource(data);
            if (response.isSuccess()) {
                result.postValue(Resource.createSuccess(response.statusCode, response.message, response.payload, params, response.dataJson));
            } else {
                result.postValue(Resource.createError(response.statusCode, response.message, response.payload, params));
            }
        });
        return result;
    }

    public LiveData<Resource<Page<VideoItem>>> getVideoList(HashMap<String, Object> params) {
        MediatorLiveData<Resource<Page<VideoItem>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<Page<VideoItem>>> data = videoService.getVideoList(params);
        result.addSource(data, response -> {
            result.removeSource(data);
            if (response.isSuccess()) {
                result.postValue(Resource.createSuccess(response.statusCode, response.message, response.payload, params, response.dataJson));
            } else {
                result.postValue(Resource.createError(response.statusCode, response.message, response.payload, params));
            }
        });
        return result;
    }

    public LiveData<Resource<VideoPlayAuth>> getPlayAuth(HashMap<String, Object> params) {
        MediatorLiveData<Resource<VideoPlayAuth>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        final LiveData<BaseResult<VideoPlayAuth>> data = videoService.getPlayAuth(params);
        result.addSource(data, response -> {
            result.removeSource(data);
            if (response.isSuccess()) {
                result.postValue(Resource.createSuccess(response.statusCode, response.message, response.payload, params, response.dataJson));
            } else {
                result.postValue(Resource.createError(response.statusCode, response.message, response.payload, params));
            }
        });
        return result;
    }


}
