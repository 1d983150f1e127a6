/*
 * Submits a captcha code each time new request parameters are set and exposes the latest response.
 * Setting parameters feeds a switchMap that calls the repository, so each setCaptchaParams call
 * starts a fresh submission and observers follow only the newest one.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Result;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.CaptchaCodeRepository;

import java.util.HashMap;

public class CaptchaCodeViewModel extends AndroidViewModel {

    private LiveData<Resource<Result>> captchaResult;
    private MutableLiveData<HashMap<String, String>> captchaParams = new MutableLiveData<>();
    private CaptchaCodeRepository repository = new CaptchaCodeRepository();

    public CaptchaCodeViewModel(Application application) {
        super(application);
        captchaResult = Transformations.switchMap(captchaParams, (params) -> {
            // A null value is replaced by an empty map, so the repository always receives a map.
            if (params == null)
                params = new HashMap<>();
            return repository.submitCaptchaCode(params);
        });
    }

    public void setCaptchaParams(HashMap<String, String> params) {
        captchaParams.setValue(params);
    }

    public LiveData<Resource<Result>> getCaptchaResult() {
        return captchaResult;
    }
}
