/*
 * Pages through a pre-boost list from the shared ProductRepository. refresh and loadNextPage each
 * build a parameter map and post it to preListParams, and a switchMap turns it into the repository
 * request observed through getPreListResult. The caller must feed the page count back through
 * setTotalPages, because loadNextPage stops once currentPage reaches it.
 */
package com.welnelin.mishifeng.product.boost.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.product.boost.model.PreFriendsBoostPage;
import com.welnelin.mishifeng.product.repository.ProductRepository;

import java.util.HashMap;

public class FriendsBoostPreListViewModel extends AndroidViewModel {

    private int totalPages;
    private int currentPage = 1;

    private final ProductRepository repository = ProductRepository.getInstance();
    /**
     * A null value is mapped to an empty map in the switchMap below, so the repository never
     * receives null.
     */
    private MutableLiveData<HashMap<String, Object>> preListParams = new MutableLiveData<>();


    private LiveData<Resource<PreFriendsBoostPage>> preListResult = Transformations.switchMap(preListParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.getPreFriendsBoostPage(params);
    });



    public FriendsBoostPreListViewModel(Application application) {
        super(application);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public LiveData<Resource<PreFriendsBoostPage>> getPreListResult() {
        return preListResult;
    }

    /**
     * Example: after refresh with totalPages 3, calls fetch pages 2 and 3, and any further call
     * returns. With totalPages still 0, nothing is requested.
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
        this.preListParams.setValue(params);
    }

    /**
     * Resets to page 1 and requests it with the same limit of 10; totalPages is not reset, so the
     * old count still bounds loadNextPage until setTotalPages changes it.
     */
    public void refresh() {
        currentPage = 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_num", String.valueOf(currentPage));
        params.put("page_limit", 10);
        params.put("need_pagination", 1);
        this.preListParams.setValue(params);
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
