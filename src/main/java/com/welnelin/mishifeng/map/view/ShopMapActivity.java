/*
 * Hosts the shop map. It reads the shop's lat, lng, title and address from the launching intent,
 * centers the AMap view on the shop, and shows the name and address. It creates the
 * activity-scoped ShopMapViewModel, subscribes to its route result, bus path detail and location,
 * then posts a route request. Walk and drive results are drawn as overlays, a selected bus path is
 * drawn from the detail map, and location changes move the camera. Tapping the route text opens
 * MapBottomDialogFragment, whose pages share the same view model, and the toolbar menu hands the
 * shop to an installed external map app.
 */
package com.welnelin.mishifeng.map.view;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.overlay.BusRouteOverlay;
import com.welnelin.mishifeng.map.overlay.DrivingRouteOverlay;
import com.welnelin.mishifeng.map.overlay.WalkRouteOverlay;
import com.welnelin.mishifeng.map.util.MapUtil;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

@Route(path = "/map/shop")
public class ShopMapActivity extends MSFBaseActivity {

    private MapView mapView;
    private AMap aMap;
    private ShopMapViewModel viewModel;
    /**
     * Stays null if the lat or lng extra is missing or not a number, which makes the external-map
     * menu a no-op.
     */
    LatLng shopLocation;

    private void setupViews(Bundle savedInstanceState) {
        final SimpleToolbar toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_btn_back);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        toolbar.setInnerText("地图");
        SimpleToolbar.MenuEntity menuEntity = new SimpleToolbar.MenuEntity();
        menuEntity.title = "更多地图";
        List<SimpleToolbar.MenuEntity> menuEntities = new ArrayList<>();
        menuEntities.add(menuEntity);
        toolbar.setMenuEntities(menuEntities);
        // Returns false on every path, after reporting the click to analytics.
        toolbar.setOnMenuItemClickListener(item -> {
            if (shopLocation == null) {
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return false;
            }
            try {
                // Apps are tried in a fixed order and only the first installed one is opened; any
                // exception from a check or a launch is printed, and the click is still tracked.
                if (MapUtil.isPrimaryMapInstalled()) {
                    MapUtil.openPrimaryMap(this, 0.0, 0.0, null, shopLocation.latitude, shopLocation.longitude, getIntent().getStringExtra("address"));
                } else if (MapUtil.isSecondaryMapInstalled()) {
                    MapUtil.openSecondaryMap(this, 0.0, 0.0, null, shopLocation.latitude, shopLocation.longitude, getIntent().getStringExtra("address"));
                } else if (MapUtil.isTertiaryMapInstalled()) {
                    MapUtil.openTertiaryMap(this, 0.0, 0.0, null, shopLocation.latitude, shopLocation.longitude, getIntent().getStringExtra("address"));
                } else {
                    ToastUtils.showToast("没有找到第三方地图");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return false;
        });
        mapView = (MapView) findViewById(R.id.route_map);
        // MapView must receive onCreate with the saved state before getMap is used; the other
        // lifecycle calls are forwarded in the overrides below.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomPosition(1);
        }

        try {
            // Double.parseDouble throws on a null or non-numeric extra; the catch logs it, leaving
            // shopLocation null and the camera unmoved.
            shopLocation = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
                    Double.parseDouble(getIntent().getStringExtra("lng")));
            moveCamera(shopLocation);
        } catch (Exception e) {
            Timber.d("ShopMapActivity param error %s", e.getMessage());
        }

