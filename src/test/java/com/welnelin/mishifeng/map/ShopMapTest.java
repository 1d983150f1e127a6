/*
 * Checks the shop map screen in Robolectric: openShop routes /map/shop with a shop's coordinates,
 * name and address, then opens the started intent. Tests check the labels and the more-maps menu
 * against packages installed into the shadow package manager. They also check the route sheet with
 * its walk, bus and drive tabs. Since the searches fail, the route lists are filled with AMap
 * result objects passed to the tab adapters. ShopMapViewModel, shared through the activity, shows
 * where a tap moves the map. Fixed pauses let dialogs, tabs and layouts settle.
 */
package com.welnelin.mishifeng.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RailwayStationItem;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteRailwayItem;
import com.google.android.material.tabs.TabLayout;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.map.adapter.BusResultListAdapter;
import com.welnelin.mishifeng.map.adapter.DriveSegmentListAdapter;
import com.welnelin.mishifeng.map.view.BusRouteDetailFragment;
import com.welnelin.mishifeng.map.view.DriveRouteDetailFragment;
import com.welnelin.mishifeng.map.view.MapBottomDialogFragment;
import com.welnelin.mishifeng.map.view.ShopMapActivity;
import com.welnelin.mishifeng.map.view.WalkRouteDetailFragment;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Job: ShopMapActivity /map/shop, a shop on the map with the routes to it. AMap's map engine does
// not draw here and its location and route search need the device and AMap's servers, so a route
// search ends in "no route" (the app's own answer to a failed search).
@RunWith(RobolectricTestRunner.class)
public class ShopMapTest {
    /**
     * Opens the routed intent and runs the polling waits.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Makes sure the shared server exists; these tests read nothing from its store.
        AppDriver.server();
    }

    /** The shop screen as the article and product screens open it. */
    private ShopMapActivity openShop(String lat, String lng) throws Exception {
        // Coordinates are passed as strings, and a null lat is how the test of a shop without
        // coordinates opens the screen.
        Bundle shop = new Bundle();
        shop.putString("lat", lat);
        shop.putString("lng", lng);
        shop.putString("title", "阿婆面馆");
        shop.putString("address", "南京东路100号");
        JumpService.navigate("/map/shop", shop);
        // The route starts an activity on the application, and that intent is opened as
        // ShopMapActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (ShopMapActivity) driver.open(intent);
    }

