package com.welnelin.mishifeng.user.account.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.user.account.model.PendantPage;
import com.welnelin.mishifeng.user.account.repository.PendantRepository;

import java.util.HashMap;

public class AvatarPendantViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> pageParams = new MutableLiveData<>();//挂件详情
    private MutableLiveData<HashMap<String, Object>> submitParams = new MutableLiveData<>();
    private PendantRepository repository = new PendantRepository();
    /**
     * Every requestPage call runs repository.getPendantList again while pageResult has an active
     * observer. A null request is sent as an empty map, so the repository never receives null.
     */
    private final LiveData<Resource<PendantPage>> pageResult = Transformations.switchMap(pageParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.getPendantList(params);
    });
    /**
     * Works the same way as pageResult, but calls repository.updateAvatarPendant, and each requestSubmit call
     * starts a new request.
     */
    private final LiveData<Resource<String>> submitResult = Transformations.switchMap(submitParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.updateAvatarPendant(params);
    });

    public AvatarPendantViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * LiveData.setValue requires the main thread, so call this from there.
     */
    public void requestPage(HashMap<String, Object> params) {
        pageParams.setValue(params);
    }

    public void requestSubmit(HashMap<String, Object> params) {
        submitParams.setValue(params);
    }

    public LiveData<Resource<String>> getSubmitResult() {
        return submitResult;
    }

    public LiveData<Resource<PendantPage>> getPageResult() {
        return pageResult;
    }
}
