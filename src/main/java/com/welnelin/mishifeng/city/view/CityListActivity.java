/*
 * Shows a city picker with the device's located city, up to three recently chosen cities, a
 * two-column grid of hot cities and the full list, and records the user's choice. onCreate
 * registers a LiveData observer on the view model that drives the loading dialog and fills the hot
 * and full lists, then builds the views, restores history, starts a refresh and asks for location.
 * Taps on the located, history, hot and full-list entries all end in selectCity, which saves the
 * city, posts a NotifyEvent, rewrites the history JSON in Settings, may navigate home, and
 * finishes.
 */
package com.welnelin.mishifeng.city.view;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.city.R;
import com.welnelin.mishifeng.city.model.CityItem;
import com.welnelin.mishifeng.city.model.CityListModel;
import com.welnelin.mishifeng.city.view.adapter.HotCityListAdapter;
import com.welnelin.mishifeng.city.viewmodel.CityListViewModel;
import com.welnelin.mishifeng.city.widget.CityListLayout;
import com.welnelin.mishifeng.city.widget.OnCityItemClickListener;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.locate.LocationResult;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.GridDividerItemDecoration;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.LocationLayout;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@Route(path = "/city/list")
public class CityListActivity extends MSFBaseActivity implements OnCityItemClickListener {

    private Toolbar toolbar;
    private LoadingDialog loadingDialog;
    private CityListViewModel viewModel;
    /**
     * Last city from a successful locate; click listeners read it when tapped, so a later locate
     * result changes what a tap selects.
     */
    private City locatedCity;
    /**
     * Recent picks, newest first, read from JSON under "key.city.history" and rewritten by
     * selectCity; it stays null when nothing was stored, so selectCity creates it when needed.
     */
    private ArrayList<CityItem> cityHistory;
    private LocationLayout locationLayout;
    private CityListLayout historyLayout;
    private HotCityListAdapter hotCityAdapter;
    private CityListLayout allCitiesLayout;
    /**
     * When true, selectCity skips navigation to the home route and only finishes.
     */
    private boolean isTablet;

