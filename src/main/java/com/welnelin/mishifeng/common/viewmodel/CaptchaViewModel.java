/*
 * Fetches captcha initialisation data each time parameters are set and exposes the latest result
 * as LiveData. The switchMap calls the repository only while the result has an active observer, so
 * nothing is fetched until getCaptchaInit is observed.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.CaptchaRepository;

import java.util.HashMap;

public class CaptchaViewModel extends AndroidViewModel {

    private CaptchaRepository repository = new CaptchaRepository();
    private LiveData<Resource<CaptchaInitEntity>> captchaInit;
    private MutableLiveData<HashMap<String, Object>> captchaParams = new MutableLiveData<>();

    public CaptchaViewModel(Application application) {
        super(application);
        captchaInit = Transformations.switchMap(captchaParams, params -> {
            // Null parameters become an empty map instead of reaching the repository.
            if (params == null)
                params = new HashMap<>();
            return repository.fetchCaptcha(params);
        });
    }

    public LiveData<Resource<CaptchaInitEntity>> getCaptchaInit() {
        return captchaInit;
    }

    /**
     * This uses setValue, so it must be called on the main thread.
     */
    public void setCaptchaParams(HashMap<String, Object> params) {
        captchaParams.setValue(params);
    }
}
