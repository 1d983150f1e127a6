/*
 * Tracks three cities: the device-located city held only in memory, and a user-selected city and
 * area that are cached in memory and persisted as Gson JSON in Settings. locate turns a
 * LocationHelper fix into a server City via ApiService, stamps it with the fix's coordinates and
 * the current time, and replaces locatedCity. getLocatedCity starts such a refresh when the value
 * is missing or expired. HttpUtils reads the selected and located cities to fill location
 * parameters, while getCurrentCity and toJson expose them to other callers. A shared lock guards
 * the lazy loading and saving of the selected values.
 */
package com.welnelin.mishifeng.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.TrackerImpl;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.locate.LocationHelper;
import com.welnelin.mishifeng.common.locate.LocationResult;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.provider.Settings;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class LocateUtils {
    /**
     * Package-visible and never persisted, so it is null after process start until the first
     * successful lookup; locate assigns it from its LiveData observer on the main thread.
     */
    static City locatedCity;
    private static City selectedCity;
    private final static Object lock = new Object();
    private static City selectedArea;
    /**
     * Set while a refresh started by getLocatedCity is in flight, so repeated calls start at most
     * one locate at a time.
     */
    private static AtomicBoolean refreshing = new AtomicBoolean(false);

    public static void saveSelectedCity(City city) {
        synchronized (lock) {
            selectedCity = city;
        }
        // Gson writes a null city as the text "null"; getSelectedCity parses that back to null and
        // falls through to the IP city.
        Gson gson = new Gson();
        Settings.putString("last_selected_city", gson.toJson(selectedCity));
    }

    public static City getSelectedCity() {
        // Double-checked loading: memory first, then the JSON saved under last_selected_city, then
        // the IP city from AppConfig. If every source is null the field stays null and the lookup
        // repeats on the next call.
        if (selectedCity == null) {
            synchronized (lock) {
                if (selectedCity == null) {
                    String cacheCity = Settings.getString("last_selected_city");
                    if (!TextUtils.isEmpty(cacheCity)) {
                        Gson gson = new Gson();
                        selectedCity = gson.fromJson(cacheCity, City.class);
                    }
                    if (selectedCity == null) {
                        AppConfig config = AppConfig.getInstance();
                        if (config != null) {
                            selectedCity = config.getIpCity();
                        }
                    }
                }
            }
        }
        return selectedCity;
    }

    public static void saveSelectedArea(City city) {
        synchronized (lock) {
            selectedArea = city;
        }
        Gson gson = new Gson();
        // A null area is saved as an empty string, which getSelectedArea skips instead of parsing.
        String json = city != null ? gson.toJson(selectedArea) : "";
        Settings.putString("last_selected_area", json);
    }

    public static City getSelectedArea() {
        // Same lazy load as getSelectedCity, but with no fallback beyond the saved JSON.
        if (selectedArea == null) {
            synchronized (lock) {
                if (selectedArea == null) {
                    String cacheCity = Settings.getString("last_selected_area");
                    if (!TextUtils.isEmpty(cacheCity)) {
                        Gson gson = new Gson();
                        selectedArea = gson.fromJson(cacheCity, City.class);
                    }
                }
            }
        }
        return selectedArea;
    }

    /**
     * Precedence is located city, then selected area, then selected city; e.g. with no fix yet and
     * an area chosen, the area is returned. Reading locatedCity directly here never starts a
     * refresh.
     */
    public static City getCurrentCity() {
        if (locatedCity != null) {
            return locatedCity;
        }
        City cacheCity = getSelectedCity();
        if (getSelectedArea() != null) {
            return getSelectedArea();
        }
        return cacheCity;
    }

    public static City getLocatedCity() {
        // A missing or expired fix triggers a refresh, but this call still returns the current
        // value, possibly null or stale; the new city appears only after locate's observer runs.
        if (locatedCity == null || locatedCity.isExpireTime()) {
            // compareAndSet lets a single caller start the refresh. The flag is cleared only in
            // onLocated, which every result path of locate reaches; onLocateFailed leaves it set.
            if (refreshing.compareAndSet(false, true)) {
                Timber.e("位置信息过期-开始刷新:%s", locatedCity != null ? locatedCity.toString() : "is null");
                locate(new OnLocateListener() {
                    @Override
                    public void onLocated(int mode, LocationResult result, City city) {
                        refreshing.set(false);
                        TrackerImpl.reportLocation();
                    }

                    @Override
                    public void onLocateFailed() {
                    }
                });
            }
        }
        return locatedCity;
    }

    /**
     * The last device fix: the city it lies in, with the fix's coordinates and address; null
     * before the first fix. Unlike getLocatedCity, this starts no refresh.
     */
    public static City getLastLocation() {
        return locatedCity;
    }

    /**
     * Uses mode 0, which resolves the full City from the server.
     */
    public static void locate(final OnLocateListener locateListener) {
        locate(0, locateListener);
    }

    /**
     * mode = 1,只回调LocationResult,不用详细的city信息
     */
    public static void locate(final int mode, final OnLocateListener locateListener) {
        LocationHelper locateHelper = new LocationHelper();
        locateHelper.locate(new LocationHelper.OnLocationChangedListener() {
            @Override
            public void onLocationStart() {
                if (locateListener != null) {
                    locateListener.onLocateFailed();
                }
            }

            @Override
            public void onLocationResult(final LocationResult result) {
                // A failed or null fix reports onLocated with both result and city null.
                if (result != null && result.success) {
                    // Mode 1 hands back the raw fix and touches neither the server nor
                    // locatedCity.
                    if (1 == mode) {
                        if (locateListener != null) {
                            locateListener.onLocated(mode, result, null);
                        }
                        return;
                    }
                    ApiService apiService = HttpUtils.createService(ApiService.class);
                    // The fix's city code is sent with the "amap" source to get the app's City
                    // record.
                    final LiveData<BaseResult<City>> liveData = apiService.fetchCityByLocation("amap", result.cityCode);
                    // LiveData.observeForever must be called on the main thread, so registration
                    // is posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> liveData.observeForever(new Observer<BaseResult<City>>() {
                        @Override
                        public void onChanged(BaseResult<City> payload) {
                            // Removing the observer on the first value makes this a one-shot
                            // callback for each locate call.
                            liveData.removeObserver(this);
                            if (payload != null && payload.isSuccess()) {
                                if (payload.payload != null) {
                                    boolean sameLocate = false;
                                    // An address equal to the previous one counts as the same
                                    // place; an empty address never matches, so it is always
                                    // treated as a change.
                                    if (!TextUtils.isEmpty(result.address) && locatedCity != null && result.address.equals(locatedCity.getAddress())) {
                                        sameLocate = true;
                                    }
                                    if (!TextUtils.isEmpty(result.address)) {
                                        payload.payload.setAddress(result.address);
                                    }
                                    // The server City keeps its own fields but takes the fix's
                                    // coordinates, address and the current time as its last time
                                    // before it replaces locatedCity.
                                    payload.payload.setLatitude(result.latitude);
                                    payload.payload.setLongitude(result.longitude);
                                    City lastCity = locatedCity;
                                    locatedCity = payload.payload;
                                    locatedCity.setLastTime(System.currentTimeMillis());
                                    //上一次位置与本次位置相差1公里及以上，进行通知位置变化了
                                    if (!sameLocate && lastCity != null) {
                                        // Straight-line distance in meters between the previous
                                        // and the new fix; e.g. 1200 m posts NotifyEvent(-2031)
                                        // while 800 m posts nothing. There is no event on the
                                        // first fix, because lastCity is null.
                                        float distance = AMapUtils.calculateLineDistance(new LatLng(lastCity.getLatitude(), lastCity.getLongitude()), new LatLng(result.latitude, result.longitude));
                                        if (distance > 1000) {
                                            EventBus.getDefault().post(new NotifyEvent(-2031));
                                        }
                                    }
                                    if (sameLocate) {
                                        Timber.e("位置信息-刷新完成,位置没有改变:%s", locatedCity != null ? locatedCity.toString() : "is null");
                                    } else {
                                        Timber.e("位置信息-刷新完成，位置发生变化:%s", locatedCity != null ? locatedCity.toString() : "is null");
                                    }
                                }
                                // Here the listener always gets a null LocationResult; the city is
                                // null when the response has no payload, and then locatedCity is
                                // unchanged.
                                if (locateListener != null) {
                                    locateListener.onLocated(mode, null, payload.payload);
                                }
                            } else {
                                // A failed server response also leaves locatedCity unchanged.
                                if (locateListener != null) {
                                    locateListener.onLocated(mode, null, null);
                                }
                            }
                        }
                    }));
                } else {
                    if (locateListener != null) {
                        locateListener.onLocated(mode, null, null);
                    }
                }

            }
        });
    }

    /**
     * onLocated carries the raw fix only in mode 1 and the server City only in other modes; either
     * may be null on failure.
     */
    public interface OnLocateListener {
        void onLocated(int mode, LocationResult result, City city);

        void onLocateFailed();
    }

    /**
     * Requests fine and coarse location; the listener is set before request() so the outcome
     * reaches it.
     */
    public static void requestLocationPermission(Activity acticity) {
        PermissionManager.Builder builder = PermissionManager.request(acticity);
        builder.setListener((allowed, denied, grantResults, onceDenied) -> {
            // If permission is refused, the dialog offers the app settings screen. If permission
            // is granted but location services are off, it offers the PermissionPageUtils page
            // instead. Nothing is shown when both checks pass.
            if (!allowed) {
                androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(acticity);
                builder1.setTitle(R.string.permission_request);
                builder1.setMessage(R.string.permission_info_location);
                builder1.setPositiveButton("去设置", (dialog, which) -> {
                    PermissionManager.openAppSettings((Context) acticity);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                builder1.setNegativeButton("取消", null);
                builder1.show();
            } else {
                try {
                    Boolean isEnable = isLocationEnabled2(acticity);
                    if (!isEnable) {
                        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(acticity);
                        builder1.setTitle(R.string.localtion_request);
                        builder1.setMessage(R.string.localtion_info_location);
                        builder1.setPositiveButton("去设置", (dialog, which) -> {
                            PermissionPageUtils.openPermissionPage(acticity);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        builder1.setNegativeButton("取消", null);
                        builder1.show();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

        });
        builder.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        builder.request();
    }

    /**
     * Builds JSON by hand, with the selected city fields at the top level and the selected area
     * nested under "area". With only an area the result is {"area":{...}}, and with neither it is
     * {}.
     */
    public static String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        City selectedCity = getSelectedCity();
        if (selectedCity != null) {
            // id and amapCityId are written as quoted strings, while the coordinates are bare
            // numbers.
            sb.append("\"id\":\"").append(selectedCity.getId()).append("\",");
            sb.append("\"amapCityId\":\"").append(selectedCity.getAmapCityId()).append("\",");
            sb.append("\"name\":\"").append(selectedCity.getName()).append("\",");
            sb.append("\"address\":\"").append(selectedCity.getAddress()).append("\",");
            sb.append("\"lng\":").append(selectedCity.getLongitude()).append(",");
            sb.append("\"lat\":").append(selectedCity.getLatitude());
        }
        City selectedArea = getSelectedArea();
        if (selectedArea != null) {
            // A comma is needed only when city fields were written, that is, when the buffer holds
            // more than the opening brace.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append("\"area\":{");
            sb.append("\"id\":\"").append(selectedArea.getId()).append("\",");
            sb.append("\"name\":\"").append(selectedArea.getName()).append("\",");
            sb.append("\"address\":\"").append(selectedArea.getAddress()).append("\",");
            sb.append("\"lng\":").append(selectedArea.getLongitude()).append(",");
            sb.append("\"lat\":").append(selectedArea.getLatitude()).append(",");
            sb.append("\"zoneId\":").append(selectedArea.getZoneId());
            sb.append('}');
        }

        sb.append("}");
        return sb.toString();
    }

    /**
     * API 28 and later ask LocationManager directly; older versions read Secure.LOCATION_MODE and
     * treat a missing setting as off. Any exception yields false, so the result is never null.
     */
    public static Boolean isLocationEnabled2(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {//28:pie
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                return locationManager.isLocationEnabled();
            } else {
                int locationMode = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_OFF);
                return locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