    /**
     * Requests fine and coarse location; on denial it logs, tracks and shows a dialog whose
     * positive button opens app settings, and on grant it starts another locate.
     */
    private void requestLocationPermission() {
        PermissionManager.Builder builder = PermissionManager.request(this);
        builder.setListener((granted, permissions, results, requestCode) -> {
            if (!granted) {
                Timber.e("定位权限未开启");
                TrackManager.trackCityOption("未开启定位");
                AlertDialog.Builder buider = new AlertDialog.Builder(this);
                buider.setTitle(R.string.permission_request);
                buider.setMessage(R.string.permission_info_location);
                buider.setPositiveButton("去设置", (dialog, which) -> {
                    PermissionManager.openAppSettings(this);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                buider.setNegativeButton("取消", null);
                buider.show();
            } else {
                locateCity();
            }
        });
        builder.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        builder.request();
    }

    /**
     * Starts a locate, restores history and asks the view model to refresh; initView must have run
     * first because historyLayout is used here. The history section is hidden when the stored JSON
     * is empty, parses to null, or parses to an empty list.
     */
    private void initData() {
        locateCity();
        String json = Settings.getString("key.city.history");
        if (!TextUtils.isEmpty(json)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CityItem objects rather than maps.
            Type type = new TypeToken<ArrayList<CityItem>>() {
            }.getType();
            cityHistory = new Gson().fromJson(json, type);
            if (cityHistory != null && !cityHistory.isEmpty()) {
                historyLayout.setCityList(cityHistory);
                historyLayout.setVisibility(View.VISIBLE);
            } else {
                historyLayout.setVisibility(View.GONE);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        // Results come back through the observer registered in onCreate.
        viewModel.refresh();
    }

    /**
     * Finds views and registers this activity as click listener; each section passes its own
     * source tag, which onItemClick uses as the tracking event name.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        tvTitle.setText("城市选择");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        locationLayout = findViewById(R.id.layout_location);
        historyLayout = findViewById(R.id.layout_history);
        historyLayout.setTitle("历史访问城市");
        historyLayout.setItemBackground(R.drawable.city_bg_btn_history);
        historyLayout.setItemClickListener("c_city_history", this);

        RecyclerView rvHot = findViewById(R.id.hot_list);
        // Two columns with a 6dp divider; nested scrolling is off so the grid moves with its
        // scrolling parent instead of scrolling on its own.
        rvHot.setLayoutManager(new GridLayoutManager(this, 2));
        rvHot.addItemDecoration(new GridDividerItemDecoration(DipUtil.dipToPx(this, 6.0F), 0));
        rvHot.setNestedScrollingEnabled(false);
        hotCityAdapter = new HotCityListAdapter(this);
        hotCityAdapter.setClickListener("c_city_hot", this);
        rvHot.setAdapter(hotCityAdapter);

        allCitiesLayout = findViewById(R.id.layout_city_list);
        allCitiesLayout.setTitle("全部城市");
        allCitiesLayout.setItemClickListener("c_city_all", this);
    }

    /**
     * Runs a locate and updates locationLayout from the callbacks. It is called from initData and
     * again after permission is granted, so the callbacks can run more than once and the latest
     * one sets locatedCity and the click listener.
     */
    public void locateCity() {
        LocateUtils.locate(new LocateUtils.OnLocateListener() {
            @Override
            public void onLocateFailed() {
                TrackManager.trackCityOption("定位中");
                locationLayout.setLocationDescText("(定位中...)");
                locationLayout.setOnClickListener(v -> {
                    if (locatedCity != null) {
                        selectCity(locatedCity);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }

            @Override
            public void onLocated(int errorCode, LocationResult result, City city) {
                // The callback can arrive while the activity is finishing; returning early keeps
                // it from touching that screen's views.
                if (locationLayout == null || isFinishing()) {
                    return;
                }
                if (city != null) {
                    TrackManager.trackCityOption("定位成功");
                    locatedCity = city;
                    locationLayout.setLocationText(city.getAddress());
                    // Only status 1 makes the row tappable; any other status shows the not-open
                    // text and removes the listener.
                    if (city.getStatus() == 1) { // 开通
                        locationLayout.setLocationDescText("");
                        locationLayout.setOnClickListener(v -> {
                            if (locatedCity != null) {
                                selectCity(locatedCity);
                                Tracker.trackEventValue("c_city_current", String.valueOf(locatedCity.getId()));
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        });
                    } else {
                        locationLayout.setLocationDescText("(暂未开通)，您可以选择其他感兴趣的城市");
                        locationLayout.setOnClickListener(null);
                    }
                } else {
                    // With no city, any listener set by an earlier call stays in place.
                    TrackManager.trackCityOption("定位失败");
                    locationLayout.setLocationDescText("(获取定位失败，点击重试一下)");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_activity_city_list);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        loadingDialog = LoadingDialog.create(this);
        // Stored once here; selectCity reads it to decide whether to navigate.
        isTablet = PhoneUtils.hasMultipleActivitiesRunning(this);
        viewModel = new ViewModelProvider(this).get(CityListViewModel.class);
        // A null resource only dismisses the dialog. On SUCCESS with null data the dialog is
        // dismissed but both lists keep their current content.
        viewModel.getCityList().observe(this, resource -> {
            if (resource == null) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                return;
            }
            switch (resource.status) {
                case LOADING:
                    if (loadingDialog != null) {
                        loadingDialog.showSafely();
                    }
                    break;
                case SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    CityListModel data = resource.data;
                    if (data == null) {
                        return;
                    }
                    ArrayList<CityItem> hotCities = data.getHot();
                    hotCityAdapter.setItems(hotCities);
                    ArrayList<CityItem> cities = data.getList();
                    allCitiesLayout.setCityList(cities);
                    break;
                case ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        });
        // initView must run before initData, which writes to historyLayout, and the view model and
        // observer must already exist when initData calls refresh.
        initView();
        initData();
        requestLocationPermission();
    }

    @Override
    public void onItemClick(String source, CityItem item) {
        City city = new City();
        city.setId(item.getId());
        city.setName(item.getName());
        city.setAddress(item.getAddress());
        city.setLatitude(item.getLatitude());
        city.setLongitude(item.getLongitude());
        city.setAmapCityId(item.getAmapCityId());
        city.setBaiduCityId(item.getBaiduCityId());
        city.setZoneId(item.getZoneId());
        selectCity(city);
        Tracker.trackEventValue(TextUtils.isEmpty(source) ? "citylist" : source, String.valueOf(city.getId()));
    }

    /**
     * Saves the city and clears the saved area, posts a NotifyEvent, then updates history. After
     * that it navigates to the home route unless isTablet, sets the two Settings flags and
     * finishes.
     */
    private void selectCity(City city) {
        LocateUtils.saveSelectedCity(city);
        LocateUtils.saveSelectedArea(null);
        EventBus.getDefault().post(new NotifyEvent(-203));
        // 将选中城市加入历史记录并去重
        if (cityHistory == null) {
            cityHistory = new ArrayList<>();
        }
        // The new pick goes to the front, then the loop keeps first occurrences, judged by
        // CityItem.equals, up to three. Example: history [A, B, C] and picking B gives [B, A, B,
        // C], then [B, A, C]; picking D instead gives [D, A, B, C], cut to [D, A, B].
        cityHistory.add(0, CityItem.from(city));
        ArrayList<CityItem> history = new ArrayList<>();
        for (int i = 0; i < cityHistory.size(); i++) {
            CityItem it = cityHistory.get(i);
            if (!history.contains(it)) {
                history.add(it);
            }
            // 最多保存三条信息
            if (history.size() >= 3) {
                break;
            }
        }
        // Clearing and refilling keeps the same list object in the field, and the JSON is written
        // from the trimmed list.
        cityHistory.clear();
        cityHistory.addAll(history);
        Settings.putString("key.city.history", new Gson().toJson(cityHistory));
        if (!isTablet) {
            JumpService.navigateFrom(this, "/main/home", Bundle.EMPTY, false);
        }
        Settings.putString("first", "false");
        Settings.putString("UserSelectedCity", "true");
        finish();
    }

}
