/*
 * Declares the account endpoints as a Retrofit interface, each returning LiveData of a BaseResult
 * that wraps the response payload. Form POSTs carry their parameters through @FieldMap and GETs
 * through @QueryMap, so callers pass each request as a map. Retrofit rejects null keys or values
 * in these maps.
 */
package com.welnelin.mishifeng.user.account.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.user.account.model.Login;
import com.welnelin.mishifeng.user.account.model.PendantPage;
import com.welnelin.mishifeng.user.account.model.Result;
import com.welnelin.mishifeng.user.account.model.SettingResult;
import com.welnelin.mishifeng.user.account.model.Settings;
import com.welnelin.mishifeng.user.account.model.Weixin;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 用户账户相关接口
 */
public interface UserApiService {
    /**
     * 登录
     *
     * @param map 请求参数
     */
    @FormUrlEncoded
    @POST("open/user/login")
    LiveData<BaseResult<Login>> login(@FieldMap HashMap<String, String> map);

    /*退出登录**/
    @POST("open/user/logout")
    LiveData<BaseResult<Result>> logout();

    /*获取用户设置**/
    @GET("open/user/setting")
    LiveData<BaseResult<Settings>> getSettings();

    /**
     * 阿里云获取签名
     */
    @GET("open/common/aliloginsign")
    LiveData<BaseResult<String>> getAliLoginSign(@QueryMap HashMap<String, String> map);

    //更新用户信息
    @FormUrlEncoded
    @POST("open/user/updateinfo")
    LiveData<BaseResult<SettingResult>> updateInfo(@FieldMap HashMap<String, String> map);
    /**
     * Binds a Weixin account. The Weixin response payload type declares no fields.
     */
    @FormUrlEncoded
    @POST("open/user/wxbind")
    LiveData<BaseResult<Weixin>> bindWeixin(@FieldMap HashMap<String, String> map);
    /**
     * This path and the ones below begin with a slash, so Retrofit resolves them from the host
     * root instead of appending them to any path in the base URL. The endpoints above, without the
     * slash, are appended to that path.
     */
    @FormUrlEncoded
    @POST("/open/user/changepwd")
    LiveData<BaseResult<Result>> changePassword(@FieldMap HashMap<String, String> map);
    /**
     * The map values are of type Object, so Retrofit sends the string form of each one.
     */
    @FormUrlEncoded
    @POST("/open/user/resetmobile")
    LiveData<BaseResult<Result>> resetMobile(@FieldMap HashMap<String, Object> map);
    @FormUrlEncoded
    @POST("/open/user/oauthbind")
    LiveData<BaseResult<Result>> bindOauth (@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("/open/user/oauthunbind")
    LiveData<BaseResult<Result>> unbindOauth (@FieldMap HashMap<String, String> map);

    /*头像挂件*/
    @GET("/open/user/avatarpendantlist")
    LiveData<BaseResult<PendantPage>> getAvatarPendantList (@QueryMap HashMap<String, Object> map);

    /*更新头像挂件*/
    @FormUrlEncoded
    @POST("/open/user/updateavatarpendant")
    LiveData<BaseResult<String>> updateAvatarPendant (@FieldMap HashMap<String, Object> map);
}
