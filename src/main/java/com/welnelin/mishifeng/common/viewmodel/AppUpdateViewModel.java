/*
 * Starts an app update check as soon as the ViewModel is created and exposes its result. The check
 * runs in the constructor, so it happens once per ViewModel instance, and later observers reuse
 * the same LiveData without checking again.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welnelin.mishifeng.common.model.AppUpdate;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.AppUpdateRepository;

public class AppUpdateViewModel extends AndroidViewModel {

    private LiveData<Resource<AppUpdate>> updateResult;
    private AppUpdateRepository repository = new AppUpdateRepository();

    public AppUpdateViewModel(Application application) {
        super(application);
        updateResult = repository.checkUpdate();
    }

    public LiveData<Resource<AppUpdate>> getUpdateResult() {
        return updateResult;
    }
}
