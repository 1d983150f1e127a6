/*
 * Runs two location queries, a nearby lookup and a keyword search, each through its own trigger
 * LiveData whose switchMap passes the query map to LocationRepository.loadNearbyLocations.
 * searchLocation and loadNearbyLocations build the same paged query: the first page of 20 results,
 * with the pagination and amap flags set. They differ only in what they put under "q". Each result
 * LiveData carries only the outcome of its own trigger.
 */
package com.welnelin.mishifeng.publish.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.publish.model.LocationPageModel;
import com.welnelin.mishifeng.publish.repository.LocationRepository;

import java.util.HashMap;

public class LocationViewModel extends AndroidViewModel {

    private MutableLiveData<HashMap<String, Object>> nearbyTrigger = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> searchTrigger = new MutableLiveData<>();
    private LocationRepository locationRepository = new LocationRepository();
    /**
     * Each new spec makes switchMap drop the previous repository LiveData, so only the latest
     * query's result reaches observers.
     */
    private final LiveData<Resource<LocationPageModel>> nearbyResult = Transformations.switchMap(nearbyTrigger, spec -> {
        spec = spec == null ? new HashMap<>() : spec;
        return locationRepository.loadNearbyLocations(spec);
    });
    private final LiveData<Resource<LocationPageModel>> searchResult = Transformations.switchMap(searchTrigger, spec -> {
        spec = spec == null ? new HashMap<>() : spec;
        return locationRepository.loadNearbyLocations(spec);
    });


    public LocationViewModel(Application application) {
        super(application);
    }

    public LiveData<Resource<LocationPageModel>> getSearchResult() {
        return searchResult;
    }

    public void searchLocation(String keywords) {
        HashMap<String, Object> spec = new HashMap<>();
        // With null or empty keywords the map has no "q" key and carries only the paging fields.
        if (!TextUtils.isEmpty(keywords)) {
            spec.put("q", keywords);
        }
        // All values are strings, and page_num is always "1", so every call asks for the first
        // page again.
        spec.put("page_num", "1");
        spec.put("page_limit", "20");
        spec.put("need_pagination", "1");
        spec.put("amap", "1");
        searchTrigger.setValue(spec);
    }

    public LiveData<Resource<LocationPageModel>> getNearbyResult() {
        return nearbyResult;
    }

    public void loadNearbyLocations(String latlon) {
        HashMap<String, Object> spec = new HashMap<>();
        if (!TextUtils.isEmpty(latlon)) {
            // The lat/lon text goes under the same "q" key that the keyword search uses.
            spec.put("q", latlon);
        }
        spec.put("page_num", "1");
        spec.put("page_limit", "20");
        spec.put("need_pagination", "1");
        spec.put("amap", "1");
        nearbyTrigger.setValue(spec);
    }
}
