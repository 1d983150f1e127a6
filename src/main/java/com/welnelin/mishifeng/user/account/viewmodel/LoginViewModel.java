/*
 * Holds four network flows for account access: login, fetching a sign string, binding a
 * third-party account and unbinding one. Each flow pairs a MutableLiveData of string parameters
 * with a switchMap over LoginRepository. Setting new parameters replaces the previous request's
 * LiveData, and a flow only runs while its result is observed. bindType is shared by the bind and
 * unbind calls, so setBindType must come before requestBind or requestUnbind; if it is never set,
 * its value is 0.
 */
package com.welnelin.mishifeng.user.account.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.user.account.model.Login;
import com.welnelin.mishifeng.user.account.model.Result;
import com.welnelin.mishifeng.user.account.repository.LoginRepository;

import java.util.HashMap;

public class LoginViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, String>> loginParams = new MutableLiveData<>();//登录
    private MutableLiveData<HashMap<String, String>> codeParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, String>> unbindParams = new MutableLiveData<>();//解绑
    private MutableLiveData<HashMap<String, String>> bindParams = new MutableLiveData<>();//绑定
    private LoginRepository repository = new LoginRepository();
    /**
     * A null map becomes an empty one before repository.login, so the repository never receives
     * null; the other three flows below use the same guard.
     */
    private final LiveData<Resource<Login>> loginResult = Transformations.switchMap(loginParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.login(params);
    });
    private final LiveData<Resource<String>> codeResult = Transformations.switchMap(codeParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.getAliLoginSign(params);
    });
    private final LiveData<Resource<Result>> unbindResult = Transformations.switchMap(unbindParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.unbindOauth(params);
    });
    private final LiveData<Resource<Result>> bindResult = Transformations.switchMap(bindParams, params -> {
        if (params == null) {
            params = new HashMap<>();
        }
        return repository.bindOauth(params);
    });

    /**
     * Read by requestBind and requestUnbind and sent as a string; it stays 0 until setBindType is
     * called.
     */
    private int bindType;

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    public void requestLogin(HashMap<String, String> params) {
        loginParams.setValue(params);
    }

    public void requestCode(HashMap<String, String> params) {
        codeParams.setValue(params);
    }

    public LiveData<Resource<String>> getCodeResult() {
        return codeResult;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void requestUnbind() {
        // Builds a fresh map, so the unbind request carries only unbind_type; for bindType 2 the
        // map is {unbind_type="2"}.
        HashMap<String, String> params = new HashMap<>();
        params.put("unbind_type", String.valueOf(bindType));
        unbindParams.setValue(params);
    }

    public void requestBind(HashMap<String, String> params) {
        // This writes into the caller's map rather than a copy, so bind_type is still in that map
        // afterwards. A null params throws NullPointerException here.
        params.put("bind_type", String.valueOf(bindType));
        bindParams.setValue(params);
    }

    public int getBindType() {
        return bindType;
    }

    public LiveData<Resource<Login>> getLoginResult() {
        return loginResult;
    }

    public LiveData<Resource<Result>> getBindResult() {
        return bindResult;
    }

    public LiveData<Resource<Result>> getUnbindResult() {
        return unbindResult;
    }
}
