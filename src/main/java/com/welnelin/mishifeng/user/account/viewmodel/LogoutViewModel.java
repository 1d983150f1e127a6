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
     * This is fetched once, when the ViewModel is built. Every observer of getLogoutResult shares
     * this one LiveData for the ViewModel's whole life.
     */
    private final LiveData<Resource<Result>> logoutResult = repository.logout();

    public LogoutViewModel(@NonNull Application application) {
        super(application);
    }


    public LiveData<Resource<Result>> getLogoutResult() {
        return logoutResult;
    }
}
