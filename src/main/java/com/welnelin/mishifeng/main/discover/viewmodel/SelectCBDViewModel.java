/*
 * Exposes CBD list state for a screen, requested once through SelectCBDRepository when the view
 * model is built. The constructor also wires a switchMap from the city query map to the
 * repository's city-page request.
 */
package com.welnelin.mishifeng.main.discover.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.discover.model.CBDList;
import com.welnelin.mishifeng.main.discover.repository.SelectCBDRepository;

import java.util.HashMap;

public class SelectCBDViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, String>> cityQuery = new MutableLiveData<>();
    private SelectCBDRepository repository = new SelectCBDRepository();
    /**
     * Relies on repository being declared above: field initializers run in order, so moving this
     * line first would call getCbdList on null.
     */
    private final LiveData<Resource<CBDList>> cbdList = repository.getCbdList();

    public LiveData<Resource<CBDList>> getCbdList() {
        return cbdList;
    }

    public SelectCBDViewModel(Application application) {
        super(application);
        Transformations.switchMap(cityQuery, param -> {
            HashMap<String, String> objectHashMap = param == null ? new HashMap<>() : param;
            return repository.getCityPage(objectHashMap);
        });
    }
}
