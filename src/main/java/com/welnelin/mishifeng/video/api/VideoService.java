/*
 * Declares the Retrofit endpoints for the video screens: a form-encoded POST for a share QR code,
 * and GET requests for article detail, a paged video list and a play credential. Each method takes
 * a parameter map and returns LiveData wrapping BaseResult, so the Retrofit instance that builds
 * the service needs a LiveData call adapter.
 */
package com.welnelin.mishifeng.video.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.mishifeng.video.model.VideoPlayAuth;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface VideoService {
    /**
     * 内容分享二维码
     */
    @POST("open/user/shareqrcode")
    @FormUrlEncoded
    LiveData<BaseResult<ShareQrCode>> postShareQrCode(@FieldMap HashMap<String, Object> params);

    /**
     * 内容详情
     */
    @GET("open/article/detail")
    LiveData<BaseResult<ArticleDetail>> getArticleDetail(@QueryMap HashMap<String, Object> params);

    /**
     * 视频列表
     */
    @GET("open/video/lists")
    LiveData<BaseResult<Page<VideoItem>>> getVideoList(@QueryMap HashMap<String, Object> params);


    /**
     * 播放凭证
     */
    @GET("open/video/getplayauth")
    LiveData<BaseResult<VideoPlayAuth>> getPlayAuth(@QueryMap HashMap<String, Object> params);

}
