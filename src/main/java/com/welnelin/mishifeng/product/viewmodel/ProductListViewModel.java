/*
 * Drives paged loading of three lists (products, articles and favorite branches) and a free-form
 * string request. Each has its own request LiveData, which a switchMap turns into a
 * ProductRepository call. Callers first set filter state such as the tab, group tab, list type,
 * keyword and page serial. They then call a refresh method to restart at page 1, or a loadNext
 * method to fetch the following page. All three lists share one pageNum and pageCount, so paging
 * two lists on the same instance mixes their counters. setPageCount, called after each response,
 * sets hasMore and stops loadNext at the last page.
 */
package com.welnelin.mishifeng.product.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.product.model.ArticleProductItem;
import com.welnelin.mishifeng.product.model.Favoritebranch;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.model.TabItem;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.HashMap;

/**
 * 商品列表相关的ViewModel，包括商品列表、文章列表、收藏分店等
 */
public class ProductListViewModel extends AndroidViewModel {
    /**
     * 全部列表查询参数
     */
    private MutableLiveData<HashMap<String, Object>> productsRequest = new MutableLiveData<>();
    /**
     * 文章相关查询参数
     */
    private MutableLiveData<HashMap<String, Object>> articlesRequest = new MutableLiveData<>();
    /**
     * 收藏分店列表
     */
    private MutableLiveData<HashMap<String, Object>> favoritesRequest = new MutableLiveData<>();
    /**
     * 请求类型为String的参数
     */
    private MutableLiveData<HashMap<String, Object>> stringRequest = new MutableLiveData<>();

    /**
     * 列表类型，非0时覆盖分组标签的列表类型
     */
    private int listType = 0;
    /**
     * 搜索关键字
     */
    private String searchKeyword;
    /**
     * 分页标识
     */
    private String pageSerial;
    /**
     * 总页数
     */
    private int pageCount;
    /**
     * 当前页码
     */
    private int pageNum;
    /**
     * 是否还有分页数据
     */
    private boolean hasMore;
    /**
     * When set, supplies category_id; when null, no category key is sent.
     */
    private TabItem selectedTab;
    /**
     * When set, supplies list_type, unless listType is non-zero and overrides it.
     */
    private GroupTabItem selectedGroupTab;

    private ProductRepository productRepository;

    public ProductListViewModel(@NonNull Application application) {
        super(application);
        productRepository = ProductRepository.getInstance();
    }

    /**
     * 全部列表Result
     */
    private final LiveData<Resource<Page<Product>>> productsResult = Transformations.switchMap(productsRequest,
            (params) -> {
                if (params == null) {
                    params = new HashMap<>();
                }
                // productRepository is read only when a request arrives, which is after the
                // constructor has assigned it, even though this field initializer runs before the
                // constructor body.
                return productRepository.getProductPage(params);
            });

    /**
     * 文章Result
     */
    private final LiveData<Resource<Page<ArticleProductItem>>> articlesResult = Transformations.switchMap(articlesRequest,
            (params) -> {
                if (params == null) {
                    params = new HashMap<>();
                }
                return productRepository.getArticleProductPage(params);
            });

    /**
     * 收藏分店Result
     */
    private final LiveData<Resource<Page<Favoritebranch>>> favoritesResult = Transformations.switchMap(favoritesRequest,
            (params) -> {
                if (params == null) {
                    params = new HashMap<>();
                }
                return productRepository.getFavoriteBranchPage(params);
            });

    /**
     * 字符请求Result
     */
    private final LiveData<Resource<String>> stringResult = Transformations.switchMap(stringRequest,
            (params) -> {
                if (params == null) {
                    params = new HashMap<>();
                }
                return productRepository.fetchString(params);
            });

    /**
     * Builds the query for both products and articles from the current state. Paging values are
     * strings with a fixed page size of 20. page_serial and search are left out when null or
     * empty, and lng/lat are sent only when LocateUtils knows a current city.
     */
    private HashMap<String, Object> buildProductParams() {
        HashMap<String, Object> params = new HashMap<>();
        if (this.selectedTab != null) {
            params.put("category_id", this.selectedTab.getId());
        }
        if (this.selectedGroupTab != null) {
            params.put("list_type", this.selectedGroupTab.getList_type());
        }
        // A non-zero listType replaces the group tab's list_type put just above; for example,
        // group tab 2 with listType 5 sends 5. With zero, the group tab's value stays, or no key
        // is sent if no group tab is set.
        if (this.listType != 0) {
            params.put("list_type", this.listType);
        }
        params.put("page_num", String.valueOf(this.pageNum));
        params.put("page_limit", "20");
        params.put("need_pagination", "1");
        if (!TextUtils.isEmpty(this.pageSerial)) {
            params.put("page_serial", this.pageSerial);
        }
        if (!TextUtils.isEmpty(this.searchKeyword)) {
            params.put("search", this.searchKeyword);
        }
        City city = LocateUtils.getCurrentCity();
        if (city != null) {
            params.put("lng", String.valueOf(city.getLongitude()));
            params.put("lat", String.valueOf(city.getLatitude()));
        }
        return params;
    }

