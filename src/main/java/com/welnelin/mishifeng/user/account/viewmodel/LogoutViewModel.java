package com.welnelin.mishifeng.user.account.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.user.account.model.Result;
import com.welnelin.mishifeng.user.account.repository.LogoutRepository;

public class LogoutViewModel extends AndroidViewModel {
    private LogoutRepository repository = new LogoutRepository();
    /**
     * The repository's one logout LiveData: every observer of getLogoutResult shares it for the
     * ViewModel's whole life. The logout is sent when a screen asks for its result, not when the
     * ViewModel is built (the settings and profile screens build it on opening).
     */
    private LiveData<Resource<Result>> logoutResult;

    public LogoutViewModel(@NonNull Application application) {
        super(application);
    }


    public LiveData<Resource<Result>> getLogoutResult() {
        logoutResult = repository.logout();
        return logoutResult;
    }
}
