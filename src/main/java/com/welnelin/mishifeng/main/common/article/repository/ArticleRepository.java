/*
 * Wraps the article, comment, user, share and report calls of ArticleApiService so that each one
 * returns a LiveData of Resource to the UI. Every method follows the same path. It posts a loading
 * Resource, takes the API's LiveData of BaseResult and attaches it to a MediatorLiveData. On the
 * first result it detaches that source and posts a success or error Resource built from the status
 * code, message and payload. Most methods also pass the request params, and on success the raw
 * dataJson, while the rest use the shorter Coded and Simple factories. Three methods also post
 * EventBus events carrying user info or a total count.
 */
package com.welnelin.mishifeng.main.common.article.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.main.common.article.api.ArticleApiService;
import com.welnelin.mishifeng.main.common.article.event.UserInfoEvent;
import com.welnelin.mishifeng.main.common.article.event.UserInfoFavorCountEvent;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.ArticleDelete;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.Comment;
import com.welnelin.mishifeng.main.common.article.model.Favorite;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;
import com.welnelin.mishifeng.main.common.article.model.Follow;
import com.welnelin.mishifeng.main.common.article.model.LikeBean;
import com.welnelin.mishifeng.main.common.article.model.ReportReasonEntity;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.model.UserInfoList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ArticleRepository {
    /**
     * Created lazily and then shared: getInstance builds it on the first call and returns the same
     * object on every later call.
     */
    private static ArticleRepository instance;
    private ArticleApiService apiService;

    /**
     * Checks instance once without a lock for the common path, then again inside the class lock,
     * so that two threads racing on the first call build only one repository.
     */
    public static ArticleRepository getInstance() {
        if (null == instance) {
            synchronized (ArticleRepository.class) {
                if (null == instance) {
                    instance = new ArticleRepository();
                }
            }
        }
        // Once instance is set, every later call returns here at once, without taking the lock.
        return instance;
    }

    /**
     * Builds its service through HttpUtils. The constructor is public, so a caller that uses new
     * instead of getInstance gets a separate repository and triggers another createService call.
     */
    public ArticleRepository() {
        apiService = HttpUtils.createService(ArticleApiService.class);
    }

    /**
     * Fetches a comment list. The loading value and the later result both go through postValue. If
     * both are pending before the main thread dispatches, LiveData keeps only the latest, so an
     * observer can miss the loading state.
     */
    public LiveData<Resource<Comment>> getComment(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Comment>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Comment>createLoading(null));
        LiveData<BaseResult<Comment>> commentList = apiService.getCommentList(params);
        // A MediatorLiveData observes commentList only while result itself has an active observer.
        // So onChanged runs only after the caller starts observing the returned LiveData.
        result.addSource(commentList, new Observer<BaseResult<Comment>>() {
            @Override
            public void onChanged(BaseResult<Comment> baseResult) {
                // Detaching on the first emission makes this a one-shot request. Any later value
                // from commentList is ignored, and the mediator stops holding a subscription to
                // it.
                result.removeSource(commentList);
                if (baseResult.isSuccess()) {
                    // The success Resource carries the original params and the raw dataJson next
                    // to the payload. The error Resource below carries params but no JSON.
                    result.postValue(Resource.createSuccess(baseResult.statusCode, baseResult.message, baseResult.payload, params, baseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(baseResult.statusCode, baseResult.message, baseResult.payload, params));
                }
            }
        });
        // The caller gets result right away, holding only the pending loading value; the response
        // arrives later through the observer above.
        return result;
    }

    /**
     * Uses the same one-shot flow as getComment, applied to the floating ad data from getFloatAds.
     */
    public LiveData<Resource<FloatAdBean>> getFloatAd(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<FloatAdBean>> result = new MediatorLiveData<>();
        result.postValue(Resource.<FloatAdBean>createLoading(null));
        LiveData<BaseResult<FloatAdBean>> floatAds = apiService.getFloatAds(params);
        result.addSource(floatAds, new Observer<BaseResult<FloatAdBean>>() {
            @Override
            public void onChanged(BaseResult<FloatAdBean> baseResult) {
                result.removeSource(floatAds);
                if (baseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(baseResult.statusCode, baseResult.message, baseResult.payload, params, baseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(baseResult.statusCode, baseResult.message, baseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * Loads a single article detail. On failure the payload from BaseResult is still handed to
     * createError together with params.
     */
    public LiveData<Resource<ArticleDetail>> getArticleDetail(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<ArticleDetail>> result = new MediatorLiveData<>();
        result.postValue(Resource.<ArticleDetail>createLoading(null));
        LiveData<BaseResult<ArticleDetail>> articleDetail = apiService.getArticleDetail(params);
        result.addSource(articleDetail, new Observer<BaseResult<ArticleDetail>>() {
            @Override
            public void onChanged(BaseResult<ArticleDetail> articleDetailBaseResult) {
                result.removeSource(articleDetail);
                if (articleDetailBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(articleDetailBaseResult.statusCode, articleDetailBaseResult.message, articleDetailBaseResult.payload, params, articleDetailBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(articleDetailBaseResult.statusCode, articleDetailBaseResult.message, articleDetailBaseResult.payload, params));
                }
            }
        });
        return result;
    }


    /**
     * Returns one Page of articles exactly as received. No paging state is kept here, so each page
     * needs its own call with its own params.
     */
    public LiveData<Resource<Page<Article>>> getArticleList(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Page<Article>>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Page<Article>>createLoading(null));
        LiveData<BaseResult<Page<Article>>> articleList = apiService.getArticleList(params);
        result.addSource(articleList, new Observer<BaseResult<Page<Article>>>() {
            @Override
            public void onChanged(BaseResult<Page<Article>> pageBaseResult) {
                result.removeSource(articleList);
                if (pageBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params, pageBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * Serves the recommended feed from apiService.getInterestArticles; the shape and mapping of
     * the result match getArticleList.
     */
    public LiveData<Resource<Page<Article>>> getRecommendArticles(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Page<Article>>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Page<Article>>createLoading(null));
        LiveData<BaseResult<Page<Article>>> interestArticles = apiService.getInterestArticles(params);
        result.addSource(interestArticles, new Observer<BaseResult<Page<Article>>>() {
            @Override
            public void onChanged(BaseResult<Page<Article>> pageBaseResult) {
                result.removeSource(interestArticles);
                if (pageBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params, pageBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * Fetches the collected article list and also announces its total count to EventBus
     * subscribers.
     */
    public LiveData<Resource<Page<Article>>> getCollectedArticles(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Page<Article>>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Page<Article>>createLoading(null));
        LiveData<BaseResult<Page<Article>>> likedArticles = apiService.getLikedArticles(params);

        result.addSource(likedArticles, new Observer<BaseResult<Page<Article>>>() {
            @Override
            public void onChanged(BaseResult<Page<Article>> pageBaseResult) {
                result.removeSource(likedArticles);
                if (pageBaseResult.isSuccess()) {
                    // The count event is sent only when a payload exists, and it is posted before
                    // the success Resource is queued. The total goes in the second argument of
                    // UserInfoFavorCountEvent, with -1 in the first; getFollowedArticles fills
                    // them the other way round.
                    if (pageBaseResult.payload != null) {
                        EventBus.getDefault().post(new UserInfoFavorCountEvent(-1, pageBaseResult.payload.getTotalCount()));
                    }
                    result.postValue(Resource.createSuccess(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params, pageBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * Builds a user's article page out of a profile request. The full UserInfo goes to EventBus,
     * while the returned LiveData carries only the article Page taken from it.
     */
    public LiveData<Resource<Page<Article>>> getUserArticles(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<Page<Article>>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Page<Article>>createLoading(null));
        final LiveData<BaseResult<UserInfo>> userProfile = apiService.getUserProfile(params);
        result.addSource(userProfile, new Observer<BaseResult<UserInfo>>() {
            @Override
            public void onChanged(BaseResult<UserInfo> userInfoBaseResult) {
                result.removeSource(userProfile);
                // The page is extracted before the success check, and a null payload gives a null
                // page rather than a NullPointerException. For example, a successful response with
                // no payload posts success with a null page.
                Page<Article> payload = userInfoBaseResult.payload != null ? userInfoBaseResult.payload.getArticle() : null;
                if (userInfoBaseResult.isSuccess()) {
                    // An exception thrown while posting UserInfoEvent is caught here, so the
                    // success Resource below is still posted.
                    try {
                        EventBus.getDefault().post(new UserInfoEvent(userInfoBaseResult.payload));
                    } catch (Exception e) {
                        // Logs only when an account is present. The log line is the account id
                        // followed directly by the message, with no separator; with no account
                        // nothing is logged.
                        if (AccountUtils.getAccount() != null) {
                            Timber.e("%s%s", AccountUtils.getAccount().getId(), e.getMessage());
                        }
                    }
                    result.postValue(Resource.createSuccess(userInfoBaseResult.statusCode, userInfoBaseResult.message, payload, params, userInfoBaseResult.dataJson));
                } else {
                    if (AccountUtils.getAccount() != null) {
                        Timber.e("%s%s", AccountUtils.getAccount().getId(), userInfoBaseResult.message);
                    }
                    // Unlike most methods here, this error branch passes null instead of the
                    // response payload.
                    result.postValue(Resource.createError(userInfoBaseResult.statusCode, userInfoBaseResult.message, null, params));
                }
            }
        });
        return result;
    }

    /**
     * Returns the UserInfoList from apiService.getLikesList through the standard one-shot flow,
     * with params on both branches.
     */
    public LiveData<Resource<UserInfoList>> getUserInfoList(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<UserInfoList>> result = new MediatorLiveData<>();
        result.postValue(Resource.<UserInfoList>createLoading(null));
        LiveData<BaseResult<UserInfoList>> likesList = apiService.getLikesList(params);
        result.addSource(likesList, new Observer<BaseResult<UserInfoList>>() {
            @Override
            public void onChanged(BaseResult<UserInfoList> userInfoBaseResult) {
                result.removeSource(likesList);
                if (userInfoBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(userInfoBaseResult.statusCode, userInfoBaseResult.message, userInfoBaseResult.payload, params, userInfoBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(userInfoBaseResult.statusCode, userInfoBaseResult.message, userInfoBaseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * 创建文章分享地址
     */
    public LiveData<Resource<String>> getShareUrl(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        result.postValue(Resource.<String>createLoading(null));
        // This request's String payload is what the caller receives as the share address, along
        // with params and dataJson on success.
        LiveData<BaseResult<String>> share = apiService.reportArticle(params);
        result.addSource(share, new Observer<BaseResult<String>>() {
            @Override
            public void onChanged(BaseResult<String> data) {
                result.removeSource(share);
                if (data != null && data.isSuccess()) {
                    result.postValue(Resource.createSuccess(data.statusCode, data.message, data.payload, params, data.dataJson));
                } else {
                    result.postValue(Resource.createError(data.statusCode, data.message, data.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * 收藏操作
     */
    public LiveData<Resource<Favorite>> favoriteArticle(final HashMap<String, Object> params) {
        // Toggles a favourite. Both branches use createSuccessCoded and createErrorSimple, so,
        // unlike the list calls, the Resource carries no params or dataJson.
        final MediatorLiveData<Resource<Favorite>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Favorite>createLoading(null));
        LiveData<BaseResult<Favorite>> favorite = apiService.toggleFavorite(params);
        result.addSource(favorite, new Observer<BaseResult<Favorite>>() {
            @Override
            public void onChanged(BaseResult<Favorite> favoriteBaseResult) {
                result.removeSource(favorite);
                if (favoriteBaseResult.isSuccess()) {
                    // Only the status code, message and Favorite payload reach the caller; to know
                    // which item was toggled, the caller has to keep its own params.
                    result.postValue(Resource.createSuccessCoded(favoriteBaseResult.statusCode, favoriteBaseResult.message, favoriteBaseResult.payload));
                } else {
                    result.postValue(Resource.createErrorSimple(favoriteBaseResult.statusCode, favoriteBaseResult.message, favoriteBaseResult.payload));
                }
            }
        });
        return result;
    }

    /**
     * 关注或取关操作
     */
    public LiveData<Resource<Follow>> followUser(final HashMap<String, Object> params) {
        // Follow toggle that returns the same short-form Resource as favoriteArticle.
        final MediatorLiveData<Resource<Follow>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Follow>createLoading(null));
        LiveData<BaseResult<Follow>> followedArticles = apiService.toggleFollow(params);
        result.addSource(followedArticles, new Observer<BaseResult<Follow>>() {
            @Override
            public void onChanged(BaseResult<Follow> baseResult) {
                result.removeSource(followedArticles);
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
     * 文章点赞操作
     */
    public LiveData<Resource<LikeBean>> likeArticle(final HashMap<String, Object> params) {
        // Like toggle. Unlike favoriteArticle and followUser, it uses the full createSuccess and
        // createError forms, which keep params and dataJson.
        final MediatorLiveData<Resource<LikeBean>> result = new MediatorLiveData<>();
        result.postValue(Resource.<LikeBean>createLoading(null));
        LiveData<BaseResult<LikeBean>> userLikes = apiService.toggleLike(params);
        result.addSource(userLikes, new Observer<BaseResult<LikeBean>>() {
            @Override
            public void onChanged(BaseResult<LikeBean> likeBeanBaseResult) {
                result.removeSource(userLikes);
                if (likeBeanBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(likeBeanBaseResult.statusCode, likeBeanBaseResult.message, likeBeanBaseResult.payload, params, likeBeanBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(likeBeanBaseResult.statusCode, likeBeanBaseResult.message, likeBeanBaseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * 删除文章
     */
    public LiveData<Resource<ArticleDelete>> deleteArticle(final HashMap<String, Object> params) {
        // The deletion result comes back in the short form, without the params that named the
        // article.
        final MediatorLiveData<Resource<ArticleDelete>> result = new MediatorLiveData<>();
        result.postValue(Resource.<ArticleDelete>createLoading(null));
        LiveData<BaseResult<ArticleDelete>> delete = apiService.deleteArticle(params);
        result.addSource(delete, new Observer<BaseResult<ArticleDelete>>() {
            @Override
            public void onChanged(BaseResult<ArticleDelete> articleDeleteBaseResult) {
                result.removeSource(delete);
                if (articleDeleteBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccessCoded(articleDeleteBaseResult.statusCode, articleDeleteBaseResult.message, articleDeleteBaseResult.payload));
                } else {
                    result.postValue(Resource.createErrorSimple(articleDeleteBaseResult.statusCode, articleDeleteBaseResult.message, articleDeleteBaseResult.payload));
                }
            }
        });
        return result;
    }

    /**
     * 创建文章分享链接
     */
    public LiveData<Resource<ShareQrCode>> getShareQrCode(final HashMap<String, Object> params) {
        // Requests a share QR code and, on success, returns it with params and dataJson.
        final MediatorLiveData<Resource<ShareQrCode>> result = new MediatorLiveData<>();
        result.postValue(Resource.<ShareQrCode>createLoading(null));
        LiveData<BaseResult<ShareQrCode>> shareQrCode = apiService.createShareQrCode(params);
        result.addSource(shareQrCode, new Observer<BaseResult<ShareQrCode>>() {
            @Override
            public void onChanged(BaseResult<ShareQrCode> shareQrCodeBaseResult) {
                result.removeSource(shareQrCode);
                if (shareQrCodeBaseResult != null && shareQrCodeBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(shareQrCodeBaseResult.statusCode, shareQrCodeBaseResult.message, shareQrCodeBaseResult.payload, params, shareQrCodeBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(shareQrCodeBaseResult.statusCode, shareQrCodeBaseResult.message, shareQrCodeBaseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * 获取文章举报原因
     */
    public LiveData<Resource<Page<ReportReasonEntity>>> getReportReasons(final HashMap<String, Object> params) {
        // Loads the report reasons as a Page through the same one-shot flow, keeping params on
        // both branches.
        final MediatorLiveData<Resource<Page<ReportReasonEntity>>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Page<ReportReasonEntity>>createLoading(null));
        LiveData<BaseResult<Page<ReportReasonEntity>>> reportReasons = apiService.getReportReasons(params);
        result.addSource(reportReasons, new Observer<BaseResult<Page<ReportReasonEntity>>>() {
            @Override
            public void onChanged(BaseResult<Page<ReportReasonEntity>> pageBaseResult) {
                result.removeSource(reportReasons);
                if (pageBaseResult != null && pageBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params, pageBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * 创建评论
     */
    public LiveData<Resource<Comment.CommentItemBean>> getCommentDetail(final HashMap<String, Object> params) {
        // Sends apiService.createComment and returns the CommentItemBean from the response in the
        // short form, without params.
        final MediatorLiveData<Resource<Comment.CommentItemBean>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Comment.CommentItemBean>createLoading(null));
        LiveData<BaseResult<Comment.CommentItemBean>> comment = apiService.createComment(params);
        result.addSource(comment, new Observer<BaseResult<Comment.CommentItemBean>>() {
            @Override
            public void onChanged(BaseResult<Comment.CommentItemBean> commentBaseResult) {
                result.removeSource(comment);
                if (commentBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccessCoded(commentBaseResult.statusCode, commentBaseResult.message, commentBaseResult.payload));
                } else {
                    result.postValue(Resource.createErrorSimple(commentBaseResult.statusCode, commentBaseResult.message, commentBaseResult.payload));
                }
            }
        });
        return result;
    }

    /**
     * 关注、粉丝列表
     */
    public LiveData<Resource<UserInfoList>> getFans(final HashMap<String, Object> params) {
        // Loads a UserInfoList through apiService.getFavoriteList; success keeps params and
        // dataJson, and error keeps params.
        final MediatorLiveData<Resource<UserInfoList>> result = new MediatorLiveData<>();
        result.postValue(Resource.<UserInfoList>createLoading(null));
        LiveData<BaseResult<UserInfoList>> favoriteList = apiService.getFavoriteList(params);
        result.addSource(favoriteList, new Observer<BaseResult<UserInfoList>>() {
            @Override
            public void onChanged(BaseResult<UserInfoList> userInfoListBaseResult) {
                result.removeSource(favoriteList);
                if (userInfoListBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccess(userInfoListBaseResult.statusCode, userInfoListBaseResult.message, userInfoListBaseResult.payload, params, userInfoListBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(userInfoListBaseResult.statusCode, userInfoListBaseResult.message, userInfoListBaseResult.payload, params));
                }
            }
        });
        return result;
    }

    /**
     * 文章链接
     */
    public LiveData<Resource<String>> getArticleLink(final HashMap<String, Object> params) {
        final MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        result.postValue(Resource.<String>createLoading(null));
        // The request sent is toggleBranchFavorite. Its String payload is returned without params.
        LiveData<BaseResult<String>> reportArticle = apiService.toggleBranchFavorite(params);
        result.addSource(reportArticle, new Observer<BaseResult<String>>() {
            @Override
            public void onChanged(BaseResult<String> stringBaseResult) {
                result.removeSource(reportArticle);
                if (stringBaseResult.isSuccess()) {
                    result.postValue(Resource.createSuccessCoded(stringBaseResult.statusCode, stringBaseResult.message, stringBaseResult.payload));
                } else {
                    result.postValue(Resource.createErrorSimple(stringBaseResult.statusCode, stringBaseResult.message, stringBaseResult.payload));
                }
            }
        });
        return result;
    }

    /**
     * 关注的文章
     */
    public LiveData<Resource<Page<Article>>> getFollowedArticles(final HashMap<String, Object> params) {
        // Loads the followed article list and, like getCollectedArticles, reports the page's total
        // count over EventBus.
        final MediatorLiveData<Resource<Page<Article>>> result = new MediatorLiveData<>();
        result.postValue(Resource.<Page<Article>>createLoading(null));
        LiveData<BaseResult<Page<Article>>> userFavoriteArticles = apiService.getUserFavoriteArticles(params);
        result.addSource(userFavoriteArticles, new Observer<BaseResult<Page<Article>>>() {
            @Override
            public void onChanged(BaseResult<Page<Article>> pageBaseResult) {
                result.removeSource(userFavoriteArticles);
                if (pageBaseResult.isSuccess()) {
                    // Here the total goes in the first argument of UserInfoFavorCountEvent and -1
                    // in the second, the reverse of getCollectedArticles. No event is sent when
                    // the payload is null.
                    if (pageBaseResult.payload != null) {
                        EventBus.getDefault().post(new UserInfoFavorCountEvent(pageBaseResult.payload.getTotalCount(), -1));
                    }
                    result.postValue(Resource.createSuccess(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params, pageBaseResult.dataJson));
                } else {
                    result.postValue(Resource.createError(pageBaseResult.statusCode, pageBaseResult.message, pageBaseResult.payload, params));
                }
            }
        });
        return result;
    }
}
