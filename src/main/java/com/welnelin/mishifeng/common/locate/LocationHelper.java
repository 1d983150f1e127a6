/*
 * Runs a one-shot AMap device location and reports the outcome to an OnLocationChangedListener as
 * a LocationResult. locate first checks that both coarse and fine location permissions are
 * granted. It then builds a fresh helper, attaches the listener, and calls init and start; init
 * creates the client with the options from createClientOption and registers locationListener. When
 * the SDK calls back, locationListener converts the AMapLocation, notifies the listener, then
 * stops and destroys the client. init must run before start or stopLocation, because both
 * dereference locationClient, which destroy sets back to null.
 */
package com.welnelin.mishifeng.common.locate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welnelin.android.arch.platform.BaseApplication;

import timber.log.Timber;

public class LocationHelper {

    /**
     * Both entries must be granted; hasLocationPermissions returns false at the first one that is
     * not.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Created by init and cleared by destroy; start and stopLocation assume it is non-null.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    /**
     * Receives results from locationListener; when it is null, results are only logged.
     */
    private OnLocationChangedListener listener;

    /**
     * Callback pair for locate: onLocationStart fires once before the SDK is started, and
     * onLocationResult gets null when permissions are missing, otherwise a success or failure
     * result.
     */
    public interface OnLocationChangedListener {
        void onLocationStart();

        void onLocationResult(LocationResult result);
    }

    /**
     * Checks against the application context, so it only reads the current grant state and never
     * asks the user for anything.
     */
    private static boolean hasLocationPermissions() {
        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds options for a single high-accuracy fix with reverse-geocoded address fields, a 30000
     * ms (30 s) network timeout and cached locations allowed.
     */
    private AMapLocationClientOption createClientOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(
                AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
        option.setGpsFirst(false); //可选，设置是否gps优先

        //可选，设置网络请求超时时间
        option.setHttpTimeOut(30000);
        option.setInterval(2000);//可选，设置定位间隔
        option.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        // Single-shot mode pairs with locationListener, which stops and destroys the client after
        // its first callback.
        option.setOnceLocation(true);//可选，设置是否单次定位
        option.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // This setter is static, so the protocol is set on the SDK class rather than on this
        // option object.
        AMapLocationClientOption.setLocationProtocol(
                AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        option.setSensorEnable(false);//可选，设置是否使用传感器
        option.setWifiScan(true); //可选，设置是否开启wifi扫描
        option.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言

        return option;
    }

    /**
     * Works on a new LocationHelper, so this instance's client and listener fields stay untouched;
     * each call gets its own client, which that client's callback destroys.
     */
    public void locate(OnLocationChangedListener listener) {
        // Without permissions the listener gets null rather than LocationResult.failure(), and
        // onLocationStart is skipped, so callers must handle a null result.
        if (!hasLocationPermissions()) {
            if (null != listener) {
                listener.onLocationResult(null);
            }
            return;
        }
        if (null != listener) {
            listener.onLocationStart();
        }
        LocationHelper helper = new LocationHelper();
        helper.setListener(listener);
        helper.init(BaseApplication.getInstance());
        helper.start();
    }

    /**
     * 声明定位回调监听器
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            LocationResult result;
            if (amapLocation != null) {
                // An error code of 0 means success; any other code, or a null location, yields
                // failure(), whose coordinates stay 0.0 and whose strings stay null.
                if (amapLocation.getErrorCode() == 0) {
                    result = LocationResult.fromLocation(
                            amapLocation.getLongitude(),
                            amapLocation.getLatitude(),
                            amapLocation.getAccuracy(),
                            amapLocation.getCountry(),
                            amapLocation.getProvince(),
                            amapLocation.getCity(),
                            amapLocation.getDistrict(),
                            amapLocation.getCityCode(),
                            amapLocation.getAdCode(),
                            amapLocation.getAddress()
                    );

                    //定位详细地址
                    result.street = amapLocation.getStreet();//街道信息
                    result.poiName = amapLocation.getPoiName();//地标信息
                    result.aoiName = amapLocation.getAoiName();//当前定位点的AOI信息
                    result.description = amapLocation.getDescription();//描述信息
                } else {
                    //定位失败
                    result = LocationResult.failure();
                }
            } else {
                result = LocationResult.failure();
            }

            // Every result, success or failure, is logged through LocationResult.toString.
            Timber.d(result.toString());
            if (null != listener) {
                listener.onLocationResult(result);
            }

            // Stop must come before destroy, because destroy nulls locationClient and stopLocation
            // would then throw a NullPointerException.
            stopLocation();
            destroy();
        }
    };

    /**
     * 停止定位
     */
    public void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * 初始化定位
     */
    public void init(Context context) {
        // The key is set on the client class before the client is constructed.
        AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");

        //初始化定位
        locationClient = new AMapLocationClient(context);
        // Options are kept in clientOption so that start can apply them again just before
        // starting.
        clientOption = createClientOption();
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(clientOption);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 销毁定位客户端
     */
    public void destroy() {
        // The null check makes repeated destroy calls harmless; after destroy, init must run again
        // before start.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
    }

    /**
     * 启动网络定位
     */
    public void start() {
        // 设置定位参数
        locationClient.setLocationOption(clientOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Must be set before a result arrives, since locationListener reads this field at callback
     * time.
     */
    public void setListener(OnLocationChangedListener listener) {
        this.listener = listener;
    }
}
