/*
 * Submits profile updates through UpdateInfoRepository.updateInfo and keeps a SettingResult that
 * screens can read and replace. requestUpdate stores the parameter map. updateResult switches to
 * the repository's LiveData for that map while it is observed, and a null map is sent as an empty
 * one.
 */
package com.welnelin.mishifeng.user.account.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.user.account.model.SettingResult;
import com.welnelin.mishifeng.user.account.repository.UpdateInfoRepository;

import java.util.HashMap;

public class UpdateInfoViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, String>> updateParams = new MutableLiveData<>();
    private UpdateInfoRepository repository = new UpdateInfoRepository();
    private final LiveData<Resource<SettingResult>> updateResult = Transformations.switchMap(updateParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.updateInfo(params);
    });
    private SettingResult settingResult = new SettingResult();

    public UpdateInfoViewModel(@NonNull Application application) {
        super(application);
        // Gives the default SettingResult an empty ProfileStatusBean, so its profile status is
        // non-null until setSettingResult replaces the whole object.
        settingResult.setProfileStatus(new SettingResult.ProfileStatusBean());
    }

    public void requestUpdate(HashMap<String, String> params) {
        updateParams.setValue(params);
    }

    public LiveData<Resource<SettingResult>> getUpdateResult() {
        return updateResult;
    }

    public SettingResult getSettingResult() {
        return settingResult;
    }

    /**
     * Replaces the object outright; passing null makes getSettingResult return null.
     */
    public void setSettingResult(SettingResult settingResult) {
        this.settingResult = settingResult;
    }
}
