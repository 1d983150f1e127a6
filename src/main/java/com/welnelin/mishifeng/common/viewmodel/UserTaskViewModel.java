/*
 * Exposes two task requests, finishTaskReward and finishTask, each driven by its own parameter
 * LiveData. Each setter publishes a map that switchMap hands to the matching repository call, and
 * each result getter reports only the newest request.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.UserTaskFinishModel;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.UserTaskRepository;

import java.util.HashMap;

public class UserTaskViewModel extends AndroidViewModel {

    private LiveData<Resource<UserTaskFinishModel>> finishResult;
    private LiveData<Resource<UserTaskFinishModel>> receiveResult;
    private UserTaskRepository repository = new UserTaskRepository();
    private MutableLiveData<HashMap<String, Object>> finishParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> receiveParams = new MutableLiveData<>();

    public UserTaskViewModel(Application application) {
        super(application);

        // Parameters set through setFinishParams go to finishTaskReward.
        finishResult = Transformations.switchMap(finishParams, params -> {
            if (params == null)
                params = new HashMap<>();
            return repository.finishTaskReward(params);
        });

        // Parameters set through setReceiveParams go to finishTask, and a null map is sent as an
        // empty one.
        receiveResult = Transformations.switchMap(receiveParams, params -> {
            if (params == null)
                params = new HashMap<>();
            return repository.finishTask(params);
        });
    }

    /**
     * Both setters use setValue, so they must run on the main thread.
     */
    public void setFinishParams(HashMap<String, Object> params) {
        finishParams.setValue(params);
    }

    public void setReceiveParams(HashMap<String, Object> params) {
        receiveParams.setValue(params);
    }

    public LiveData<Resource<UserTaskFinishModel>> getFinishResult() {
        return finishResult;
    }

    public LiveData<Resource<UserTaskFinishModel>> getReceiveResult() {
        return receiveResult;
    }
}
