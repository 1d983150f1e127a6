/*
 * Issues the main module's network requests and turns each BaseResult into a LiveData of Resource
 * states. getHomeData runs through NetworkBoundResource, backed by a JSON copy of HomeData kept in
 * Settings under the key home. Each other method follows one pattern: create a new
 * MediatorLiveData, post a loading state, add the API call's LiveData as a source, remove that
 * source on its first emission and post a success or error Resource. Unlike SelectCBDRepository,
 * each call returns its own mediator, so results of separate calls do not mix in one stream.
 */
package com.welnelin.mishifeng.main.home.repository;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.android.arch.http.util.AbsentLiveData;
import com.welnelin.android.arch.platform.executor.TaskExecutors;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.SharePage;
import com.welnelin.mishifeng.common.model.UserConfig;
import com.welnelin.mishifeng.common.network.NetworkBoundResource;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.main.api.MainApiService;
import com.welnelin.mishifeng.main.common.article.api.ArticleApiService;
import com.welnelin.mishifeng.main.common.article.model.ArticleDelete;
import com.welnelin.mishifeng.main.common.article.model.ArticleReport;
import com.welnelin.mishifeng.main.common.article.model.NoticeBean;
import com.welnelin.mishifeng.main.common.article.model.ProtocolBean;
import com.welnelin.mishifeng.main.home.model.BenefitMode;
import com.welnelin.mishifeng.main.home.model.HomeData;
import com.welnelin.mishifeng.main.interaction.mode.DiscussMode;
import com.welnelin.mishifeng.main.interaction.mode.TopicMode;
import com.welnelin.mishifeng.main.order.model.Order;
import com.google.gson.Gson;

import java.util.HashMap;

import timber.log.Timber;

public class MainRepository {
    private static final String TAG = "MainRepository";
    /**
     * Both services are created once per repository instance by HttpUtils and reused by the
     * request methods.
     */
    private MainApiService apiService = HttpUtils.createService(MainApiService.class);
    private ArticleApiService articleApiService = HttpUtils.createService(ArticleApiService.class);

    public LiveData<Resource<HomeData>> getHomeData(HashMap<String, String> param) {
        // param must be non-null, since toString is called on it here.
        Timber.tag(TAG).d("param: %s", param.toString());
        // The four overridden hooks below supply the cache write, fetch decision, network call and
        // cache read; the NetworkBoundResource base class sequences them.
        return new NetworkBoundResource<HomeData, HomeData>(TaskExecutors.getInstance()) {
            // Save and load use the same key, so the cache holds only the latest home response.
            private String cacheKey = "home";

            @Override
            protected void saveCallResult(HomeData item) {
                Timber.tag(TAG).d("saveCallResult: %s", item);
                // Stores the network result as Gson JSON, replacing any earlier cached copy.
                Settings.putString(cacheKey, new Gson().toJson(item));
            }

            @Override
            protected boolean shouldFetch(HomeData data) {
                Timber.tag(TAG).d("shouldFetch: %s", data);
                // Returns true whatever the cached data is, so the fetch decision never depends on
                // the cache contents.
                return true;
            }

            @Override
            protected LiveData<BaseResult<HomeData>> createNetworkCall() {
                return apiService.getHomeCategory();
            }

            @Override
            protected LiveData<HomeData> loadFromDb() {
                String cacheJson = Settings.getString(cacheKey);
                // TextUtils.isEmpty is true for both null and an empty string, so a missing entry
                // yields absent() instead of a parse attempt.
                if (!TextUtils.isEmpty(cacheJson)) {
                    // Parses with the same SerializedName keys used when saving.
                    return AbsentLiveData.of(new Gson().fromJson(cacheJson, HomeData.class));
                } else {
                    return AbsentLiveData.absent();
                }
            }
        }.getAsLiveData();
    }

