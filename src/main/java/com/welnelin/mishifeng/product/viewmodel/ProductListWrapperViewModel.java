/*
 * Backs the screen around the product lists. It loads category data for the current city and a
 * default string, each through a request LiveData that a switchMap maps to a ProductRepository
 * call. Each load method posts a new map, so every call makes a new repository request and the
 * result LiveData switches to it. It also holds a banner and a tab list, which callers set and
 * read back directly, outside LiveData.
 */
package com.welnelin.mishifeng.product.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.product.model.ProductBannerWarp;
import com.welnelin.mishifeng.product.model.ProductCategory;
import com.welnelin.mishifeng.product.model.TabItem;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListWrapperViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> categoryRequest = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> stringRequest = new MutableLiveData<>();
    private ProductRepository productRepository;

    /**
     * Stays null until setBanner is called; nothing else in this class fills it.
     */
    private ProductBannerWarp banner;
    /**
     * Stays null until setTabs is called, and getTabs returns the caller's list itself.
     */
    private ArrayList<TabItem> tabs;

    public ProductListWrapperViewModel(@NonNull Application application) {
        super(application);
        productRepository = ProductRepository.getInstance();
    }

    private final LiveData<Resource<ProductCategory>> categoryResult = Transformations.switchMap(categoryRequest,
            (params) -> {
                if (params == null) {
                    params = new HashMap<>();
                }
                // productRepository is read when a request arrives, after the constructor has set
                // it.
                return productRepository.getProductCategory(params);
            });

    private final LiveData<Resource<String>> stringResult = Transformations.switchMap(stringRequest,
            (params) -> {
                if (params == null) {
                    params = new HashMap<>();
                }
                return productRepository.fetchDefaultString(params);
            });

    public ArrayList<TabItem> getTabs() {
        return tabs;
    }

    /**
     * Each call posts a new empty map, so fetchDefaultString is called again even though the
     * parameters never change.
     */
    public void requestStringData() {
        HashMap<String, Object> params = new HashMap<>();
        stringRequest.setValue(params);
    }

    public LiveData<Resource<ProductCategory>> getCategoryResult() {
        return categoryResult;
    }

    public LiveData<Resource<String>> getStringResult() {
        return stringResult;
    }

    /**
     * Coordinates are put as the values City returns, not converted to strings as
     * ProductListViewModel does, and the city's id and zoneId are added. Without a current city,
     * only re_activity=1 is sent.
     */
    public void loadCategories() {
        HashMap<String, Object> params = new HashMap<>();
        City city = LocateUtils.getCurrentCity();
        if (city != null) {
            params.put("lat", city.getLatitude());
            params.put("lng", city.getLongitude());
            params.put("id", city.getId());
            params.put("zoneId", city.getZoneId());
        }
        params.put("re_activity", 1);
        categoryRequest.setValue(params);
    }

    public void setBanner(ProductBannerWarp banner) {
        this.banner = banner;
    }

    public ProductBannerWarp getBanner() {
        return banner;
    }

    public void setTabs(ArrayList<TabItem> tabs) {
        this.tabs = tabs;
    }
}