        final TextView textView = (TextView) findViewById(R.id.tv_show_route);
        textView.setOnClickListener(v -> {
            showRouteDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        final TextView shopName = findViewById(R.id.tv_poi);
        final TextView address = findViewById(R.id.tv_address);
        shopName.setText(getIntent().getStringExtra("title"));
        address.setText(getIntent().getStringExtra("address"));
        // Obtained after aMap is ready and before the observers and requestRoute, because every
        // callback below draws on aMap and the request goes to this same instance.
        viewModel = new ViewModelProvider(this).get(ShopMapViewModel.class);
        viewModel.getRouteResult().observe(this, args -> {
            if (args != null) {
                textView.setText(R.string.map_go);
                // Bus results are not drawn here, since a bus path arrives separately through
                // getBusPathDetail. After drawing, the camera moves to the view model's location
                // only if one is set.
                if (args instanceof WalkRouteResult) {
                    showWalkRoute((WalkRouteResult) args);
                } else if (args instanceof DriveRouteResult) {
                    showDriveRoute((DriveRouteResult) args);
                }
                moveCamera(viewModel.getLocation().getValue());
            } else {
                ToastUtils.showToastById(R.string.map_error_result);
                textView.setText(R.string.map_error_result);
            }
        });
        viewModel.getBusPathDetail().observe(this, this::showBusRoute);
        viewModel.getLocation().observe(this, this::moveCamera);
        // Runs last, so the route result observer is already registered when the parameters are
        // posted.
        requestRoute();
    }

    private void requestRoute() {
        HashMap<String, String> routeParams = new HashMap<>();
        routeParams.put("lat", getIntent().getStringExtra("lat"));
        routeParams.put("lng", getIntent().getStringExtra("lng"));
        // The startup request uses the same route_type as DriveRouteDetailFragment.
        routeParams.put("route_type", String.valueOf(2));
        viewModel.setRouteParams(routeParams);
    }

    private void showRouteDialog() {
        try {
            // A new dialog is created for each tap; any exception from show is printed and the tap
            // has no effect.
            new MapBottomDialogFragment().show(getSupportFragmentManager(), "MapBottomDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.map_activity_shop);
        setupViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mapView is assigned during onCreate, so pause, resume and save can use it without a null
        // check.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void moveCamera(LatLng newLocation) {
        if (newLocation != null) {
            // Animates over 500 ms to a camera at zoom 18, tilt 0 and bearing 30 around the point;
            // null, such as a cleared location, leaves the camera alone.
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(newLocation, 18, 0, 30)), 500, null);
        }
    }

    public void showBusRoute(HashMap<String, Object> routeMap) {
        // The map is cleared before the null check, so posting null removes the previous route
        // without drawing a new one.
        aMap.clear();
        if (routeMap == null) return;
        // The map must hold a BusPath under "BusPath" and LatLonPoint values under "StartPos" and
        // "TargetPos"; other types fail the casts with ClassCastException.
        BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this,
                aMap, (BusPath) routeMap.get("BusPath"),
                (LatLonPoint) routeMap.get("StartPos"),
                (LatLonPoint) routeMap.get("TargetPos"));
        busRouteOverlay.removeFromMap();
        busRouteOverlay.addToMap();
        // zoomToSpan fits the whole path first; a non-null location then animates the camera to
        // that point at zoom 18.
        busRouteOverlay.zoomToSpan();
        moveCamera(viewModel.getLocation().getValue());
    }

    public void showWalkRoute(WalkRouteResult walkRouteResult) {
        aMap.clear();// 清理地图上的所有覆盖物
        if (walkRouteResult != null && walkRouteResult.getPaths() != null
                && walkRouteResult.getPaths().size() > 0) {
            // Only the first walking path is drawn; a null or empty path list leaves the map
            // cleared.
            final WalkPath walkPath = walkRouteResult.getPaths()
                    .get(0);
            WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath,
                    walkRouteResult.getStartPos(),
                    walkRouteResult.getTargetPos());
            walkRouteOverlay.drawRoute();
            walkRouteOverlay.zoomToSpan();
        }
    }

    public void showDriveRoute(DriveRouteResult driveRouteResult) {
        aMap.clear();// 清理地图上的所有覆盖物
        if (driveRouteResult != null && driveRouteResult.getPaths() != null
                && driveRouteResult.getPaths().size() > 0) {
            // Only the first driving path is drawn, without node icons and with a colored line; a
            // null or empty list, or a null first path, leaves the cleared map empty.
            final DrivePath drivePath = driveRouteResult.getPaths()
                    .get(0);
            if (drivePath == null) {
                return;
            }
            DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath,
                    driveRouteResult.getStartPos(),
                    driveRouteResult.getTargetPos(), null);
            drivingRouteOverlay.setNodeIconVisible(false);
            drivingRouteOverlay.setColorfulLine(true);
            drivingRouteOverlay.removeFromMap();
            drivingRouteOverlay.addToMap();
            drivingRouteOverlay.zoomToSpan();
        }
    }


}
