/*
 * Pages through a branch list for the screen. Each load call builds a fresh parameter map and
 * posts it to queryParams. switchMap turns each posted map into a new repository LiveData and
 * exposes it through getResult, dropping the previous source. pageNum is moved by the load and
 * previousPage methods. pageTotal has to be supplied through setPageTotal before loadNextPage will
 * go past the first page.
 */
package com.welnelin.mishifeng.product.detail.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.detail.model.BranchListData;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.HashMap;

public class BranchListViewModel extends AndroidViewModel {

    private ProductRepository repository;

    /**
     * Input channel for the switchMap in the constructor; every setValue here starts a new
     * getBranchListPage request once resultData is observed.
     */
    private MutableLiveData<HashMap<String, Object>> queryParams = new MutableLiveData<>();

    private final LiveData<Resource<Page<BranchListData>>> resultData;

    /**
     * 当前页码
     */
    private int pageNum;

    /**
     * Stays 0 until setPageTotal is called; with 0, loadNextPage returns at once because pageNum
     * (1) >= 0.
     */
    private int pageTotal;

    public BranchListViewModel(@NonNull Application application) {
        super(application);
        repository = ProductRepository.getInstance();
        // A null emission is replaced with an empty map, so the repository never receives null
        // parameters.
        resultData = Transformations.switchMap(queryParams, params -> {
            HashMap<String, Object> queryParams = params;
            if (queryParams == null) {
                queryParams = new HashMap<>();
            }
            return repository.getBranchListPage(queryParams);
        });
    }

    public LiveData<Resource<Page<BranchListData>>> getResult() {
        return resultData;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void loadFirstPage(long productId, String branchId) {
        // Resets the counter so a reload always asks for page 1; page_num is sent as a string,
        // while page_limit and need_pagination are sent as integers.
        pageNum = 1;
        // 转化HashMap参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("activity_id", branchId);
        params.put("page_num", String.valueOf(pageNum));
        params.put("page_limit", 10);
        params.put("need_pagination", 1);
        queryParams.setValue(params);
    }

    public void previousPage() {
        // Only moves the counter back by one; no request is sent and there is no lower bound.
        pageNum--;
    }

    public void loadNextPage(long productId, String branchId) {
        // Guard example: pageNum 3 with pageTotal 3 returns without a request, while pageTotal 5
        // advances to page 4 and posts it.
        if (pageNum >= pageTotal) {
            return;
        }
        // The counter is advanced before the request is posted, so getPageNum already reports the
        // page being loaded.
        pageNum++;
        // 转化HashMap参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_num", String.valueOf(pageNum));
        params.put("page_limit", 10);
        params.put("need_pagination", 1);
        params.put("activity_id", branchId);
        queryParams.setValue(params);
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }
}
