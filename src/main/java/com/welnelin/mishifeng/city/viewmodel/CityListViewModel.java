/*
 * Loads the city list through a repository, exposing the result as LiveData of a Resource wrapper.
 * Calls to refresh push a value into a trigger, and switchMap turns each trigger value into a
 * fresh repository load, dropping the previous load's LiveData.
 */
package com.welnelin.mishifeng.city.viewmodel;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.city.model.CityListModel;
import com.welnelin.mishifeng.city.repository.CityListRepository;
import com.welnelin.mishifeng.common.network.Resource;

public class CityListViewModel extends AndroidViewModel {
    private CityListRepository repository;

    private MutableLiveData<String> cityTrigger = new MutableLiveData<>();

    /**
     * Emits nothing until refresh has been called and the result is observed.
     */
    private final LiveData<Resource<CityListModel>> cityList = Transformations.switchMap(cityTrigger, new Function<String, LiveData<Resource<CityListModel>>>() {
        @Override
        public LiveData<Resource<CityListModel>> apply(String input) {
            return fetchCities(input);
        }
    });

    public CityListViewModel(Application application) {
        super(application);
        repository = new CityListRepository();
    }

    /**
     * The trigger string is ignored; every call starts the same repository load.
     */
    private LiveData<Resource<CityListModel>> fetchCities(String input) {
        return repository.loadCityList();
    }

    public LiveData<Resource<CityListModel>> getCityList() {
        return cityList;
    }


    public void refresh() {
        // setValue must run on the main thread; each call, even with the same empty string, starts
        // a new load.
        cityTrigger.setValue("");
    }
}
