package com.welnelin.mishifeng.user.account.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.user.account.model.Result;
import com.welnelin.mishifeng.user.account.repository.UpdateInfoRepository;

import java.util.HashMap;

public class UpdateMobileViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> updateParams = new MutableLiveData<>();//更新
    private MutableLiveData<HashMap<String, Object>> verifyParams = new MutableLiveData<>();
    private UpdateInfoRepository repository = new UpdateInfoRepository();
    /**
     * Null params are sent to resetMobile as an empty map.
     */
    private final LiveData<Resource<Result>> updateResult = Transformations.switchMap(updateParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.resetMobile(params);
    });
    /**
     * This uses the same repository.resetMobile call as updateResult. Only the caller's params
     * differ. Results come back on a separate LiveData, so observers of one flow never see the
     * other.
     */
    private final LiveData<Resource<Result>> verifyResult = Transformations.switchMap(verifyParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.resetMobile(params);
    });

    public UpdateMobileViewModel(@NonNull Application application) {
        super(application);
    }

    public void requestUpdate(HashMap<String, Object> params) {
        updateParams.setValue(params);
    }

    public void requestVerify(HashMap<String, Object> params) {
        verifyParams.setValue(params);
    }

    public LiveData<Resource<Result>> getVerifyResult() {
        return verifyResult;
    }

    public LiveData<Resource<Result>> getUpdateResult() {
        return updateResult;
    }
}
