/*
 * Retrofit declarations for the app's common endpoints: auth codes, boot-screen ads, upload
 * tokens, canary and app configuration, city lookup, comments, watermarks, captcha setup, share
 * and task reports, and a generic gateway. Each method returns LiveData wrapping a BaseResult of
 * the response model, so callers observe the response instead of executing a call. GET methods
 * send their arguments as query parameters and POST methods send them as form-encoded fields. The
 * methods share no state and can be called in any order.
 */
package com.welnelin.mishifeng.common.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.AdLauncher;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.AppUpdate;
import com.welnelin.mishifeng.common.model.CanaryConfigModel;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.model.Comment;
import com.welnelin.mishifeng.common.model.FileUploadToken;
import com.welnelin.mishifeng.common.model.LikeOrDislikeComment;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.Result;
import com.welnelin.mishifeng.common.model.SubmitCommentResponse;
import com.welnelin.mishifeng.common.model.UserTaskFinishModel;
import com.welnelin.mishifeng.common.model.WaterMarkModel;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("common/common/authcode")
    LiveData<BaseResult<Result>> requestAuthCode(@FieldMap HashMap<String, String> params);

    /**
     * 开屏广告
     */
    @GET("open/common/bootscreen")
    LiveData<BaseResult<Page<AdLauncher>>> fetchBootScreen();

    /**
     * 获取七牛上传Token
     */
    @GET("open/common/qiniutoken")
    LiveData<BaseResult<FileUploadToken>> fetchUploadToken(@Query("type") String type);

    /**
     * 灰度化配置
     */
    @GET("/common/gateway")
    LiveData<BaseResult<CanaryConfigModel>> fetchCanaryConfig(@QueryMap HashMap<String, String> params);

    /**
     * 获取定位对应的城市
     *
     * @param loc_type 传入当前定位的type
     * @param loc_code 定位对应的code
     */
    @GET("open/common/locate")
    LiveData<BaseResult<City>> fetchCityByLocation(@Query("loc_type") String loc_type, @Query("loc_code") String loc_code);

    /**
     * 获取支持的城市列表
     */
    @GET("open/common/citylist")
    LiveData<BaseResult<String>> fetchCityList();

    /**
     * 获取App各种配置项
     *
     * @param loc_type 传入当前定位的type
     * @param loc_code 定位对应的code
     */
    @GET("open/common/appconfig")
    LiveData<BaseResult<AppConfig>> fetchAppConfig(@Query("loc_type") String loc_type, @Query("loc_code") String loc_code);

    /**
     * 最新评论列表
     */
    @GET("open/article/newcommentlist")
    LiveData<BaseResult<Page<Comment>>> fetchNewComments(@QueryMap HashMap<String, Object> params);

    /**
     * 获取更新信息
     */
    @GET("open/common/appupdate")
    LiveData<BaseResult<AppUpdate>> fetchAppUpdate();

    /**
     * 进行分享行为上报 <br/>
     */
    @FormUrlEncoded
    @POST("open/usergrow/sharereport")
    LiveData<BaseResult<UserTaskFinishModel>> reportShare(@FieldMap HashMap<String, Object> params);

    /**
     * 获取水印列表
     */
    @GET("open/article/watermarklist")
    LiveData<BaseResult<Page<WaterMarkModel>>> fetchWaterMarks(@QueryMap HashMap<String, Object> params);

    /**
     * 用户对评论点赞、取消点赞
     */
    @FormUrlEncoded
    @POST("open/article/commenttogglelikes")
    LiveData<BaseResult<LikeOrDislikeComment>> toggleCommentLike(@FieldMap HashMap<String, Object> params);

    //创建评论
    @FormUrlEncoded
    @POST("open/article/createcomment")
    LiveData<BaseResult<SubmitCommentResponse>> createComment(@FieldMap HashMap<String, Object> params);

    /**
     * 进行任务完成上报 <br/>
     */
    @FormUrlEncoded
    @POST("open/usergrow/taskreport")
    LiveData<BaseResult<UserTaskFinishModel>> reportTaskFinish(@FieldMap HashMap<String, Object> params);

    /**
     * 获取验证码的初始化参数 <br/>
     */
    @GET("open/common/captchainit")
    LiveData<BaseResult<CaptchaInitEntity>> initCaptcha(@QueryMap HashMap<String, Object> params);

    /**
     * 网关提交请求
     */
    @FormUrlEncoded
    @POST("/common/gateway")
    LiveData<BaseResult<String>> postGateway(@FieldMap HashMap<String, Object> params);

}
