/*
 * Lets the user pick a city from one list or use the located city, and returns the choice to the
 * caller as an activity result rather than saving it. onCreate registers the view-model observer,
 * builds the views and requests location permission; onPostCreate then shows the loading dialog
 * and starts the refresh. Every pick goes through onItemClick, which puts the name and id into the
 * result intent and finishes.
 */
package com.welnelin.mishifeng.city.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.mishifeng.city.R;
import com.welnelin.mishifeng.city.model.CityItem;
import com.welnelin.mishifeng.city.model.CityListModel;
import com.welnelin.mishifeng.city.view.adapter.SelectCityAdapter;
import com.welnelin.mishifeng.city.viewmodel.CityListViewModel;
import com.welnelin.mishifeng.city.widget.OnCityItemClickListener;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.locate.LocationResult;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

@Route(path = "/city/selectcity")
public class SelectCityActivity extends MSFBaseActivity implements OnCityItemClickListener {

    private TextView locationView;
    private SelectCityAdapter cityAdapter;
    private LoadingDialog loadingDialog;
    private CityListViewModel viewModel;
    /**
     * Set by a successful locate; the location tap reads it when clicked.
     */
    private City locatedCity;

    /**
     * Requests fine and coarse location; on denial a dialog offers to open app settings, and on
     * grant a locate starts.
     */
    private void requestLocationPermission() {
        PermissionManager.Builder builder = PermissionManager.request(this);
        builder.setListener((granted, permissions, results, requestCode) -> {
            if (!granted) {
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
     * Shows the dialog directly before refreshing; the observer also shows it on LOADING and
     * dismisses it on SUCCESS, ERROR or a null resource.
     */
    private void initData() {
        loadingDialog.showSafely();
        viewModel.refresh();
    }

    private void initView() {
        findViewById(R.id.btn_nav_back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("选择城市");

        locationView = findViewById(R.id.tv_location);

        RecyclerView rvList = findViewById(R.id.rv_city_list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        cityAdapter = new SelectCityAdapter(this);
        // An empty source tag is passed because onItemClick here ignores the source.
        cityAdapter.setClickListener("", this);
        rvList.setAdapter(cityAdapter);
    }

    /**
     * Each call starts one locate and writes status text into locationView.
     */
    public void locateCity() {
        LocateUtils.locate(new LocateUtils.OnLocateListener() {
            @Override
            public void onLocateFailed() {
                // Failure here only changes the text; the click listener is left as it was.
                locationView.setText("(定位中...)");
            }

            @Override
            public void onLocated(int errorCode, LocationResult result, City city) {
                // The callback can arrive while the activity is finishing; returning early keeps
                // it from touching that screen's views.
                if (locationView == null || isFinishing()) {
                    return;
                }
                if (city != null) {
                    locatedCity = city;
                    locationView.setText(city.getName());
                    // For status 1 the view shows the name and becomes tappable; otherwise the
                    // not-open text replaces the name and the listener is removed.
                    if (city.getStatus() == 1) { // 开通
                        locationView.setText(locatedCity.getName());
                        locationView.setOnClickListener(v -> {
                            if (locatedCity != null) {
                                // Only id and name are copied, which is all onItemClick puts into
                                // the result.
                                CityItem item = new CityItem();
                                item.setId(locatedCity.getId());
                                item.setName(locatedCity.getName());
                                onItemClick("", item);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        });
                    } else {
                        locationView.setText("(暂未开通)，您可以选择其他感兴趣的城市");
                        locationView.setOnClickListener(null);
                    }
                } else {
                    // A failed locate leaves any earlier click listener attached.
                    locationView.setText("(获取定位失败，点击屏幕重试一下)");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_activity_select_city);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        loadingDialog = LoadingDialog.create(this);
        viewModel = new ViewModelProvider(this).get(CityListViewModel.class);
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
                    cityAdapter.setItems(data.getList());
                    break;
                case ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        });
        initView();
        requestLocationPermission();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onItemClick(String source, CityItem item) {
        Intent intent = new Intent();
        intent.putExtra("key_select_city_result_name", item.getName());
        intent.putExtra("key_select_city_result_id", item.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

}
