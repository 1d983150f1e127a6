/*
 * Declares the Retrofit endpoints the main screens call: home categories, nearby CBD and city
 * lists, orders, the message index, message lists and unread count, invite code, push-device
 * reporting, benefit claiming, notices, topic and discussion lists, and the protocol version. Each
 * method returns a LiveData wrapping a BaseResult of the response model. GET methods send their
 * map as query parameters, and the form-encoded POST methods send it as form fields.
 */
package com.welnelin.mishifeng.main.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.SharePage;
import com.welnelin.mishifeng.common.model.UserConfig;
import com.welnelin.mishifeng.main.common.article.model.NoticeBean;
import com.welnelin.mishifeng.main.common.article.model.ProtocolBean;
import com.welnelin.mishifeng.main.discover.model.CBDList;
import com.welnelin.mishifeng.main.home.model.BenefitMode;
import com.welnelin.mishifeng.main.home.model.HomeData;
import com.welnelin.mishifeng.main.home.model.MessageIndex;
import com.welnelin.mishifeng.main.interaction.mode.DiscussMode;
import com.welnelin.mishifeng.main.interaction.mode.TopicMode;
import com.welnelin.mishifeng.main.message.model.Count;
import com.welnelin.mishifeng.main.message.model.MessageItemModel;
import com.welnelin.mishifeng.main.message.model.Result;
import com.welnelin.mishifeng.main.mine.InviteCode;
import com.welnelin.mishifeng.main.order.model.Order;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface MainApiService {

    // 首页分类
    @GET("open/home/category")
    LiveData<BaseResult<HomeData>> getHomeCategory();

    // 发现页，附近CBD列表
    @GET("open/branch/nearcbd")
    LiveData<BaseResult<CBDList>> getNearCbdList();

    @GET("open/order/list")
    LiveData<BaseResult<Page<Order>>> getOrderList(@QueryMap HashMap<String, Object> params);

    // 首页，信息列表Id
    @GET("/open/message/typev2")
    LiveData<BaseResult<MessageIndex>> getMessageIndex(@QueryMap HashMap<String, Object> params);

    //信息列表
    @GET("/open/message/lists")
    LiveData<BaseResult<Page<MessageItemModel>>> getMessageList(@QueryMap HashMap<String, Object> params);

    //未读信息
    @GET("open/message/unread")
    LiveData<BaseResult<Count>> getUnreadCount();

    /**
     * The response body is parsed as a plain String inside BaseResult, not as a model.
     */
    @GET("open/article/unbindorder")
    LiveData<BaseResult<String>> getUnbindOrder(@QueryMap HashMap<String, Object> params);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and ignore any path
     * segment of the base URL. The two message endpoints and logPushDevice do the same, while the
     * other paths here are appended to the base URL.
     */
    @GET("/open/common/depend")
    LiveData<BaseResult<UserConfig>> getDependConfig(@QueryMap HashMap<String, Object> params);

    // 邀请码
    @GET("open/invite/getcode")
    LiveData<BaseResult<InviteCode>> getInviteCode();

    /**
     * 上报推送设备
     */
    @FormUrlEncoded
    @POST("/open/user/logpushdevice")
    LiveData<BaseResult<Result>> logPushDevice(@FieldMap HashMap<String, Object> params);

    /**
     * 领取福利
     */
    @FormUrlEncoded
    @POST("open/user/receivebenefit")
    LiveData<BaseResult<BenefitMode>> receiveBenefit(@FieldMap HashMap<String, Object> params);

    // 发现页，附近城市列表
    @GET("open/search/cbdnearlist")
    LiveData<BaseResult<Page<City>>> searchNearbyCbd(@QueryMap HashMap<String, String> params);

    /**
     * Notices come back in the generic Page wrapper, whereas the topic and discussion lists below
     * use SharePage.
     */
    @GET("open/common/noticelists")
    LiveData<BaseResult<Page<NoticeBean>>> getNoticeList(@QueryMap HashMap<String, Object> params);

    /**
     * 话题页列表
     */
    @GET("open/interact/topiclists")
    LiveData<BaseResult<SharePage<TopicMode>>> getTopicList(@QueryMap HashMap<String, Object> params);

    /**
     * 互动讨论列表
     */
    @GET("open/interact/discusslists")
    LiveData<BaseResult<SharePage<DiscussMode>>> getDiscussList(@QueryMap HashMap<String, Object> params);


    /**
     * Only the caller's map supplies parameters here; the method adds none of its own.
     */
    @GET("open/common/protocolversion")
    LiveData<BaseResult<ProtocolBean>> getProtocolVersion(@QueryMap HashMap<String, Object> params);

}
