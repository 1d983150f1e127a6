/*
 * Turns product, article, branch and friend-boost endpoints into LiveData the UI can observe. Each
 * public method calls one ProductApiService method and returns a new MediatorLiveData. That
 * LiveData first holds a loading Resource, then takes the first BaseResult the API emits, wrapped
 * as a success or error Resource that also carries the request parameters. getDetailPage and
 * getFreePage also copy the response timestamp into TimeManager. getInstance hands out one lazily
 * created instance, and every method shares its single apiService.
 */
package com.welnelin.mishifeng.product.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.TimeManager;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.product.api.ProductApiService;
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

public class ProductRepository {
    private static ProductRepository instance;
    /**
     * Built once per instance by HttpUtils.createService; every method below sends its request
     * through this one object.
     */
    private ProductApiService apiService = HttpUtils.createService(ProductApiService.class);

    /**
     * Double-checked locking: the outer test lets later calls skip the lock, and the inner test,
     * run under the class lock, stops two threads that both saw null from each building an
     * instance.
     */
    public static ProductRepository getInstance() {
        if (instance == null) {
            synchronized (ProductRepository.class) {
                if (null == instance) {
                    instance = new ProductRepository();
                }
            }
        }

        return instance;
    }

    /**
     * apiService.fetchDefaultString() takes no arguments, so the map never reaches the server. It
     * is only copied into the final Resource, which lets an observer tell which call an answer
     * belongs to.
     */
    public LiveData<Resource<String>> fetchDefaultString(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        // The loading Resource has null data. postValue hands it to the main thread later; if the
        // response is posted before that thread runs, only the later value is delivered, so
        // observers may never see the loading state.
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<String>> apiResponse = apiService.fetchDefaultString();
        // A MediatorLiveData observes its sources only while it has an active observer itself, so
        // the callback below runs only once the caller observes the returned LiveData.
        result.addSource(
                apiResponse,
                input -> {
                    // Removing the source inside its own callback limits each call to one
                    // response. A second value from apiResponse is ignored, and a new request
                    // needs a new call.
                    result.removeSource(apiResponse);

                    // Both branches pass statusCode, message, payload and the parameters. dataJson
                    // goes only into a success Resource, so an error Resource can carry a payload
                    // but no raw JSON.
                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        // Returned before the response arrives; the caller reads the outcome from this object's
        // later values.
        return result;
    }

    /**
     * Same flow as fetchDefaultString, except the map also goes to apiService.fetchString, so the
     * server and the finished Resource see the same parameters.
     */
    public LiveData<Resource<String>> fetchString(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<String>> apiResponse = apiService.fetchString(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Sends the caller's map to apiService.fetchStatusText and turns its one answer into a
     * Resource<String>. Every call builds a fresh mediator, so nothing is cached between calls.
     */
    public LiveData<Resource<String>> fetchStatusText(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<String>> apiResponse = apiService.fetchStatusText(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Same string flow for apiService.fetchPayText: loading first, then success or error, chosen
     * by isSuccess on the first response.
     */
    public LiveData<Resource<String>> fetchPayText(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<String>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<String>> apiResponse = apiService.fetchPayText(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }
    /**
     * Requests a ShareQrCode through apiService.getShareQrCode. The returned LiveData goes from
     * the null-data loading state to one Resource<ShareQrCode>, success or error.
     */
    public LiveData<Resource<ShareQrCode>> getShareQrCode(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<ShareQrCode>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<ShareQrCode>> apiResponse = apiService.getShareQrCode(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input != null && input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }


    /**
     * Fetches a PriceNoticeMode with the given map. A failed answer still becomes a Resource
     * through createError, so the LiveData does not stay in the loading state once a response
     * arrives.
     */
    public LiveData<Resource<PriceNoticeMode>> getPriceNotice(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<PriceNoticeMode>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<PriceNoticeMode>> apiResponse = apiService.getPriceNotice(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Loads a ProductFreeModel from apiService.getProductFree; the parameters go to the server
     * unchanged and are attached to the resulting Resource.
     */
    public LiveData<Resource<ProductFreeModel>> getProductFree(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<ProductFreeModel>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<ProductFreeModel>> apiResponse = apiService.getProductFree(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * 获取收藏分店列表
     * @param parameters 请求参数
     * @return 响应数据
     */
    public LiveData<Resource<Page<Favoritebranch>>> getFavoriteBranchPage(HashMap<String, Object> parameters) {
        // Paged call: the payload is a Page of Favoritebranch items, passed on as received, with
        // no merging of earlier pages here.
        MediatorLiveData<Resource<Page<Favoritebranch>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Page<Favoritebranch>>> apiResponse = apiService.getFavoriteBranchPage(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }


    /**
     * Fetches a ToggleFreeModel; like the other wrappers, it forwards only the first value
     * apiService.getToggleFree emits, then stops listening.
     */
    public LiveData<Resource<ToggleFreeModel>> getToggleFree(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<ToggleFreeModel>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<ToggleFreeModel>> apiResponse = apiService.getToggleFree(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Loads a ProductDetail through apiService.getProductDetail. getProductDetailSummary returns
     * the same payload type from another endpoint, so observers of either handle a ProductDetail.
     */
    public LiveData<Resource<ProductDetail>> getProductDetail(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<ProductDetail>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<ProductDetail>> apiResponse = apiService.getProductDetail(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Builds a Resource<ProductCategory> from the first answer of apiService.getProductCategory;
     * success and error are told apart only by isSuccess.
     */
    public LiveData<Resource<ProductCategory>> getProductCategory(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<ProductCategory>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<ProductCategory>> apiResponse = apiService.getProductCategory(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Paged product list: the Page<Product> payload is passed through unchanged, and each call
     * starts its own request with the map the caller supplies.
     */
    public LiveData<Resource<Page<Product>>> getProductPage(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<Page<Product>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Page<Product>>> apiResponse = apiService.getProductPage(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Paged article list from apiService.getArticlePage: the LiveData holds the loading state
     * first, then one Resource<Page<Article>>.
     */
    public LiveData<Resource<Page<Article>>> getArticlePage(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<Page<Article>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Page<Article>>> apiResponse = apiService.getArticlePage(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Fetches a RedeemNumberModel. The caller's map is both sent and stored in the Resource, so a
     * handler shared by several calls can read which parameters produced each answer.
     */
    public LiveData<Resource<RedeemNumberModel>> getRedeemNumber(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<RedeemNumberModel>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<RedeemNumberModel>> apiResponse = apiService.getRedeemNumber(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Calls apiService.getProductDetailSummary but yields the same ProductDetail type as
     * getProductDetail. Unlike getDetailPage, it does not touch TimeManager.
     */
    public LiveData<Resource<ProductDetail>> getProductDetailSummary(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<ProductDetail>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<ProductDetail>> apiResponse = apiService.getProductDetailSummary(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Paged ProductDetail list. Besides the usual wrapping, this method and getFreePage copy the
     * response timestamp into TimeManager before publishing the Resource.
     */
    public LiveData<Resource<Page<ProductDetail>>> getDetailPage(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<Page<ProductDetail>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Page<ProductDetail>>> apiResponse = apiService.getDetailPage(parameters);
        result.addSource(
                apiResponse,
                intput -> {
                    // 更新服务器时间戳
                    if (apiResponse.getValue() != null) {
                        // When the callback runs, apiResponse.getValue() is the value just
                        // delivered as intput. The L suffix makes the multiplication long, so
                        // 1,600,000,000 × 1000 = 1,600,000,000,000 fits; in int arithmetic it
                        // would overflow. The update comes before the isSuccess test, so error
                        // responses set the time too.
                        TimeManager.getInstance().setServerTime(apiResponse.getValue().timestamp * 1000L);
                    }

                    // Removed after the time update, so the timestamp is applied once per call,
                    // together with the single forwarded response.
                    result.removeSource(apiResponse);

                    // The branch reads intput, the same object whose timestamp was just used, so
                    // time and Resource come from one response.
                    if (intput.isSuccess()) {
                        result.postValue(Resource.createSuccess(intput.statusCode, intput.message,
                                intput.payload, parameters, intput.dataJson));
                    } else {
                        result.postValue(Resource.createError(intput.statusCode,
                                intput.message, intput.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Same timestamp handling as getDetailPage, for a FreePage<ProductFreeModel> payload from
     * apiService.getFreePage.
     */
    public LiveData<Resource<FreePage<ProductFreeModel>>> getFreePage(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<FreePage<ProductFreeModel>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<FreePage<ProductFreeModel>>> apiResponse = apiService.getFreePage(parameters);
        result.addSource(
                apiResponse,
                intput -> {
                    // 更新服务器时间戳
                    if (apiResponse.getValue() != null) {
                        // As in getDetailPage, the server time is set from the first response,
                        // whether or not it succeeded, with the scaling done in long arithmetic.
                        TimeManager.getInstance().setServerTime(apiResponse.getValue().timestamp * 1000L);
                    }

                    result.removeSource(apiResponse);

                    if (intput.isSuccess()) {
                        result.postValue(Resource.createSuccess(intput.statusCode, intput.message,
                                intput.payload, parameters, intput.dataJson));
                    } else {
                        result.postValue(Resource.createError(intput.statusCode,
                                intput.message, intput.payload, parameters));
                    }
                }
        );

        return result;
    }


    /**
     * 商品详情
     */
    public LiveData<Resource<Product>> getProduct(HashMap<String, Object> parameters) {
        // Loads one Product via apiService.getProduct; the mediator ends with a single
        // Resource<Product>, success or error.
        MediatorLiveData<Resource<Product>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Product>> apiResponse = apiService.getProduct(parameters);
        result.addSource(
                apiResponse,
                intput -> {
                    result.removeSource(apiResponse);

                    if (intput.isSuccess()) {
                        result.postValue(Resource.createSuccess(intput.statusCode, intput.message,
                                intput.payload, parameters, intput.dataJson));
                    } else {
                        result.postValue(Resource.createError(intput.statusCode,
                                intput.message, intput.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * 提醒分页
     */
    public LiveData<Resource<Page<RemindMode>>> getRemindPage(HashMap<String, Object> parameters) {
        // Paged RemindMode list. Each page is a separate call, and this repository keeps none of
        // the earlier pages.
        MediatorLiveData<Resource<Page<RemindMode>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Page<RemindMode>>> apiResponse = apiService.getRemindPage(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * 分店列表
     */
    public LiveData<Resource<Page<BranchListData>>> getBranchListPage(HashMap<String, Object> parameters) {
        // Paged BranchListData from apiService.getBranchListPage, wrapped like the other paged
        // calls: loading first, then one Resource.
        MediatorLiveData<Resource<Page<BranchListData>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Page<BranchListData>>> apiResponse = apiService.getBranchListPage(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * 商品列表分页
     */
    public LiveData<Resource<Page<ArticleProductItem>>> getArticleProductPage(HashMap<String, Object> parameters) {
        // Page of ArticleProductItem from apiService.getArticleProductPage; the parameters are
        // copied into the Resource along with statusCode and message.
        MediatorLiveData<Resource<Page<ArticleProductItem>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Page<ArticleProductItem>>> apiResponse = apiService.getArticleProductPage(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Fetches a PreFriendsBoostPage; the isSuccess test on its first response picks createSuccess
     * or createError.
     */
    public LiveData<Resource<PreFriendsBoostPage>> getPreFriendsBoostPage(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<PreFriendsBoostPage>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<PreFriendsBoostPage>> apiResponse = apiService.getPreFriendsBoostPage(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input != null && input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * 获取好友助力列表数据
     */
    public LiveData<Resource<Page<FriendsBoostModel>>> getFriendsBoostPage(HashMap<String, Object> parameters) {
        // Paged FriendsBoostModel list; a success Resource also carries the response's dataJson
        // next to the parsed page.
        MediatorLiveData<Resource<Page<FriendsBoostModel>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<Page<FriendsBoostModel>>> apiResponse = apiService.getFriendsBoostPage(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input != null && input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * 获取好友助力详情数据
     */
    public LiveData<Resource<FriendsBoostModel>> getFriendsBoost(HashMap<String, Object> parameters) {
        // Single FriendsBoostModel from apiService.getFriendsBoost, with the same
        // loading-then-one-result life cycle as getFriendsBoostPage.
        MediatorLiveData<Resource<FriendsBoostModel>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<FriendsBoostModel>> apiResponse = apiService.getFriendsBoost(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input != null && input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Fetches a FriendsRewardModel; an error answer keeps its statusCode and message, so observers
     * can show why the call failed.
     */
    public LiveData<Resource<FriendsRewardModel>> getFriendsReward(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<FriendsRewardModel>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<FriendsRewardModel>> apiResponse = apiService.getFriendsReward(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input != null && input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * 获取好友助力创建数据
     */
    public LiveData<Resource<CreateFriendsBoostReturnDataModel>> createFriendsBoost(HashMap<String, Object> parameters) {
        // Sends the create request through apiService.createFriendsBoost. Nothing here prevents
        // repeats: each call issues its own request and returns its own LiveData.
        MediatorLiveData<Resource<CreateFriendsBoostReturnDataModel>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<CreateFriendsBoostReturnDataModel>> apiResponse = apiService.createFriendsBoost(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input != null && input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }

    /**
     * Fetches FriendsBoostListInitData with the same single-response wrapping as the boost methods
     * above.
     */
    public LiveData<Resource<FriendsBoostListInitData>> getFriendsBoostListInit(HashMap<String, Object> parameters) {
        MediatorLiveData<Resource<FriendsBoostListInitData>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));

        LiveData<BaseResult<FriendsBoostListInitData>> apiResponse = apiService.getFriendsBoostListInit(parameters);
        result.addSource(
                apiResponse,
                input -> {
                    result.removeSource(apiResponse);

                    if (input != null && input.isSuccess()) {
                        result.postValue(Resource.createSuccess(input.statusCode, input.message,
                                input.payload, parameters, input.dataJson));
                    } else {
                        result.postValue(Resource.createError(input.statusCode,
                                input.message, input.payload, parameters));
                    }
                }
        );

        return result;
    }
}