    /**
     * Favorites send only the paging keys, with no category, list type, keyword or location.
     */
    private HashMap<String, Object> buildFavoriteParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_num", String.valueOf(this.pageNum));
        params.put("page_limit", "20");
        params.put("need_pagination", "1");
        if (!TextUtils.isEmpty(this.pageSerial)) {
            params.put("page_serial", this.pageSerial);
        }
        return params;
    }

    public void setSelectedTab(TabItem selectedTab) {
        this.selectedTab = selectedTab;
    }

    public int getPageNum() {
        return pageNum;
    }

    public LiveData<Resource<Page<Favoritebranch>>> getFavoritesResult() {
        return favoritesResult;
    }

    /**
     * When no group tab is selected, returns a new placeholder on each call (list_type 0, name
     * 全部). It is not stored, so buildProductParams still sends no list_type.
     */
    public GroupTabItem getSelectedGroupTabOrDefault() {
        if (selectedGroupTab == null) {
            GroupTabItem item = new GroupTabItem();
            item.setList_type(0);
            item.setName("全部");
            return item;
        }
        return selectedGroupTab;
    }

    public LiveData<Resource<Page<Product>>> getProductsResult() {
        return productsResult;
    }

    /**
     * The id-0 placeholder is not stored either, so category_id is still left out of requests.
     */
    public TabItem getSelectedTabOrDefault() {
        if (selectedTab == null) {
            TabItem item = new TabItem();
            item.setId(0);
            item.setName("全部");
            return item;
        }
        return selectedTab;
    }

    public LiveData<Resource<String>> getStringResult() {
        return stringResult;
    }

    public void loadNextProducts() {
        // pageCount starts at 0, so nothing loads here until setPageCount has stored a larger
        // value. Once pageNum reaches pageCount, the call does nothing.
        if (pageNum >= pageCount) {
            return;
        }
        // pageNum is advanced before the params are built, so the request carries the new page;
        // for example, pageNum 1 with pageCount 3 requests page 2.
        pageNum = pageNum + 1;
        HashMap<String, Object> params = buildProductParams();
        productsRequest.setValue(params);
    }

    public void loadNextArticles() {
        if (pageNum >= pageCount) {
            return;
        }
        pageNum = pageNum + 1;
        // Articles reuse the product params and the same shared page counters.
        HashMap<String, Object> params = buildProductParams();
        articlesRequest.setValue(params);
    }

    public void loadNextFavorites() {
        if (pageNum >= pageCount) {
            return;
        }
        pageNum = pageNum + 1;
        HashMap<String, Object> params = buildFavoriteParams();
        favoritesRequest.setValue(params);
    }

    public void refreshProducts() {
        // Resets to page 1 and clears the serial, so the first page is fetched without a serial
        // left from an earlier run. pageCount keeps its old value until setPageCount is called
        // again.
        pageNum = 1;
        pageSerial = "";
        HashMap<String, Object> params = buildProductParams();
        productsRequest.setValue(params);
    }

    public void refreshArticles() {
        pageNum = 1;
        pageSerial = "";
        HashMap<String, Object> params = buildProductParams();
        articlesRequest.setValue(params);
    }

    public void refreshFavorites() {
        pageNum = 1;
        pageSerial = "";
        HashMap<String, Object> params = buildFavoriteParams();
        favoritesRequest.setValue(params);
    }

    public void setSelectedGroupTab(GroupTabItem selectedGroupTab) {
        this.selectedGroupTab = selectedGroupTab;
    }

    /**
     * The caller's map is posted unchanged, and a null map becomes an empty one in the switchMap.
     */
    public void requestString(HashMap<String, Object> params) {
        stringRequest.setValue(params);
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * Moves pageNum back by one without sending a request, which undoes the increment made by a
     * loadNext method. There is no lower bound.
     */
    public void goToPreviousPage() {
        pageNum--;
    }

    public LiveData<Resource<Page<ArticleProductItem>>> getArticlesResult() {
        return articlesResult;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * hasMore is compared against the current pageNum, so call this after the page it describes
     * has been requested. For example, pageNum 2 with pageCount 3 gives true, and pageNum 3 gives
     * false.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        this.hasMore = this.getPageNum() < pageCount;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * The serial is sent as page_serial by the next build, and the refresh methods clear it.
     */
    public void setPageSerial(String pageSerial) {
        this.pageSerial = pageSerial;
    }
}
