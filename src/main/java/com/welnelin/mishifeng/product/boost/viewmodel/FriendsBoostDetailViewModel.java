/*
 * Backs a friends-boost detail screen that loads one boost record, a paged list of boosts, a
 * reward, and a create request from the shared ProductRepository. Each request has its own
 * parameter MutableLiveData, and a switchMap turns each new map into the repository's LiveData,
 * which observers read through the matching getter. Paging state lives here: setTotalPages must
 * supply a page count before loadNextPage can move past page 1, and each step reuses the list
 * result stream.
 */
package com.welnelin.mishifeng.product.boost.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.boost.model.CreateFriendsBoostReturnDataModel;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.welnelin.mishifeng.product.boost.model.FriendsRewardModel;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.HashMap;

public class FriendsBoostDetailViewModel extends AndroidViewModel {

    /**
     * Starts at 0, so loadNextPage returns early until setTotalPages supplies a count above
     * currentPage.
     */
    private int totalPages;
    /**
     * Starts at 1, so the first successful loadNextPage requests page 2; setListParams never
     * changes it, and nothing in this class resets it.
     */
    private int currentPage =1;

    private final ProductRepository repository = ProductRepository.getInstance();
    private MutableLiveData<HashMap<String, Object>> detailParams = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Object>> listParams = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Object>> createParams = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Object>> rewardParams = new MutableLiveData<>();
    /**
     * The repository is called when detailParams gets a value while the result is observed; a null
     * map is swapped for an empty one so the repository never receives null.
     */
    private LiveData<Resource<FriendsBoostModel>> detailResult = Transformations.switchMap(detailParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.getFriendsBoost(params);
    });

    /**
     * Serves both the maps from setListParams and the pages built by loadNextPage; when a new map
     * arrives, switchMap stops following the previous request's LiveData.
     */
    private final LiveData<Resource<Page<FriendsBoostModel>>> listResult = Transformations.switchMap(listParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.getFriendsBoostPage(params);
    });

    private final LiveData<Resource<CreateFriendsBoostReturnDataModel>> createResult = Transformations.switchMap(createParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.createFriendsBoost(params);
    });

    private final LiveData<Resource<FriendsRewardModel>> rewardResult = Transformations.switchMap(rewardParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.getFriendsReward(params);
    });

    public FriendsBoostDetailViewModel(Application application) {
        super(application);
    }

    public LiveData<Resource<FriendsBoostModel>> getDetailResult() {
        return detailResult;
    }

    public void setListParams(HashMap<String, Object> params) {
        this.listParams.setValue(params);
    }

    public void setDetailParams(HashMap<String, Object> params) {
        this.detailParams.setValue(params);
    }

    public void setRewardParams(HashMap<String, Object> params) {
        this.rewardParams.setValue(params);
    }

    public void setCreateParams(HashMap<String, Object> params) {
        this.createParams.setValue(params);
    }

    /**
     * Example: with totalPages 3 and currentPage 1, two calls request pages 2 and 3, and a third
     * returns without a request. page_num is sent as a String, while page_limit and
     * need_pagination are Integers.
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

    public LiveData<Resource<FriendsRewardModel>> getRewardResult() {
        return rewardResult;
    }

    /**
     * Only loadNextPage reads this value, as the upper bound for currentPage.
     */
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public LiveData<Resource<CreateFriendsBoostReturnDataModel>> getCreateResult() {
        return createResult;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public LiveData<Resource<Page<FriendsBoostModel>>> getListResult() {
        return listResult;
    }
}
