/*
 * Declares the Retrofit endpoints for article features: article lists and details, deletion,
 * likes, favorites, follows, comments, reports, tag and user searches, branch search and branch
 * favorites, share QR codes and ads by position. Reads are GET calls whose map becomes query
 * parameters. State changes are form-encoded POST calls whose map becomes form fields. Every call
 * returns LiveData of a BaseResult, and Retrofit rejects null keys or values in either kind of
 * map.
 */
package com.welnelin.mishifeng.main.common.article.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.ArticleDelete;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.ArticleReport;
import com.welnelin.mishifeng.main.common.article.model.Branch;
import com.welnelin.mishifeng.main.common.article.model.Comment;
import com.welnelin.mishifeng.main.common.article.model.Favorite;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;
import com.welnelin.mishifeng.main.common.article.model.Follow;
import com.welnelin.mishifeng.main.common.article.model.LikeBean;
import com.welnelin.mishifeng.main.common.article.model.ReportReasonEntity;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.main.common.article.model.TagsPage;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.model.UserInfoList;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * reportArticle and submitArticleReport both post to open/article/report. They differ only in how
 * the body is parsed, as a String or as a Page of ArticleReport, so callers must use the method
 * whose type matches what they read. getLikesList and getFavoriteList return UserInfoList, meaning
 * lists of users. The user-scoped endpoints under open/user return Pages of Article instead.
 */
public interface ArticleApiService {

    // 获取文章列表
    @GET("open/article/articlelist")
    LiveData<BaseResult<Page<Article>>> getArticleList(@QueryMap HashMap<String, Object> params);

    //删除文章
    @FormUrlEncoded
    @POST("open/user/articledelete")
    LiveData<BaseResult<ArticleDelete>> deleteArticle(@FieldMap HashMap<String, Object> params);

    // 获取文章详情
    @GET("open/article/detail")
    LiveData<BaseResult<ArticleDetail>> getArticleDetail(@QueryMap HashMap<String, Object> params);

    // 搜索门店
    @GET("open/search/branch")
    LiveData<BaseResult<Page<Branch>>> searchBranch(@QueryMap HashMap<String, Object> params);


    // 获取分享二维码图片
    @FormUrlEncoded
    @POST("open/user/shareqrcode")
    LiveData<BaseResult<ShareQrCode>> createShareQrCode(@FieldMap HashMap<String, Object> params);

    // 点赞、取消点赞
    @FormUrlEncoded
    @POST("open/article/togglelikes")
    LiveData<BaseResult<LikeBean>> toggleLike(@FieldMap HashMap<String, Object> params);


    // 获取点赞列表
    @GET("open/article/likeslist")
    LiveData<BaseResult<UserInfoList>> getLikesList(@QueryMap HashMap<String, Object> params);

    // 获取收藏列表
    @GET("open/article/favoritelist")
    LiveData<BaseResult<UserInfoList>> getFavoriteList(@QueryMap HashMap<String, Object> params);

    // 收藏、取消收藏
    @FormUrlEncoded
    @POST("open/article/togglefavorite")
    LiveData<BaseResult<Favorite>> toggleFavorite(@FieldMap HashMap<String, Object> favoriteParams);

    // 关注、取消关注
    @FormUrlEncoded
    @POST("open/user/togglefollow")
    LiveData<BaseResult<Follow>> toggleFollow(@FieldMap HashMap<String, Object> followParams);

    // 话题列表
    @GET("open/search/taglist")
    LiveData<BaseResult<Page<Tags>>> searchTags(@QueryMap HashMap<String, Object> params);

    /**
     * 获取举报内容
     */
    @GET("open/common/ruleoptionslist")
    LiveData<BaseResult<Page<ReportReasonEntity>>> getReportReasons(@QueryMap HashMap<String, Object> params);

    /**
     * 举报文章
     */
    @FormUrlEncoded
    @POST("open/article/report")
    LiveData<BaseResult<String>> reportArticle(@FieldMap HashMap<String, Object> params);


    // 创建评论或回复
    @FormUrlEncoded
    @POST("open/article/createcomment")
    LiveData<BaseResult<Comment.CommentItemBean>> createComment(@FieldMap HashMap<String, Object> params);

    // 点赞、收藏文章列表
    @GET("open/user/likesarticlelist")
    LiveData<BaseResult<Page<Article>>> getLikedArticles(@QueryMap HashMap<String, Object> params);
    /**
     * The comment above covers both methods. This one lists articles from open/user/favoritelist
     * as a Page of Article, unlike open/article/favoritelist, which parses into UserInfoList.
     */
    @GET("open/user/favoritelist")
    LiveData<BaseResult<Page<Article>>> getUserFavoriteArticles(@QueryMap HashMap<String, Object> params);

    // 获取评论列表
    @GET("open/article/commentlist")
    LiveData<BaseResult<Comment>> getCommentList(@QueryMap HashMap<String, Object> params);

    // 获取用户profile
    @GET("open/user/profile")
    LiveData<BaseResult<UserInfo>> getUserProfile(@QueryMap HashMap<String, Object> params);

    // 搜索用户
    @GET("open/search/user")
    LiveData<BaseResult<Page<UserInfo>>> searchUsers(@QueryMap HashMap<String, Object> params);

    //收藏、取消收藏店铺
    @FormUrlEncoded
    @POST("open/branch/togglefavorite")
    LiveData<BaseResult<String>> toggleBranchFavorite(@FieldMap HashMap<String, Object> params);

    //热门话题
    @GET("open/search/hottags")
    LiveData<BaseResult<TagsPage<Tags>>> getHotTags(@QueryMap HashMap<String, Object> params);

    //举报文章
    @FormUrlEncoded
    @POST("open/article/report")
    LiveData<BaseResult<Page<ArticleReport>>> submitArticleReport(@FieldMap HashMap<String, Object> params);

    //感兴趣的文章列表
    @GET("open/article/interestlist")
    LiveData<BaseResult<Page<Article>>> getInterestArticles(@QueryMap HashMap<String, Object> params);

    //按位置获取广告
    @GET("open/common/adlistbyposition")
    LiveData<BaseResult<FloatAdBean>> getFloatAds(@QueryMap HashMap<String, Object> params);
}
