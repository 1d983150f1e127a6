/*
 * Checks that a TrackerActivity forwards its lifecycle to the tracker installed through
 * Tracker.setTracker, and how it fills its spm field. setUp installs a dynamic proxy of ITracker
 * that answers the key, root and page-name queries with fixed strings and records every other call
 * into the calls list. tearDown clears the tracker again. Each test drives DetailActivity through
 * a Robolectric controller and then reads either the recorded calls or the static TrackSPM state.
 */
package com.welnelin.android.arch.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Job: page tracking: a TrackerActivity's lifecycle reaches the ITracker set with
// Tracker.setTracker, and its SPM comes from the "route" or "spm" extra.
@RunWith(RobolectricTestRunner.class)
public class TrackerActivityTest {

    /**
     * Must be public and static so Robolectric can create it by reflection without an outer
     * instance; its extra "page" entry shows that the params given to the tracker come from
     * getTrackParams.
     */
    public static class DetailActivity extends TrackerActivity {
        @Override
        public HashMap<String, String> getTrackParams() {
            // The lifecycle test expects exactly {page=detail}, so it relies on the base class
            // returning a map with no other entries here.
            HashMap<String, String> params = super.getTrackParams();
            params.put("page", "detail");
            return params;
        }
    }

    /** Every tracker call as "method", with the activity and the params it got. */
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Tracker.setTracker((ITracker) Proxy.newProxyInstance(ITracker.class.getClassLoader(),
                new Class<?>[]{ITracker.class}, (proxy, method, args) -> {
                    // getSpmKey, getSpmRoot and getPageName get fixed answers, and onTouchEvent
                    // gets false, because a null return for a primitive boolean would fail on
                    // unboxing. Every other method is recorded with its first and last argument,
                    // so it must take at least one argument, since args is null for a method with
                    // none. It must also return void or an object.
                    switch (method.getName()) {
                        case "getSpmKey":
                            return "spm";
                        case "getSpmRoot":
                        case "getPageName":
                            return "app";
                        case "onTouchEvent":
                            return false;
                        default:
                            calls.add(new Object[]{method.getName(), args[0], args[args.length - 1]});
                            return null;
                    }
                }));
    }

    @After
    public void tearDown() {
        // Tracker is static, so without this the proxy and its calls list would stay installed for
        // the next test.
        Tracker.setTracker(null);
    }

    @Test
    public void eachLifecycleStepReachesTheTrackerWithACopyOfTheParams() {
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class).setup();
        // setup() runs create, start and resume, so together with pause, stop and destroy all six
        // callbacks fire in order.
        controller.pause().stop().destroy();

        List<String> names = new ArrayList<>();
        for (Object[] call : calls) {
            names.add((String) call[0]);
            assertSame(controller.get(), call[1]);
            @SuppressWarnings("unchecked")
            Map<String, String> params = (Map<String, String>) call[2];
            assertEquals(Map.of("page", "detail"), params);
            // a tracker changing its map must not reach the activity's params
            params.put("changed", "yes");
        }
        assertEquals(List.of("onActivityCreate", "onActivityStart", "onActivityResume",
                "onActivityPause", "onActivityStop", "onActivityDestroy"), names);
    }

    @Test
    public void theSpmComesFromTheRouteAndTheSpmExtraWins() {
        Intent routed = new Intent().putExtra("route", "app://shop/detail?id=3&spm=app.shop.list.2");
        // With only a "route" extra, the spm is read from the spm query parameter of that URL.
        TrackSPM fromRoute = Robolectric.buildActivity(DetailActivity.class, routed).setup().get().spm;
        assertEquals("app.shop.list.2", fromRoute.toSpmString());

        // Copies the route extra and adds an "spm" extra, so both sources are present and the
        // extra must take precedence.
        Intent both = new Intent(routed).putExtra("spm", "app.home.banner.1");
        TrackSPM fromExtra = Robolectric.buildActivity(DetailActivity.class, both).setup().get().spm;
        assertEquals("app", fromExtra.site);
        assertEquals("home", fromExtra.page);
        // "app.home.banner.1" splits into site "app" and page "home", and everything after the
        // second dot, "banner.1", stays in position.
        assertEquals("banner.1", fromExtra.position);
    }

    @Test
    public void goingBackMakesTheEarlierPagesSpmCurrentAgain() {
        // segments a page of another test may have left
        TrackSPM.clearPageSegment();
        TrackSPM.clearBlockSegment();
        Intent list = new Intent().putExtra("spm", "app.shop.list.2");
        ActivityController<DetailActivity> earlier = Robolectric.buildActivity(DetailActivity.class, list).setup();
        ActivityController<DetailActivity> later = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("spm", "app.home.banner.1")).setup();
        // TrackSPM keeps current and previous as static state, so the later page is made current
        // explicitly before going back.
        TrackSPM.switchTo(later.get().spm);
        earlier.pause().stop();

        // Pressing back on the later page and then resuming the earlier one must swap them, so the
        // list spm is current again and the banner spm becomes previous.
        later.get().onBackPressed();
        earlier.restart().start().resume();

        assertEquals("app.shop.list.2", TrackSPM.getCurrentSpm());
        assertEquals("app.home.banner.1", TrackSPM.getPreviousSpm());
    }
}
