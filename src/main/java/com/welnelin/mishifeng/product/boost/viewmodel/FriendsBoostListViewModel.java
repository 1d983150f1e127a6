/*
 * Backs a friends-boost list screen with three request streams: initial screen data, a reward, and
 * a paged boost list, each fetched from the shared ProductRepository. Setting a parameter map on
 * an input MutableLiveData makes its switchMap call the repository, and the result reaches
 * observers of the matching getter. loadNextPage builds the next page's parameters from
 * currentPage and a caller-supplied totalPages, so setTotalPages must run first for paging to go
 * past page 1.
 */
package com.welnelin.mishifeng.product.boost.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostListInitData;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.welnelin.mishifeng.product.boost.model.FriendsRewardModel;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.HashMap;

public class FriendsBoostListViewModel extends AndroidViewModel {
    private final ProductRepository repository = ProductRepository.getInstance();
    private final MutableLiveData<HashMap<String, Object>> rewardParams= new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Object>> initParams= new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Object>> listParams= new MutableLiveData<>();

    private final MutableLiveData<HashMap<String, Object>> createParams = new MutableLiveData<>();
    /**
     * Starts at 0, so loadNextPage makes no request until setTotalPages raises it above
     * currentPage.
     */
    private int totalPages;
    /**
     * Starts at 1; only loadNextPage advances it, and setListParams leaves it unchanged.
     */
    private int currentPage =1;

    /**
     * A null map becomes an empty one, so the repository never sees null; the call is made only
     * while rewardResult is observed.
     */
    private final LiveData<Resource<FriendsRewardModel>> rewardResult= Transformations.switchMap(rewardParams, oldParams ->{
        HashMap<String, Object> newParams = oldParams;

        if (newParams == null) {
            newParams = new HashMap<>();
        }
        return repository.getFriendsReward(newParams);
    });
    private final LiveData<Resource<FriendsBoostListInitData>> initResult= Transformations.switchMap(initParams, oldParams ->{
        HashMap<String, Object> newParams = oldParams;

        if (newParams == null) {
            newParams = new HashMap<>();
        }
        return repository.getFriendsBoostListInit(newParams);
    });
    /**
     * Fed both by setListParams and by loadNextPage; a newer map replaces the previous request's
     * source in switchMap.
     */
    private final LiveData<Resource<Page<FriendsBoostModel>>> listResult= Transformations.switchMap(listParams, oldParams ->{
        HashMap<String, Object> newParams = oldParams;

        if (newParams == null) {
            newParams = new HashMap<>();
        }
        return repository.getFriendsBoostPage(newParams);
    });

    public FriendsBoostListViewModel(Application application) {
        super(application);
        Transformations.switchMap(createParams, oldParams -> {
            HashMap<String, Object> newParams = oldParams;

            if (newParams == null) {
                newParams = new HashMap<>();
            }
            return repository.createFriendsBoost(newParams);
        });
    }

    /**
     * Example: totalPages 2 and currentPage 1 give one request for page 2, and later calls return
     * early. The limit of 10 rows is fixed here.
     */
    public void loadNextPage() {
        if (currentPage >= totalPages) {
            return;
        }
        currentPage += 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_num", String.valueOf(currentPage));
        params.put("page_limit", 10);
        params.put("need_pagination", 1);
        this.listParams.setValue(params);
    }

    public void setInitParams(HashMap<String, Object> params) {
        this.initParams.setValue(params);
    }

    public void setRewardParams(HashMap<String, Object> params) {
        this.rewardParams.setValue(params);
    }

    public LiveData<Resource<FriendsRewardModel>> getRewardResult() {
        return rewardResult;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public LiveData<Resource<Page<FriendsBoostModel>>> getListResult() {
        return listResult;
    }

    public LiveData<Resource<FriendsBoostListInitData>> getInitResult() {
        return initResult;
    }

    public void setListParams(HashMap<String, Object> params) {
        this.listParams.setValue(params);
    }
}
