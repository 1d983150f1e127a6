/*
 * Holds the identifiers for a product detail screen, which callers fill in through setters before
 * calling loadDetail. loadDetail builds one parameter map from those fields and posts it to both
 * the detail and the article channels. switchMap turns each posted map into a repository request.
 * groupType is read when a map arrives, and it chooses both the detail endpoint and the type
 * value. The share QR channel is separate and takes its values straight from loadShareQr's
 * arguments. productDetail is only cached for callers and never triggers a request.
 */
package com.welnelin.mishifeng.product.detail.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.HashMap;

public class ProductDetailViewModel extends AndroidViewModel {

    /**
     * activityId is always sent by loadDetail, even when null; aeId and orderId are sent only when
     * non-null.
     */
    private String activityId;
    private String aeId;
    private String orderId;

    /**
     * branchId controls whether branch_id and type are sent at all; see loadDetail.
     */
    private String branchId;

    private String sourceId;

    /**
     * 来源 2.拼团
     */
    private boolean groupType;

    /**
     * Only stored and returned; nothing in this class fills it from detailResult.
     */
    private ProductDetail productDetail;

    private MutableLiveData<HashMap<String, Object>> detailParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> articleParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> shareParams = new MutableLiveData<>();

    private ProductRepository repository;
    private final LiveData<Resource<ProductDetail>> detailResult;
    private final LiveData<Resource<Page<Article>>> articleResult;
    private final LiveData<Resource<ShareQrCode>> shareQrResult;

    public ProductDetailViewModel(@NonNull Application application) {
        super(application);
        repository = ProductRepository.getInstance();
        // isGroupType is evaluated each time a map arrives, so the endpoint follows the flag's
        // value at that moment: getProductDetailSummary when true, getProductDetail otherwise.
        detailResult = Transformations.switchMap(detailParams, params -> {
            HashMap<String, Object> queryParams = params;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }

            if(isGroupType()) {
                return repository.getProductDetailSummary(queryParams);
            }else {
                return repository.getProductDetail(queryParams);
            }
        });
        articleResult = Transformations.switchMap(articleParams, params -> {
            HashMap<String, Object> queryParams = params;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            return repository.getArticlePage(queryParams);
        });
        shareQrResult = Transformations.switchMap(shareParams, params -> {
            HashMap<String, Object> queryParams = params;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            return repository.getShareQrCode(queryParams);
        });
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityId() {
        return this.activityId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public LiveData<Resource<ProductDetail>> getDetailResult() {
        return detailResult;
    }

    public String getSourceId() {
        return sourceId;
    }

    public ProductDetail getProductDetail() {
        return productDetail;
    }

    public LiveData<Resource<ShareQrCode>> getShareQrResult() {
        return shareQrResult;
    }

    public boolean isGroupType() {
        return groupType;
    }

    public void loadDetail() {
        HashMap<String, Object> params = new HashMap<>();
        // branch_id and type are added only for a non-empty branchId. Example: branchId "7" with
        // groupType true gives type 2, with false gives type 1, and a null or empty branchId adds
        // neither key.
        if (!TextUtils.isEmpty(branchId)) {
            params.put("branch_id", branchId);
            if(isGroupType()) {
                params.put("type", 2);
            }else {
                params.put("type", 1);
            }
        }
        if (aeId != null) {
            params.put("ae_id", aeId);
        }
        params.put("activity_id", activityId);
        if (orderId != null) {
            params.put("order_id", orderId);
        }

        // The same map instance is posted to both channels, so the detail and article requests
        // receive identical parameters.
        detailParams.setValue(params);
        articleParams.setValue(params);
    }

    public void setProductDetail(ProductDetail productDetail) {
        this.productDetail = productDetail;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setAeId(String aeId) {
        this.aeId = aeId;
    }

    public LiveData<Resource<Page<Article>>> getArticleResult() {
        return articleResult;
    }

    /**
     * The three values are passed through unchanged; nothing here checks for null.
     */
    public void loadShareQr(String relatedType, String relatedId, String userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("related_type", relatedType);
        params.put("related_id", relatedId);
        params.put("user_id", userId);
        shareParams.setValue(params);
    }

    public void setGroupType(boolean groupType) {
        this.groupType = groupType;
    }
}