    public LiveData<Resource<Page<Order>>> getOrders(HashMap<String, Object> param) {
        // A fresh mediator per call; its only source is the one added below.
        MediatorLiveData<Resource<Page<Order>>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        LiveData<BaseResult<Page<Order>>> observable = apiService.getOrderList(param);
        liveData.addSource(observable, r -> {
            // Removing the source on its first emission means at most one result is forwarded;
            // later emissions of the same API LiveData are ignored.
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                // createSuccess also attaches the request param map and the raw dataJson, so
                // observers can read what was asked for alongside the parsed payload.
                liveData.postValue(Resource.createSuccess(r.statusCode, r.message, r.payload, param, r.dataJson));
            } else {
                // Error states carry the param map too, but not dataJson.
                liveData.postValue(Resource.createError(r.statusCode, r.message, r.payload, param));
            }
        });
        return liveData;
    }

    public LiveData<Resource<ProtocolBean>> getProtocol(HashMap<String, Object> param) {
        MediatorLiveData<Resource<ProtocolBean>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // Same flow as getOrders: param is attached to both success and error states.
        LiveData<BaseResult<ProtocolBean>> observable = apiService.getProtocolVersion(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccess(r.statusCode, r.message, r.payload, param, r.dataJson));
            } else {
                liveData.postValue(Resource.createError(r.statusCode, r.message, r.payload, param));
            }
        });
        return liveData;
    }

    public LiveData<Resource<BenefitMode>> getBenefitMode(HashMap<String, Object> param) {
        MediatorLiveData<Resource<BenefitMode>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // receiveBenefit supplies a BenefitMode payload; param travels with both outcomes.
        LiveData<BaseResult<BenefitMode>> observable = apiService.receiveBenefit(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccess(r.statusCode, r.message, r.payload, param, r.dataJson));
            } else {
                liveData.postValue(Resource.createError(r.statusCode, r.message, r.payload, param));
            }
        });
        return liveData;
    }

    public LiveData<Resource<Page<ArticleReport>>> getArticleReports(HashMap<String, Object> param) {
        MediatorLiveData<Resource<Page<ArticleReport>>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // Calls submitArticleReport on articleApiService. Results use the coded factories, which
        // keep status, message and payload but drop param and dataJson.
        LiveData<BaseResult<Page<ArticleReport>>> observable = articleApiService.submitArticleReport(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccessCoded(r.statusCode, r.message, r.payload));
            } else {
                liveData.postValue(Resource.createErrorSimple(r.statusCode, r.message, r.payload));
            }
        });
        return liveData;
    }

    public LiveData<Resource<SharePage<TopicMode>>> getTopics(HashMap<String, Object> param) {
        MediatorLiveData<Resource<SharePage<TopicMode>>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // Topics come back as a SharePage rather than a Page; param is attached to both outcomes.
        LiveData<BaseResult<SharePage<TopicMode>>> observable = apiService.getTopicList(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccess(r.statusCode, r.message, r.payload, param, r.dataJson));
            } else {
                liveData.postValue(Resource.createError(r.statusCode, r.message, r.payload, param));
            }
        });
        return liveData;
    }

    public LiveData<Resource<String>> getText(HashMap<String, Object> param) {
        MediatorLiveData<Resource<String>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // getText wraps the getUnbindOrder call, whose payload is a String, and uses the coded
        // factories.
        LiveData<BaseResult<String>> observable = apiService.getUnbindOrder(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccessCoded(r.statusCode, r.message, r.payload));
            } else {
                liveData.postValue(Resource.createErrorSimple(r.statusCode, r.message, r.payload));
            }
        });
        return liveData;
    }

    public LiveData<Resource<ArticleDelete>> deleteArticle(HashMap<String, Object> param) {
        MediatorLiveData<Resource<ArticleDelete>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // Delete goes through articleApiService with the coded factories, so param is not carried
        // in the Resource.
        LiveData<BaseResult<ArticleDelete>> observable = articleApiService.deleteArticle(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccessCoded(r.statusCode, r.message, r.payload));
            } else {
                liveData.postValue(Resource.createErrorSimple(r.statusCode, r.message, r.payload));
            }
        });
        return liveData;
    }

    public LiveData<Resource<Page<NoticeBean>>> getNotices(HashMap<String, Object> param) {
        MediatorLiveData<Resource<Page<NoticeBean>>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // The notice list uses the coded factories like the article calls, so no param or dataJson
        // reaches observers.
        LiveData<BaseResult<Page<NoticeBean>>> observable = apiService.getNoticeList(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccessCoded(r.statusCode, r.message, r.payload));
            } else {
                liveData.postValue(Resource.createErrorSimple(r.statusCode, r.message, r.payload));
            }
        });
        return liveData;
    }

    public LiveData<Resource<UserConfig>> getUserConfig(HashMap<String, Object> param) {
        MediatorLiveData<Resource<UserConfig>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // getDependConfig supplies the UserConfig; success keeps dataJson as well as the parsed
        // payload.
        LiveData<BaseResult<UserConfig>> observable = apiService.getDependConfig(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccess(r.statusCode, r.message, r.payload, param, r.dataJson));
            } else {
                liveData.postValue(Resource.createError(r.statusCode, r.message, r.payload, param));
            }
        });
        return liveData;
    }

    public LiveData<Resource<SharePage<DiscussMode>>> getDiscussions(HashMap<String, Object> param) {
        MediatorLiveData<Resource<SharePage<DiscussMode>>> liveData = new MediatorLiveData<>();
        liveData.postValue(Resource.createLoading(null));
        // Same pattern as getTopics, with DiscussMode items in a SharePage.
        LiveData<BaseResult<SharePage<DiscussMode>>> observable = apiService.getDiscussList(param);
        liveData.addSource(observable, r -> {
            liveData.removeSource(observable);
            if (r.isSuccess()) {
                liveData.postValue(Resource.createSuccess(r.statusCode, r.message, r.payload, param, r.dataJson));
            } else {
                liveData.postValue(Resource.createError(r.statusCode, r.message, r.payload, param));
            }
        });
        return liveData;
    }
}
