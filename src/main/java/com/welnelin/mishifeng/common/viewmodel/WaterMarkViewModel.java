/*
 * Queries a page of watermark entries each time query parameters are set and exposes the newest
 * result. Unlike CommentViewModel, it keeps no paging state, so callers put any page keys into the
 * map themselves.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.WaterMarkRepository;

import java.util.HashMap;

public class WaterMarkViewModel extends AndroidViewModel {

    private LiveData<Resource<Page<WaterMarkModel>>> waterMarks;
    private MutableLiveData<HashMap<String, Object>> queryParams = new MutableLiveData<>();
    private WaterMarkRepository repository = new WaterMarkRepository();

    public WaterMarkViewModel(Application application) {
        super(application);
        waterMarks = Transformations.switchMap(queryParams, (params) -> {
            // A null map is replaced by an empty one, so a query can be triggered with no filters.
            if (params == null)
                params = new HashMap<>();
            return repository.getWaterMarks(params);
        });
    }

    public LiveData<Resource<Page<WaterMarkModel>>> getWaterMarks() {
        return waterMarks;
    }

    /**
     * setValue requires the main thread.
     */
    public void setQueryParams(HashMap<String, Object> params) {
        queryParams.setValue(params);
    }
}
