/*
 * Drives the app through Robolectric with an AppDriver and the test server: it launches the
 * splash, follows each activity a screen starts, polls with timeouts, and hands activity results
 * back as the system would. Tests cover a first start through the city list, a later start
 * straight to the home screen, a tapped push notification, a start with no server answering, deep
 * links through SchemeActivity, and the generated route tables checked against the manifest.
 * JumpService's static debugMode and lastScheme are reset before each test, because the deep-link
 * tests set them and assert on them.
 */
package com.welnelin.mishifeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.welnelin.mishifeng.city.R;
import com.welnelin.mishifeng.city.view.CityListActivity;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.main.MainActivity;
import com.welnelin.mishifeng.main.push.entity.PushMsg;
import com.welnelin.mishifeng.main.push.receiver.TransmitDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

// Jobs: the app's start (splash, city list on a first start, choosing a city), deep links through
// SchemeActivity, and the route tables.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Called for its effect only. Tests that need the server's address call AppDriver.server()
        // again.
        AppDriver.server();
        JumpService.debugMode = false;
        // Cleared so the deep-link test's check of lastScheme can only see the link opened in that
        // test.
        JumpService.lastScheme = null;
    }

    /**
     * Polls driver.follow(from) until it returns an activity or the timeout passes. If the wait
     * gives up, the last result, null, is returned. The one-element array lets the lambda hand its
     * result out, and the checked reflection exception is wrapped so it can leave the lambda.
     */
    private Activity next(Activity from, Duration timeout) throws Exception {
        Activity[] next = new Activity[1];
        driver.waitFor(() -> {
            try {
                next[0] = driver.follow(from);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return next[0] != null;
        }, timeout);
        return next[0];
    }

    @Test
    public void aFirstStartShowsTheServersCitiesAndChoosingOneReturnsToTheSplash() throws Exception {
        Activity splash = driver.launch();
        // The splash gets 10 s to fetch what it needs and start its next screen.
        Activity cityList = next(splash, Duration.ofSeconds(10));
        assertTrue(cityList instanceof CityListActivity);
        GridLayout grid = cityList.findViewById(R.id.layout_city_list).findViewById(R.id.grid_city_list);
        // every open city of the server's data: 8 of the 9 (苏州 is not open)
        driver.waitFor(() -> grid.getChildCount() == 8, Duration.ofSeconds(5));
        // Asserted again because the result of the wait above is ignored, so a timeout still fails
        // here with the actual count.
        assertEquals(8, grid.getChildCount());

        // A click on the first city must store it as the selected city, add its name to the
        // "key.city.history" setting and finish the list.
        TextView city = (TextView) grid.getChildAt(0);
        city.performClick();
        assertEquals(city.getText().toString(), LocateUtils.getSelectedCity().getName());
        assertTrue(Settings.getString("key.city.history").contains(city.getText().toString()));
        assertTrue(cityList.isFinishing());

        // Passes the city list's result back to the splash, which then finishes itself.
        driver.deliverResult(splash, cityList);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLaterStartWithACityChosenSkipsTheCityListAndOpensTheHomeScreen() throws Exception {
        // With "first" set to "false" the splash treats the start as a later one, and the city
        // list is skipped.
        Settings.putString("first", "false");
        Activity splash = driver.launch();
        // The splash finishes once it has started its next screen, and follow then reports which
        // activity that was.
        assertTrue(driver.waitFor(splash::isFinishing, Duration.ofSeconds(10)));
        assertTrue(driver.follow(splash) instanceof MainActivity);
    }

    @Test
    public void aPushTappedWithNoScreenOpenStartsTheSplashAndThenOpensThePushedPage() throws Exception {
        Settings.putString("first", "false");
        ApiTestServer.login(1001);
        Application app = RuntimeEnvironment.getApplication();
        String url = AppDriver.server().baseUrl() + "files/activity/food-festival.html";
        // A PushMsg of type "url", parsed from the same JSON shape as a push payload, whose url is
        // a page the test server serves.
        PushMsg push = new Gson().fromJson("{\"type\":\"url\",\"title\":\"美食节\",\"url\":\"" + url + "\"}", PushMsg.class);
        // The broadcast reaches the app's receiver, and idling the main looper runs it, so a
        // notification exists before the next line reads it.
        app.sendBroadcast(TransmitDataManager.createIntent(app, "com.welnelin.mishifeng.push.ACTION_RECEIVE_MESSAGE", push));
        ShadowLooper.idleMainLooper();
        // Sends the content PendingIntent of the first posted notification, as a tap would.
        shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();

        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        Activity splash = driver.open(start);
        assertTrue(driver.waitFor(splash::isFinishing, Duration.ofSeconds(10)));
        Activity home = driver.follow(splash);
        assertTrue(home instanceof MainActivity);
        // Within 2 s the home screen opens the pushed page, which receives the url as its "url"
        // extra.
        assertEquals(url, next(home, Duration.ofSeconds(2)).getIntent().getStringExtra("url"));
    }

    @Test
    public void withoutTheServerTheSplashMovesOnAfterItsTimeout() throws Exception {
        // Points the client at a local address where nothing answers, keeping the same version
        // name, so the splash's request fails.
        HttpUtils.initClient("http://127.0.0.1:9/", AppConst.versionName, false);
        try {
            Activity splash = driver.launch();
            // the config never comes; the splash waits 2 s, then goes on to the city list
            assertTrue(next(splash, Duration.ofSeconds(4)) instanceof CityListActivity);
        } finally {
            // Restores the normal base URL even if the assertion fails, so later tests still reach
            // the server.
            HttpUtils.initClient(AppConst.buildTag, AppConst.versionName, false);
        }
    }

    @Test
    public void aDeepLinkOpensItsRouteOnceTheAppIsUpAndWaitsForTheSplashBefore() throws Exception {
        String link = "mishifeng://native/city";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mishifeng://open?url=" + Uri.encode(link)))
                .setClass(RuntimeEnvironment.getApplication(), SchemeActivity.class);

        // before the home screen is up, the link waits and the app starts from its splash
        Activity scheme = driver.open(view);
        // With debugMode false, SchemeActivity keeps the link in JumpService.lastScheme, finishes,
        // and starts SplashActivity instead of routing.
        assertTrue(scheme.isFinishing());
        assertEquals(link, JumpService.lastScheme);
        Intent restart = shadowOf(scheme).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // With debugMode set, the same intent is routed at once, and "/city" opens the city list
        // within 2 s.
        JumpService.debugMode = true;
        Activity host = driver.open(view);
        assertTrue(next(host, Duration.ofSeconds(2)) instanceof CityListActivity);
    }

    @Test
    public void aDeepLinkToAPageTheAppDoesNotKnowOpensTheHomeScreen() throws Exception {
        // Set so the link is routed right away instead of being kept for after the splash.
        JumpService.debugMode = true;
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mishifeng://open?url=" + Uri.encode("mishifeng://native/no-such-page?id=1")))
                .setClass(RuntimeEnvironment.getApplication(), SchemeActivity.class);
        Activity host = driver.open(view);
        Activity home = next(host, Duration.ofSeconds(2));
        assertTrue(home instanceof MainActivity);
        // An unknown native route falls back to MainActivity with "target" set to "index".
        assertEquals("index", home.getIntent().getStringExtra("target"));
    }

    @Test
    public void everyRouteOfTheGroupsInTheAppOpensADeclaredScreen() throws Exception {
        // Each name matches a generated class ARouter$$Group$$<name>. A name without such a class
        // makes Class.forName throw and fails the test.
        String[] groups = {"common", "city", "browser", "article", "map", "main", "user", "product", "publish", "video", "search"};
        for (String group : groups) {
            Map<String, RouteMeta> routes = new HashMap<>();
            ((IRouteGroup) Class.forName("com.alibaba.android.arouter.routes.ARouter$$Group$$" + group)
                    .getDeclaredConstructor().newInstance()).loadInto(routes);
            // The group name is the message, so an empty group can be identified.
            assertFalse(group, routes.isEmpty());
            for (Map.Entry<String, RouteMeta> route : routes.entrySet()) {
                Postcard postcard = ARouter.getInstance().build(route.getKey());
                // completion fills the postcard's destination from ARouter's route table.
                // Comparing it with the generated RouteMeta checks that lookup by path reaches the
                // same class.
                LogisticsCenter.completion(postcard);
                assertEquals(route.getKey(), route.getValue().getDestination(), postcard.getDestination());
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), postcard.getDestination());
                // resolveActivity returns null when no manifest entry declares that activity
                // class.
                assertNotNull(route.getKey() + " is not in the manifest",
                        RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
            }
        }
    }
}
