/*
 * Loads and holds the data for free-product screens. Each load method builds a parameter map and
 * sets it on one of five query LiveData fields, and a matching switchMap turns each new map into a
 * fresh ProductRepository call whose Resource stream its getter exposes. A request only runs while
 * someone observes the result getter, because switchMap reacts to its trigger only while the
 * result is active. loadFreePage and loadProductList both call the inherited resetPaging or
 * nextPage on this instance before building their parameters. toggleFree needs setProductFree
 * first, and loadRedeemNumber needs setOrderId first.
 */
package com.welnelin.mishifeng.product.free.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.InteractionShareMode;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.viewmodel.PageViewModel;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.free.model.FreePage;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.welnelin.mishifeng.product.free.model.RedeemNumberModel;
import com.welnelin.mishifeng.product.free.model.ToggleFreeModel;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.HashMap;

public class ProductFreeViewModel extends PageViewModel {
    /**
     * Each query field acts as a trigger. Setting a new map on it makes the matching switchMap
     * below drop the previous repository LiveData and follow the new request instead.
     */
    private MutableLiveData<HashMap<String, Object>> freePageQuery = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> productListQuery = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> freeProductQuery = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> toggleFreeQuery = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> redeemNumberQuery = new MutableLiveData<>();
    private ProductRepository productRepository = ProductRepository.getInstance();
    /**
     * This field is package-private. setProductFree writes it and toggleFree reads it, and
     * toggleFree does nothing while it is null.
     */
    ProductFreeModel productFree;
    private final LiveData<Resource<FreePage<ProductFreeModel>>> freePageResult = Transformations.switchMap(freePageQuery, input -> {
        // A null trigger value is replaced with an empty map, so the repository always gets a
        // non-null parameter map. The other four switchMaps below do the same.
        if (input == null) {
            input = new HashMap<>();
        }
        return productRepository.getFreePage(input);
    });

    private final LiveData<Resource<Page<ProductDetail>>> productListResult = Transformations.switchMap(productListQuery, input -> {
        if (input == null) {
            input = new HashMap<>();
        }
        return productRepository.getDetailPage(input);
    });

    private final LiveData<Resource<ProductFreeModel>> freeProductResult = Transformations.switchMap(freeProductQuery, input -> {
        if (input == null) {
            input = new HashMap<>();
        }
        return productRepository.getProductFree(input);
    });

    private final LiveData<Resource<ToggleFreeModel>> toggleFreeResult = Transformations.switchMap(toggleFreeQuery, input -> {
        if (input == null) {
            input = new HashMap<>();
        }
        return productRepository.getToggleFree(input);
    });

    private final LiveData<Resource<RedeemNumberModel>> redeemNumberResult = Transformations.switchMap(redeemNumberQuery, input -> {
        if (input == null) {
            input = new HashMap<>();
        }
        return productRepository.getRedeemNumber(input);
    });
    private String orderId;
    private InteractionShareMode shareMode;

    public ProductFreeViewModel(Application application) {
        super(application);
    }

    public LiveData<Resource<RedeemNumberModel>> getRedeemNumberResult() {
        return redeemNumberResult;
    }

    public void setShareMode(InteractionShareMode shareMode) {
        this.shareMode = shareMode;
    }

    public InteractionShareMode getShareMode() {
        return shareMode;
    }

    public LiveData<Resource<ToggleFreeModel>> getToggleFreeResult() {
        return toggleFreeResult;
    }

    /**
     * orderId comes from setOrderId. If that was never called, the map still holds the order_id
     * key, but its value is null.
     */
    public void loadRedeemNumber() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_id", orderId);
        redeemNumberQuery.setValue(params);
    }

    public LiveData<Resource<Page<ProductDetail>>> getProductListResult() {
        return productListResult;
    }

    public void setProductFree(ProductFreeModel productFree) {
        this.productFree = productFree;
    }

    public ProductFreeModel getProductFree() {
        return productFree;
    }

    /**
     * With start true, paging is reset before the parameters are built. With start false, paging
     * advances by one step, so repeated calls with false move forward one page per call.
     */
    public void loadFreePage(boolean start) {
        if (start) {
            resetPaging();
        } else {
            nextPage();
        }

        HashMap<String, Object> params = buildQueryParams();
        freePageQuery.setValue(params);
    }

    /**
     * A type of true sends pay_entry "0" and false sends "1". A null type leaves pay_entry out, so
     * only af_id is sent.
     */
    public void toggleFree(Boolean type) {
        if (productFree == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The id is read from the stored model's activity, not from the model itself, so that
        // activity must be non-null here.
        params.put("af_id", productFree.getActivity().getId());
        if (type != null) {
            params.put("pay_entry", type ? "0" : "1");
        }
        toggleFreeQuery.setValue(params);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void loadFreeProduct(String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        freeProductQuery.setValue(params);
    }

    public LiveData<Resource<FreePage<ProductFreeModel>>> getFreePageResult() {
        return freePageResult;
    }

    public LiveData<Resource<ProductFreeModel>> getFreeProductResult() {
        return freeProductResult;
    }

    /**
     * Paging works the same way as in loadFreePage. list_type is put after buildQueryParams, so it
     * replaces any list_type entry that map may already contain.
     */
    public void loadProductList(boolean start, int listType) {
        if (start) {
            resetPaging();
        } else {
            nextPage();
        }
        HashMap<String, Object> params = buildQueryParams();
        params.put("list_type", listType);
        productListQuery.setValue(params);
    }
}
