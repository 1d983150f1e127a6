/*
 * Holds route state shared by the map screen's fragments. A new parameter map pushed through
 * setRouteParams starts a new RouteLiveData, which locates the user and then searches, and
 * routeResult follows the latest of these. Setting a path index derives busPathDetail from
 * whatever route result is current at that moment, so a bus result must already have arrived.
 * location and indexMap are plain holders for callers to read and write.
 */
package com.welnelin.mishifeng.map.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.RouteResult;
import com.welnelin.mishifeng.map.repository.RouteLiveData;

import java.util.HashMap;

import timber.log.Timber;

/**
 * @Description: 路线共享
 */
public class ShopMapViewModel extends AndroidViewModel {
    private MutableLiveData<LatLng> location;
    private MutableLiveData<HashMap<String, String>> routeParams;
    private final LiveData<RouteResult> routeResult;
    //选中路线下标
    private MutableLiveData<Integer> pathIndex;
    private final LiveData<HashMap<String, Object>> busPathDetail;
    //位置与路线的对应下标
    private MutableLiveData<HashMap<Integer, Integer>> indexMap;

    public ShopMapViewModel(Application application) {
        super(application);
        location = new MutableLiveData<>();
        routeParams = new MutableLiveData<>();
        pathIndex = new MutableLiveData<>();
        indexMap = new MutableLiveData<>();

        // switchMap drops the previous RouteLiveData whenever new parameters arrive, so only the
        // latest search feeds routeResult; null parameters become an empty map.
        routeResult = Transformations.switchMap(routeParams, input -> {
            HashMap<String, String> params = input == null ? new HashMap<>() : input;
            Timber.d(routeParams.getValue().toString());
            RouteLiveData liveData = new RouteLiveData(application, params);
            // The search starts as soon as the LiveData is built, before anyone observes it.
            liveData.locateThenSearch();
            return liveData;
        });
        // Recomputed only when pathIndex changes while observed; it reads routeResult's current
        // value rather than observing it, and yields null unless that value is a bus result with
        // paths.
        busPathDetail = Transformations.map(pathIndex, input -> {
            RouteResult result = routeResult.getValue();
            if (result instanceof BusRouteResult) {
                BusRouteResult routeResult2 = (BusRouteResult) result;
                if (routeResult2.getPaths() == null || routeResult2.getPaths().isEmpty()) {
                    Timber.d("queryBusPath routeResult is error");
                    return null;
                }
                HashMap<String, Object> map = new HashMap<>();
                // The index selects a bus path directly; for example, index 1 picks the second
                // path.
                map.put("BusPath", routeResult2.getPaths().get(input));
                map.put("StartPos", routeResult2.getStartPos());
                map.put("TargetPos", routeResult2.getTargetPos());
                return map;
            }
            return null;
        });
    }

    public MutableLiveData<LatLng> getLocation() {
        return location;
    }

    public MutableLiveData<Integer> getPathIndex() {
        return pathIndex;
    }

    public LiveData<RouteResult> getRouteResult() {
        return routeResult;
    }

    public LiveData<HashMap<String, Object>> getBusPathDetail() {
        return busPathDetail;
    }

    public MutableLiveData<HashMap<Integer, Integer>> getIndexMap() {
        return indexMap;
    }

    public void setRouteParams(HashMap<String, String> params) {
        routeParams.setValue(params);
    }

    public void setLocation(LatLng latLng) {
        // postValue lets the location be set from a background thread, whereas setRouteParams and
        // setPathIndex use setValue and must be called on the main thread.
        location.postValue(latLng);
    }

    public void setPathIndex(Integer position) {
        pathIndex.setValue(position);
    }

}
