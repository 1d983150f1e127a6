/*
 * Retrofit endpoints for publishing: shop categories, shop search and creation, article creation,
 * update and initial data, and video upload authorization and confirmation. Each call returns
 * LiveData of BaseResult, which needs a LiveData call adapter registered with the Retrofit
 * instance. GET methods send their HashMap as query parameters. POST methods are form-encoded and
 * send each map entry as a form field.
 */
package com.welnelin.mishifeng.publish.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.publish.model.ArticleConfig;
import com.welnelin.mishifeng.publish.model.ArticleResult;
import com.welnelin.mishifeng.publish.model.LocationPageModel;
import com.welnelin.mishifeng.publish.model.ShopCatList;
import com.welnelin.mishifeng.publish.model.ShopResult;
import com.welnelin.mishifeng.publish.model.VideoUploadInfo;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Paths without a leading slash resolve against the base URL's path, while the leading slash on
 * the initdata path makes Retrofit resolve it against the host root.
 */
public interface PublishApiService {

    /**
     * 获取商家分类
     */
    @GET("open/branch/catlist")
    LiveData<BaseResult<ShopCatList>> getBranchCategories();

    /**
     * 确认上传视频
     */
    @FormUrlEncoded
    @POST("open/video/uploadconfirm")
    LiveData<BaseResult<VideoUploadInfo>> confirmVideoUpload(@FieldMap HashMap<String, Object> parameters);

    /**
     * 搜索商家
     */
    @GET("open/search/branch")
    LiveData<BaseResult<LocationPageModel>> searchBranches(@QueryMap HashMap<String, Object> parameters);

    /**
     * 新建商家
     */
    @FormUrlEncoded
    @POST("open/branch/create")
    LiveData<BaseResult<ShopResult>> createBranch(@FieldMap HashMap<String, Object> parameters);

    /**
     * 新建文章
     */
    @FormUrlEncoded
    @POST("open/article/create")
    LiveData<BaseResult<ArticleResult>> createArticle(@FieldMap HashMap<String, Object> parameters);

    /**
     * 编辑文章接口
     */
    @FormUrlEncoded
    @POST("open/article/update")
    LiveData<BaseResult<ArticleResult>> updateArticle(@FieldMap HashMap<String, Object> parameters);

    /**
     * 请求视频上传信息
     */
    @GET("open/video/getuploadauth")
    LiveData<BaseResult<VideoUploadInfo>> getVideoUploadAuth(@QueryMap HashMap<String, Object> parameters);

    /**
     * 请求文章编辑初始值
     */
    @GET("/open/article/initdata")
    LiveData<BaseResult<ArticleConfig>> getArticleInitData(@QueryMap HashMap<String, Object> parameters);

}
