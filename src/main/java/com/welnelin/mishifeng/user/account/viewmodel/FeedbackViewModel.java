/*
 * Sends feedback through the settings repository. requestFeedback stores a parameter map in
 * feedbackParams, and feedbackResult switches to the LiveData that repository.requestWithMap
 * returns for that map. A screen must observe getFeedbackResult for the request to run. Because
 * setValue is used, requestFeedback has to be called on the main thread.
 */
package com.welnelin.mishifeng.user.account.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.user.account.repository.SettingsRepository;

import java.util.HashMap;

public class FeedbackViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> feedbackParams = new MutableLiveData<>();
    private SettingsRepository repository = new SettingsRepository();
    /**
     * Every requestFeedback call runs requestWithMap (the gateway) again while feedbackResult is observed. Null
     * params are sent as an empty map.
     */
    private final LiveData<Resource<String>> feedbackResult = Transformations.switchMap(feedbackParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.requestWithMap(params);
    });

    public FeedbackViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call sends a new request, even with the same map, because switchMap reacts to every
     * setValue and drops the previous source.
     */
    public void requestFeedback(HashMap<String, Object> params) {
        feedbackParams.setValue(params);
    }

    public LiveData<Resource<String>> getFeedbackResult() {
        return feedbackResult;
    }
}
