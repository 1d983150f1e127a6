/*
 * Turns the tag, hot tag, user and branch search calls of ArticleApiService into LiveData of
 * Resource. Each method attaches the API LiveData to a MediatorLiveData and maps each BaseResult
 * to a success or error Resource. The two tag methods post no loading state, keep their source
 * attached and use the short factories without params. The user and branch searches post loading
 * first, detach after the first result, and keep params and dataJson.
 */
package com.welnelin.mishifeng.main.common.article.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.main.common.article.api.ArticleApiService;
import com.welnelin.mishifeng.main.common.article.model.Branch;
import com.welnelin.mishifeng.main.common.article.model.TagsPage;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;

import java.util.HashMap;

public class SearchRepository {
    /**
     * There is no shared instance here. Each new SearchRepository calls HttpUtils.createService
     * for its own service.
     */
    private ArticleApiService apiService;
    public SearchRepository() {
        apiService = HttpUtils.createService(ArticleApiService.class);
    }
    /**
     * No loading Resource is posted, so observers get nothing until the first response arrives.
     * The source is never removed, so every later emission from pageLiveData is forwarded as well.
     */
    public LiveData<Resource<Page<Tags>>> searchTags(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Page<Tags>>> result = new MediatorLiveData<>();
        LiveData<BaseResult<Page<Tags>>> pageLiveData = apiService.searchTags(params);
        result.addSource(pageLiveData, new Observer<BaseResult<Page<Tags>>>() {
            @Override
            public void onChanged(BaseResult<Page<Tags>> baseResult) {
                if (baseResult.isSuccess()) {
                    result.postValue(Resource.createSuccessCoded(baseResult.statusCode, baseResult.message, baseResult.payload));
                } else {
                    result.postValue(Resource.createErrorSimple(baseResult.statusCode, baseResult.message, baseResult.payload));
                }
            }
         });
        return result;
    }

    /**
     * Reads hot tags from apiService.getHotTags into a TagsPage, using the same attached-for-good,
     * short-form mapping as searchTags.
     */
    public LiveData<Resource<TagsPage<Tags>>> searchTagPage(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<TagsPage<Tags>>> result = new MediatorLiveData<>();
        LiveData<BaseResult<TagsPage<Tags>>> pageLiveData = apiService.getHotTags(params);
        result.addSource(pageLiveData, new Observer<BaseResult<TagsPage<Tags>>>() {
            @Override
            public void onChanged(BaseResult<TagsPage<Tags>> baseResult) {
                if (baseResult.isSuccess()) {
                    result.postValue(Resource.createSuccessCoded(baseResult.statusCode, baseResult.message, baseResult.payload));
                } else {
                    result.postValue(Resource.createErrorSimple(baseResult.statusCode, baseResult.message, baseResult.payload));
                }
            }
        });
        return result;
    }

    /**
     * One-shot user search: a loading Resource first, then one success or error Resource that
     * keeps params, plus dataJson on success.
     */
    public LiveData<Resource<Page<UserInfo>>> searchUsers(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Page<UserInfo>>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Page<UserInfo>>createLoading(null));
        LiveData<BaseResult<Page<UserInfo>>> pageLiveData = apiService.searchUsers(params);
        result.addSource(pageLiveData, new Observer<BaseResult<Page<UserInfo>>>() {
            @Override
            public void onChanged(BaseResult<Page<UserInfo>> pageBaseResult) {
                // Removing the source here means any later emission from pageLiveData is dropped.
                result.removeSource(pageLiveData);
                if (pageBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload,  params, pageBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params));
                }            }
        });
        return result;
    }

    /**
     * Same one-shot flow as searchUsers, applied to the branch results from
     * apiService.searchBranch.
     */
    public LiveData<Resource<Page<Branch>>> searchBranches(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Page<Branch>>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Page<Branch>>createLoading(null));
        LiveData<BaseResult<Page<Branch>>> pageLiveData = apiService.searchBranch(params);
        result.addSource(pageLiveData, new Observer<BaseResult<Page<Branch>>>() {
            @Override
            public void onChanged(BaseResult<Page<Branch>> pageBaseResult) {
                result.removeSource(pageLiveData);
                if (pageBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params, pageBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params));
                }            }
        });
        return result;
    }
}
