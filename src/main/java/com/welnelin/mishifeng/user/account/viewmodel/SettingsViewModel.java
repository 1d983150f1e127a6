/*
 * Loads the user's settings and submits password changes through SettingsRepository. Each flow has
 * its own parameter LiveData and a switchMap over it. A request is sent once parameters are set
 * and the matching result is observed.
 */
package com.welnelin.mishifeng.user.account.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.user.account.model.Result;
import com.welnelin.mishifeng.user.account.model.Settings;
import com.welnelin.mishifeng.user.account.repository.SettingsRepository;

import java.util.HashMap;

public class SettingsViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, String>> updateParams = new MutableLiveData<>();//更新
    private MutableLiveData<HashMap<String, String>> loadParams = new MutableLiveData<>();//拉数据
    private SettingsRepository repository = new SettingsRepository();
    /**
     * The load parameters are ignored, so loadParams only acts as a trigger: each requestSettings
     * call fetches again through getSettings.
     */
    private final LiveData<Resource<Settings>> settingsResult = Transformations.switchMap(loadParams, params -> repository.getSettings());
    /**
     * Null params are sent to changePassword as an empty map.
     */
    private final LiveData<Resource<Result>> updateResult = Transformations.switchMap(updateParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.changePassword(params);
    });

    public SettingsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The caller's map goes to changePassword unchanged; a null map is replaced by an empty one in
     * updateResult.
     */
    public void requestUpdate(HashMap<String, String> params) {
        updateParams.setValue(params);
    }

    public LiveData<Resource<Settings>> getSettingsResult() {
        return settingsResult;
    }

    public void requestSettings() {
        // Only the setValue matters here; the settingsResult mapping never reads this empty map.
        HashMap<String, String> params = new HashMap<>();
        loadParams.setValue(params);
    }

    public LiveData<Resource<Result>> getUpdateResult() {
        return updateResult;
    }
}
