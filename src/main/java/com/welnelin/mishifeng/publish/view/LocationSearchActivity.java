/*
 * Lets the user pick a restaurant location and hands it back to the caller as a serializable
 * "location" result extra. On create it loads nearby locations. Typing in the search box swaps the
 * nearby list for a search result list, both fed by LocationViewModel. Tapping a search result
 * does one of three things: it finishes at once, it opens the create-restaurant page with request
 * code 4, or it first submits a new shop through CreateRestaurantViewModel and finishes when that
 * succeeds. selectedLocation is the shared state. Each path sets it before finishWithLocation
 * reads it, and it is kept across recreation through the saved instance state.
 */
package com.welnelin.mishifeng.publish.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.BranchLocation;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.model.LocationPageModel;
import com.welnelin.mishifeng.publish.model.ShopResult;
import com.welnelin.mishifeng.publish.view.adapter.LocationRestaurantAdapter;
import com.welnelin.mishifeng.publish.view.adapter.LocationSearchResultAdapter;
import com.welnelin.mishifeng.publish.viewmodel.CreateRestaurantViewModel;
import com.welnelin.mishifeng.publish.viewmodel.LocationViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

@Route(path = "/publish/location")
public class LocationSearchActivity extends MSFBaseActivity {
    private RecyclerView searchResultList;
    private RecyclerView nearbyList;
    private EditText searchInput;
    private LocationRestaurantAdapter nearbyAdapter;
    private LocationSearchResultAdapter searchResultAdapter;
    /**
     * The location being chosen. It starts as the caller's extra, is replaced by each tapped item,
     * and is the object finishWithLocation returns.
     */
    private BranchLocation selectedLocation;
    private LocationViewModel locationViewModel;
    private CreateRestaurantViewModel restaurantViewModel;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_activity_location_search);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        // The caller's location is only the starting value; when the activity is recreated, the
        // saved bundle's value replaces it below.
        selectedLocation = (BranchLocation) getIntent().getSerializableExtra("location");
        if (savedInstanceState != null) {
            selectedLocation = (BranchLocation) savedInstanceState.getSerializable("selected_location");
        }
        loadingDialog = LoadingDialog.create(this);
        restaurantViewModel = new ViewModelProvider(this).get(CreateRestaurantViewModel.class);
        // Shows the loading dialog while shop creation runs. If the resource or the dialog is
        // null, the handler only makes sure the dialog is dismissed and stops.
        restaurantViewModel.getShopResult().observe(this, resource -> {
            if (resource == null || loadingDialog == null) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                return;
            }
            switch (resource.status) {
                case LOADING:
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                case ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(resource.getMessage());
                    break;
                case SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (resource.data != null) {
                        ShopResult shopResult = (ShopResult) resource.data;
                        // The new temporary id goes onto the item tapped in the search list,
                        // because the click handler set selectedLocation before calling
                        // submitShop; setting selectedLocation later would attach the id to the
                        // wrong item.
                        selectedLocation.setBranchTmpId(shopResult.getId());
                        searchResultList.setVisibility(View.GONE);
                        nearbyList.setVisibility(View.VISIBLE);
                        finishWithLocation();
                    }
                    break;
                default:
                    break;
            }
        });
        locationViewModel = new ViewModelProvider(this).get(LocationViewModel.class);
        // Only SUCCESS is handled. A null list becomes an empty one, so the adapter is cleared
        // rather than left stale. Area locations are replaced only when the response has a
        // non-empty near list; otherwise the earlier ones stay.
        locationViewModel.getNearbyResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    LocationPageModel page = (LocationPageModel) resource.data;
                    if (page == null) return;
                    ArrayList<BranchLocation> list = page.getList();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (page.getNear() != null && !page.getNear().isEmpty()) {
                        nearbyAdapter.setAreaLocations(page.getNear());
                    }
                    nearbyAdapter.setSearchResults(list);
                    break;
                default:
                    break;
            }
        });
        locationViewModel.getSearchResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // The page is cast to the location page model but used through the base Page
                    // type, so the adapter receives an untyped list.
                    Page page = (LocationPageModel) resource.data;
                    if (page == null) return;
                    ArrayList list = page.getList();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (searchResultList != null) {
                        searchResultAdapter.setResults(searchResultList, list);
                    }
                    break;
                default:
                    break;
            }
        });
        // Order matters. initView creates the adapters that the observers above call into, and
        // initData then triggers the first nearby load.
        initView();
        initData();
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        PermissionManager.Builder builder = PermissionManager.with(this);
        builder.setListener((isGranted, permissions, grantResults, requestCode) -> {

            // On denial, a dialog explains that location access is needed and offers a button that
            // opens the app's system settings. Nothing is requested again automatically.
            if (!isGranted) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(R.string.permission_request);
                builder1.setMessage(R.string.permission_info_location);
                builder1.setPositiveButton("设置", (dialog, which) -> {
                    PermissionManager.openAppSettings(this);
                    SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                });
                builder1.setNegativeButton("好", null);
                builder1.show();
            }else {
                nearbyAdapter.releaseAreaHolder();
            }
        });
        builder.setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        builder.request();
    }

    /**
     * Returns selectedLocation with RESULT_OK and closes the page. selectedLocation must be
     * non-null here. An empty address is filled with the branch name before the location is sent
     * back.
     */
    private void finishWithLocation() {
        KeyboardUtil.hideKeyboard(this);
        if (TextUtils.isEmpty(selectedLocation.getAddress())) {
            selectedLocation.setAddress(selectedLocation.getBranchName());
        }
        Intent intent = new Intent();
        intent.putExtra("location", selectedLocation);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4: 新建餐厅页面的请求码
        if (resultCode != RESULT_OK || requestCode != 4) {
            return;
        }
        if (data == null) {
            return;
        }
        // Only a RESULT_OK reply from the create-restaurant page that carries a location replaces
        // the selection and finishes; any other reply leaves this page open.
        BranchLocation location = (BranchLocation) data.getSerializableExtra("location");
        if (location == null) {
            return;
        }
        selectedLocation = location;
        finishWithLocation();
        finish();
    }

    private void initData() {
        // Runs once on create. Its result arrives through the nearby observer registered in
        // onCreate.
        locationViewModel.loadNearbyLocations(null);
    }

    private void initView() {
        TextView tvCancle = findViewById(R.id.tv_cancle);
        tvCancle.setText(R.string.cancel);
        // Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
        tvCancle.setOnClickListener(view -> {
            KeyboardUtil.hideKeyboard(this);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter gets the keyword on every change, before the empty check, so it
                // always holds the current box text. Each non-empty change starts a new search.
                // Clearing the box only shows the nearby list again and sends no request.
                searchResultAdapter.setKeyword(s.toString());
                if (TextUtils.isEmpty(s.toString())) {
                    searchResultList.setVisibility(View.GONE);
                    nearbyList.setVisibility(View.VISIBLE);
                } else {
                    searchResultList.setVisibility(View.VISIBLE);
                    nearbyList.setVisibility(View.GONE);
                    locationViewModel.searchLocation(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        searchInput = findViewById(R.id.et_search_keywords);
        searchInput.setHint("搜索美食坐标");
        searchInput.addTextChangedListener(textWatcher);

        nearbyList = findViewById(R.id.layout_restaurant_list);
        nearbyList.setLayoutManager(new LinearLayoutManager(this));
        nearbyList.setNestedScrollingEnabled(false);
        nearbyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        nearbyAdapter = new LocationRestaurantAdapter(this);
        // A nearby item is returned directly, with no shop-creation step.
        nearbyAdapter.setItemClickListener(branchLocation -> {
            selectedLocation = branchLocation;
            finishWithLocation();
        });
        nearbyList.setAdapter(nearbyAdapter);

        searchResultList = findViewById(R.id.layout_search_result);
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        searchResultAdapter = new LocationSearchResultAdapter(this);
        searchResultList.setAdapter(searchResultAdapter);
        // An item with a non-empty getUnknown opens the create-restaurant page, and its result
        // comes back in onActivityResult. An item with zero id and zero temporary id is first
        // created as a shop. Any other item is returned at once.
        searchResultAdapter.setItemClickListener(branchLocation -> {
            selectedLocation = branchLocation;
            if (!TextUtils.isEmpty(branchLocation.getUnknown())) {
                JumpService.navigateForResult(this, 4, "/publish/createrestaurant", Bundle.EMPTY);
            } else {
                // 未收录的地点先创建临时餐厅
                if (TextUtils.isEmpty(branchLocation.getUnknown()) && branchLocation.getId() == 0 && branchLocation.getBranchTmpId() == 0) {
                    // The shop is created from the item's name, zone and address, with category 0
                    // and empty contact fields. The request is asynchronous, so the page finishes
                    // only in the shop observer's SUCCESS branch.
                    HashMap<String, Object> requestParams = new HashMap<>();
                    requestParams.put("branch_name", branchLocation.getBranchName());
                    requestParams.put("zone_id", branchLocation.getZoneId());
                    requestParams.put("address", branchLocation.getAddress());
                    requestParams.put("cat_id", 0);
                    requestParams.put("contactor", "");
                    requestParams.put("mobile", "");
                    restaurantViewModel.submitShop(requestParams);
                } else {
                    finishWithLocation();
                    searchResultList.setVisibility(View.GONE);
                    nearbyList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it takes precedence over the intent extra.
        outState.putSerializable("selected_location", selectedLocation);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, so no result is set and the caller receives RESULT_CANCELED.
        finish();
    }
}