    private static Intent tapMoreMaps(Activity shop) {
        Menu menu = ((SimpleToolbar) shop.findViewById(R.id.toolbar)).getMenu();
        // The first menu item must be the more-maps entry before it is triggered.
        assertEquals("更多地图", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // Null when the tap started nothing.
        return shadowOf(shop).getNextStartedActivity();
    }

    private static void install(String packageName) {
        // A bare PackageInfo is enough for the app to find the package installed.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private MapBottomDialogFragment openRouteSheet(ShopMapActivity shop) throws Exception {
        shop.findViewById(R.id.tv_show_route).performClick();
        // Fixed 300 ms pause (the condition never holds) while the sheet is added; it is then
        // looked up by the tag the screen shows it with.
        driver.waitFor(() -> false, Duration.ofMillis(300));
        return (MapBottomDialogFragment) shop.getSupportFragmentManager().findFragmentByTag("MapBottomDialogFragment");
    }

    /** The sheet's page of the given tab, made the current one. */
    private <T extends Fragment> T showTab(MapBottomDialogFragment sheet, int tab, Class<T> type) throws Exception {
        ((TabLayout) sheet.getView().findViewById(R.id.bottom_sheet_tabs)).getTabAt(tab).select();
        // Pause so the pager can switch and create the page.
        driver.waitFor(() -> false, Duration.ofMillis(300));
        // The pager's pages are child fragments of the sheet, so the page is found among them by
        // type.
        for (Fragment page : sheet.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError(type + " is not in the sheet");
    }

    private static LatLonPoint point(double lat, double lng) {
        return new LatLonPoint(lat, lng);
    }

    @Test
    public void theShopShowsItsNameAndAddressAndSaysSoWhenNoRouteIsFound() throws Exception {
        ShopMapActivity shop = openShop("31.2304", "121.4737");
        assertEquals("阿婆面馆", ((TextView) shop.findViewById(R.id.tv_poi)).getText().toString());
        assertEquals("南京东路100号", ((TextView) shop.findViewById(R.id.tv_address)).getText().toString());
        // The map view holds a map object even though nothing is drawn.
        assertNotNull(((com.amap.api.maps.MapView) shop.findViewById(R.id.route_map)).getMap());

        TextView route = shop.findViewById(R.id.tv_show_route);
        // the drive route asked for at the start needs the device's location, which isn't there
        assertTrue(driver.waitFor(() -> "暂无路线结果".equals(route.getText().toString()), Duration.ofSeconds(5)));
        // The same no-route text also comes as a toast.
        assertEquals("暂无路线结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreMapsHandsTheShopToTheFirstInstalledMapApp() throws Exception {
        ShopMapActivity shop = openShop("31.2304", "121.4737");
        // With no map app installed nothing starts, and a toast says none was found.
        assertNull(tapMoreMaps(shop));
        assertEquals("没有找到第三方地图", ShadowToast.getTextOfLatestToast());

        install("com.tencent.map");
        // With one map app installed its package gets a route-plan URI: tocoord is lat,lng and
        // fromcoord asks it to start from the current location.
        Intent tencent = tapMoreMaps(shop);
        assertEquals("com.tencent.map", tencent.getPackage());
        assertTrue(tencent.getDataString(), tencent.getDataString().startsWith("qqmap://map/routeplan?"));
        assertEquals("31.2304,121.4737", tencent.getData().getQueryParameter("tocoord"));
        assertEquals("CurrentLocation", tencent.getData().getQueryParameter("fromcoord"));

        install("com.autonavi.minimap");
        // With both installed the intent goes to com.autonavi.minimap, so the app checks that
        // package before the other.
        Intent amap = tapMoreMaps(shop);
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals("31.2304", amap.getData().getQueryParameter("dlat"));
        assertEquals("121.4737", amap.getData().getQueryParameter("dlon"));
        // dname carries the address, and no start coordinates are sent.
        assertEquals("南京东路100号", amap.getData().getQueryParameter("dname"));
        assertNull(amap.getData().getQueryParameter("slat"));
    }

    @Test
    public void withoutTheShopsCoordinatesMoreMapsDoesNothing() throws Exception {
        // The map app is installed first, so the missing lat is the only reason nothing happens.
        install("com.autonavi.minimap");
        ShopMapActivity shop = openShop(null, "121.4737");
        // Clears the toasts from opening, such as the failed route search's, so the null check
        // sees only the tap.
        ShadowToast.reset();
        assertNull(tapMoreMaps(shop));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRouteSheetOffersWalkBusAndDriveAndShowsNoRouteInEachWhenTheSearchFails() throws Exception {
        ShopMapActivity shop = openShop("31.2304", "121.4737");
        MapBottomDialogFragment sheet = openRouteSheet(shop);
        assertTrue(sheet.getDialog().isShowing());
        View bottomSheet = (View) sheet.getView().getParent();
        // The sheet's top lying above its parent's bottom edge means part of the sheet is on
        // screen.
        assertTrue("the sheet is in view", bottomSheet.getTop() < ((View) bottomSheet.getParent()).getHeight());
        TabLayout tabs = sheet.getView().findViewById(R.id.bottom_sheet_tabs);
        ViewPager pager = sheet.getView().findViewById(R.id.bottom_sheet_viewpager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("步行", tabs.getTabAt(0).getText().toString());
        assertEquals("公交", tabs.getTabAt(1).getText().toString());
        assertEquals("驾车", tabs.getTabAt(2).getText().toString());

        List<Class<? extends Fragment>> pages = Arrays.asList(
                WalkRouteDetailFragment.class, BusRouteDetailFragment.class, DriveRouteDetailFragment.class);
        // Each tab's page shows its empty view once its failed search ends, and the pager index
        // follows the tab.
        for (int tab = 0; tab < 3; tab++) {
            Fragment page = showTab(sheet, tab, pages.get(tab));
            assertEquals(tab, pager.getCurrentItem());
            View empty = page.getView().findViewById(R.id.tv_empty);
            assertTrue(driver.waitFor(() -> empty.getVisibility() == View.VISIBLE, Duration.ofSeconds(5)));
        }

        // The close button dismisses the sheet, so after the pause its fragment is gone.
        sheet.getView().findViewById(R.id.fl_close_dialog).performClick();
        driver.waitFor(() -> false, Duration.ofMillis(300));
        assertNull(shop.getSupportFragmentManager().findFragmentByTag("MapBottomDialogFragment"));
    }

    // The lists as a route search's result fills them: AMap's own result objects, handed to the
    // tab's adapter as the tab does with a drive result.
    @Test
    public void aDrivePathListsItsStepsAndTappingAStepMovesTheMapThere() throws Exception {
        ShopMapActivity shop = openShop("31.2304", "121.4737");
        MapBottomDialogFragment sheet = openRouteSheet(shop);
        DriveRouteDetailFragment drive = showTab(sheet, 2, DriveRouteDetailFragment.class);
        RecyclerView list = drive.getView().findViewById(R.id.recycler_view);

        DrivePath path = new DrivePath();
        List<DriveStep> steps = new ArrayList<>();
        // Five steps; step i's polyline starts at latitude 31.22 + i×0.002, so step 2 starts at
        // 31.224, 121.46.
        for (int i = 0; i < 5; i++) {
            DriveStep step = new DriveStep();
            step.setRoad("路" + i);
            step.setInstruction("沿路" + i + "行驶");
            // Only step 2 turns.
            step.setAction(i == 2 ? "左转" : "直行");
            step.setPolyline(Arrays.asList(point(31.22 + i * 0.002, 121.46), point(31.221 + i * 0.002, 121.461)));
            steps.add(step);
        }
        path.setSteps(steps);
        // 2345 m and 600 s appear in the header as 2.3 km and 10 minutes.
        path.setDistance(2345);
        path.setDuration(600);
        path.setStrategy("速度最快");
        DriveSegmentListAdapter adapter = (DriveSegmentListAdapter) list.getAdapter();
        // The tab's own adapter gets the path, as a drive result would give it.
        adapter.setDrivePath(path);
        // the failed search hid the list; a result shows it
        list.setVisibility(View.VISIBLE);
        // Pause so the list lays out and its view holders exist.
        driver.waitFor(() -> false, Duration.ofMillis(300));

        // a header, then one row per step: start, the turns, arrival
        assertEquals(6, adapter.getItemCount());
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        // The title names the first two and last two roads with dots between them, here roads 0,
        // 1, 3 and 4 of five.
        assertEquals("路0>路1>......>路3>路4", ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
        // 600 s is 10 minutes and 2345 m is 2.3 km to one decimal, followed by the strategy.
        assertEquals("10分钟(2.3公里)速度最快", ((TextView) header.findViewById(R.id.tv_sub_title)).getText().toString());
        // Row 1 reads start instead of step 0's instruction, row 3 shows step 2's instruction, and
        // row 5 reads arrival instead of step 4's.
        assertEquals("出发", rowText(list, 1));
        assertEquals("沿路2行驶", rowText(list, 3));
        assertEquals("到达终点", rowText(list, 5));

        // The sheet and tabs share the activity's ShopMapViewModel, so the one fetched here sees
        // their updates.
        ShopMapViewModel model = new ViewModelProvider(shop).get(ShopMapViewModel.class);
        // Tapping row 3, which is step 2, sets the location to that step's first point, 31.224,
        // 121.46.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        driver.waitFor(() -> false, Duration.ofMillis(300));
        assertEquals(new LatLng(31.224, 121.46), model.getLocation().getValue());
        // The selection is kept as adapter positions, so row 3 is stored as 3.
        assertEquals(Arrays.asList(3), adapter.getSelectedIndexes());
        assertTrue(list.findViewHolderForAdapterPosition(3).itemView.isSelected());

        // only one step is chosen at a time, and leaving the tab drops the choice
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The new tap replaces the old choice rather than adding to it.
        assertEquals(Arrays.asList(4), adapter.getSelectedIndexes());
        WalkRouteDetailFragment walk = showTab(sheet, 0, WalkRouteDetailFragment.class);
        assertTrue(adapter.getSelectedIndexes().isEmpty());
        // the sheet drags along with the list of the tab on show
        assertTrue(walk.getView().findViewById(R.id.recycler_view).isNestedScrollingEnabled());
        // The drive list is no longer on show, so its nested scrolling is off.
        assertFalse(list.isNestedScrollingEnabled());
    }

    /**
     * Drive rows put their main text in bus_line_name, which is the id read here.
     */
    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.bus_line_name)).getText().toString();
    }

    @Test
    public void aTransitPathListsItsLegsAndARideOpensToItsStations() throws Exception {
        ShopMapActivity shop = openShop("31.2304", "121.4737");
        MapBottomDialogFragment sheet = openRouteSheet(shop);
        BusRouteDetailFragment bus = showTab(sheet, 1, BusRouteDetailFragment.class);
        ExpandableListView list = bus.getView().findViewById(R.id.expand_list);

        BusStep walk = new BusStep();
        RouteBusWalkItem walking = new RouteBusWalkItem();
        // A 320 m walk, shown as its own leg.
        walking.setDistance(320);
        walking.setOrigin(point(31.220, 121.460));
        walk.setWalk(walking);
        BusStep ride = new BusStep();
        RouteBusLineItem line = new RouteBusLineItem();
        line.setBusLineName("20路(中山公园--外滩)");
        // passStationNum 2 shows as 3 stops, the count plus one.
        line.setPassStationNum(2);
        line.setDepartureBusStation(station("静安寺", 31.223, 121.446));
        // Two pass stations between departure and arrival give four station rows when the ride is
        // opened.
        line.setPassStations(Arrays.asList(station("南京西路", 31.226, 121.458), station("人民广场", 31.232, 121.470)));
        line.setArrivalBusStation(station("河南中路", 31.235, 121.482));
        ride.setBusLines(Arrays.asList(line));
        ride.setBusLine(line);
        BusStep train = new BusStep();
        RouteRailwayItem railway = new RouteRailwayItem();
        railway.setName("G7001");
        railway.setDeparturestop(stop("上海", "0830"));
        // One via stop between departure and arrival: the row shows 2 stops and opens to three
        // rows; a time such as 0830 shows as 08:30.
        railway.setViastops(Arrays.asList(stop("昆山南", "0851")));
        railway.setArrivalstop(stop("苏州", "0905"));
        train.setRailway(railway);
        BusPath path = new BusPath();
        path.setSteps(Arrays.asList(walk, ride, train));
        // 2700 s, 12000 m and 800 m of walking show as 45 minutes, 12 km and 800 m.
        path.setDuration(2700);
        path.setDistance(12000);
        path.setWalkDistance(800);
        BusResultListAdapter adapter = (BusResultListAdapter) list.getExpandableListAdapter();
        // The adapter gets the path, the start at 31.22, 121.46, and the shop's position.
        adapter.setRouteData(Arrays.asList(path), new LatLng(31.22, 121.46), new LatLng(31.2304, 121.4737));

        // The group view is built straight from the adapter; its title joins the bus line name up
        // to its bracket and the train name with >.
        View group = adapter.getGroupView(0, false, null, list);
        assertEquals("20路 > G7001", ((TextView) group.findViewById(R.id.bus_path_title)).getText().toString());
        assertEquals("45分钟 | 12公里 | 步行800米", ((TextView) group.findViewById(R.id.bus_path_des)).getText().toString());
        // start, the walk, the ride, the train, arrival
        assertEquals(5, adapter.getChildrenCount(0));
        assertEquals("出发", legText(adapter, list, 0));
        assertEquals("步行320米", legText(adapter, list, 1));
        assertEquals("到达终点", legText(adapter, list, 4));

        View rideRow = adapter.getChildView(0, 2, false, null, list);
        assertEquals("20路(中山公园--外滩)", ((TextView) rideRow.findViewById(R.id.bus_line_name)).getText().toString());
        assertEquals("3站", ((TextView) rideRow.findViewById(R.id.bus_station_num)).getText().toString());
        // A tap opens the ride to its stations and moves the map to the departure station, 31.223,
        // 121.446.
        rideRow.findViewById(R.id.bus_item).performClick();
        LinearLayout stations = rideRow.findViewById(R.id.expand_content);
        assertEquals(4, stations.getChildCount());
        assertEquals("静安寺", ((TextView) stations.getChildAt(0).findViewById(R.id.bus_line_station_name)).getText().toString());
        assertEquals("河南中路", ((TextView) stations.getChildAt(3).findViewById(R.id.bus_line_station_name)).getText().toString());
        // Short pause before the location is read.
        driver.waitFor(() -> false, Duration.ofMillis(100));
        ShopMapViewModel model = new ViewModelProvider(shop).get(ShopMapViewModel.class);
        assertEquals(new LatLng(31.223, 121.446), model.getLocation().getValue());
        // A second tap closes the ride again.
        rideRow.findViewById(R.id.bus_item).performClick();
        assertEquals(0, stations.getChildCount());

        View trainRow = adapter.getChildView(0, 3, false, null, list);
        assertEquals("2站", ((TextView) trainRow.findViewById(R.id.bus_station_num)).getText().toString());
        trainRow.findViewById(R.id.bus_item).performClick();
        LinearLayout stops = trainRow.findViewById(R.id.expand_content);
        assertEquals(3, stops.getChildCount());
        assertEquals("上海 08:30", ((TextView) stops.getChildAt(0).findViewById(R.id.bus_line_station_name)).getText().toString());

        // opening a route chooses it for the map
        list.expandGroup(0);
        // Group 0's index becomes the chosen path.
        assertEquals(Integer.valueOf(0), model.getPathIndex().getValue());
    }

    /**
     * Only the name and point are set, which is all the station rows read.
     */
    private static BusStationItem station(String name, double lat, double lng) {
        BusStationItem station = new BusStationItem();
        station.setBusStationName(name);
        station.setLatLonPoint(point(lat, lng));
        return station;
    }

    /**
     * Only the name and time are set; the time is given as HHmm.
     */
    private static RailwayStationItem stop(String name, String time) {
        RailwayStationItem stop = new RailwayStationItem();
        stop.setName(name);
        stop.setTime(time);
        return stop;
    }

    /**
     * Child views are built straight from the adapter for group 0, without the list laying them
     * out.
     */
    private static String legText(BusResultListAdapter adapter, ExpandableListView list, int child) {
        return ((TextView) adapter.getChildView(0, child, false, null, list).findViewById(R.id.bus_line_name))
                .getText().toString();
    }
}
