package com.welnelin.mishifeng.product.api;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.product.boost.model.CreateFriendsBoostReturnDataModel;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostListInitData;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.welnelin.mishifeng.product.boost.model.FriendsRewardModel;
import com.welnelin.mishifeng.product.boost.model.PreFriendsBoostPage;
import com.welnelin.mishifeng.product.detail.model.BranchListData;
import com.welnelin.mishifeng.product.detail.model.PriceNoticeMode;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.detail.model.RemindMode;
import com.welnelin.mishifeng.product.free.model.FreePage;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.welnelin.mishifeng.product.free.model.RedeemNumberModel;
import com.welnelin.mishifeng.product.free.model.ToggleFreeModel;
import com.welnelin.mishifeng.product.model.ArticleProductItem;
import com.welnelin.mishifeng.product.model.Favoritebranch;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.model.ProductCategory;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The product module's endpoints: products (活动) and their detail, shops, price reminders, free
 * meals, friends boost. Reads are GET with query params, changes POST with a form body; the
 * CommonInterceptor adds the common params (token, city...) to both.
 */
public interface ProductApiService {

    // 商品页的运营模块（图片菜单、轮播等），{"list":[...]}
    @GET("open/activity/modules")
    LiveData<BaseResult<String>> fetchDefaultString();

    // 收藏、取消收藏店铺（branch_id 可为逗号分隔的多个）
    @FormUrlEncoded
    @POST("open/branch/togglefavorite")
    LiveData<BaseResult<String>> fetchString(@FieldMap HashMap<String, Object> params);

    // 取消低价提醒
    @FormUrlEncoded
    @POST("open/activity/cancelremind")
    LiveData<BaseResult<String>> fetchStatusText(@FieldMap HashMap<String, Object> params);

    // 修改低价提醒的期望价格
    @FormUrlEncoded
    @POST("open/activity/updateremind")
    LiveData<BaseResult<String>> fetchPayText(@FieldMap HashMap<String, Object> params);

    // 商品分享二维码
    @FormUrlEncoded
    @POST("open/user/shareqrcode")
    LiveData<BaseResult<ShareQrCode>> getShareQrCode(@FieldMap HashMap<String, Object> params);

    // 设置低价提醒
    @FormUrlEncoded
    @POST("open/activity/setremind")
    LiveData<BaseResult<PriceNoticeMode>> getPriceNotice(@FieldMap HashMap<String, Object> params);

    // 免费吃详情
    @GET("open/free/detail")
    LiveData<BaseResult<ProductFreeModel>> getProductFree(@QueryMap HashMap<String, Object> params);

    // 想去的店（收藏的门店）
    @GET("open/branch/favoritelist")
    LiveData<BaseResult<Page<Favoritebranch>>> getFavoriteBranchPage(@QueryMap HashMap<String, Object> params);

    // 免费吃报名、取消报名
    @FormUrlEncoded
    @POST("open/free/toggle")
    LiveData<BaseResult<ToggleFreeModel>> getToggleFree(@FieldMap HashMap<String, Object> params);

    // 商品详情
    @GET("open/activity/detail")
    LiveData<BaseResult<ProductDetail>> getProductDetail(@QueryMap HashMap<String, Object> params);

    // 商品页分类、栏目、标签
    @GET("open/activity/category")
    LiveData<BaseResult<ProductCategory>> getProductCategory(@QueryMap HashMap<String, Object> params);

    // 商品列表
    @GET("open/activity/list")
    LiveData<BaseResult<Page<Product>>> getProductPage(@QueryMap HashMap<String, Object> params);

    // 商品相关的笔记
    @GET("open/activity/articlelist")
    LiveData<BaseResult<Page<Article>>> getArticlePage(@QueryMap HashMap<String, Object> params);

    // 免费吃兑换码
    @GET("open/free/redeemnumber")
    LiveData<BaseResult<RedeemNumberModel>> getRedeemNumber(@QueryMap HashMap<String, Object> params);

    // 拼团商品详情
    @GET("open/activity/groupdetail")
    LiveData<BaseResult<ProductDetail>> getProductDetailSummary(@QueryMap HashMap<String, Object> params);

    // 免费吃页的商品列表
    @GET("open/free/activitylist")
    LiveData<BaseResult<Page<ProductDetail>>> getDetailPage(@QueryMap HashMap<String, Object> params);

    // 免费吃列表
    @GET("open/free/list")
    LiveData<BaseResult<FreePage<ProductFreeModel>>> getFreePage(@QueryMap HashMap<String, Object> params);

    // 砍价
    @FormUrlEncoded
    @POST("open/activity/bargain")
    LiveData<BaseResult<Product>> getProduct(@FieldMap HashMap<String, Object> params);

    // 我的低价提醒
    @GET("open/activity/remindlist")
    LiveData<BaseResult<Page<RemindMode>>> getRemindPage(@QueryMap HashMap<String, Object> params);

    // 商家的分店列表
    @GET("open/branch/list")
    LiveData<BaseResult<Page<BranchListData>>> getBranchListPage(@QueryMap HashMap<String, Object> params);

    // 笔记带商品的列表（探店笔记）
    @GET("open/activity/notelist")
    LiveData<BaseResult<Page<ArticleProductItem>>> getArticleProductPage(@QueryMap HashMap<String, Object> params);

    // 好友助力预告
    @GET("open/boost/prelist")
    LiveData<BaseResult<PreFriendsBoostPage>> getPreFriendsBoostPage(@QueryMap HashMap<String, Object> params);

    // 好友助力列表
    @GET("open/boost/list")
    LiveData<BaseResult<Page<FriendsBoostModel>>> getFriendsBoostPage(@QueryMap HashMap<String, Object> params);

    // 好友助力详情
    @GET("open/boost/detail")
    LiveData<BaseResult<FriendsBoostModel>> getFriendsBoost(@QueryMap HashMap<String, Object> params);

    // 最近得到助力奖励的人
    @GET("open/boost/rewardtips")
    LiveData<BaseResult<FriendsRewardModel>> getFriendsReward(@QueryMap HashMap<String, Object> params);

    // 发起好友助力
    @FormUrlEncoded
    @POST("open/boost/create")
    LiveData<BaseResult<CreateFriendsBoostReturnDataModel>> createFriendsBoost(@FieldMap HashMap<String, Object> params);

    // 好友助力列表页的背景与规则
    @GET("open/boost/initdata")
    LiveData<BaseResult<FriendsBoostListInitData>> getFriendsBoostListInit(@QueryMap HashMap<String, Object> params);
}
