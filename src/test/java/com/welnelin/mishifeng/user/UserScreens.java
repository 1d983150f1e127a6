/*
 * Test helpers shared by the user-module tests, built on the app's server store, ARouter, the
 * event bus and Robolectric. start() must run first in a test: it logs the app out, plugs
 * RouteRecorder into ARouter's warehouse by reflection so every navigation is noted in routes, and
 * drops leftover sticky events. login() and register() then set an account, and open() and next()
 * follow navigations to the screens they start, collecting each one in opened. stop() runs last
 * and takes those screens and all their fragments off the event bus.
 */
package com.welnelin.mishifeng.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.google.gson.JsonObject;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.AccountUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import apiserver.Store;

/** What the user tests share: the server's store, logins, routes, the captcha page's answer. */
final class UserScreens {
    /** Routes the app asked ARouter for, found in the build or not. */
    private static final List<Postcard> routes = new CopyOnWriteArrayList<>();
    /** The screens a test opened, taken off the event bus when it ends. */
    private static final List<Activity> opened = new CopyOnWriteArrayList<>();
    /**
     * Counts slideCaptcha calls so each answer carries its own session: "local-1", then "local-2".
     * start() does not reset it.
     */
    private static int sessions;

    private UserScreens() {
    }

    /**
     * ARouter asks its PretreatmentService about every navigation before it looks the route up;
     * this one notes the route and lets it go on.
     */
    public static class RouteRecorder implements PretreatmentService {
        @Override
        public boolean onPretreatment(Context context, Postcard postcard) {
            // Every navigation is recorded, including paths the build has no route for.
            routes.add(postcard);
            // Returning true lets ARouter carry on with the navigation; false would stop it here.
            return true;
        }

        @Override
        public void init(Context context) {
        }
    }

    /** The server, a logged-out app, and a fresh route record. */
    @SuppressWarnings("unchecked")
    static Store start() throws Exception {
        Store store = AppDriver.server().store();
        AccountUtils.logout();
        Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
        Field providersIndex = warehouse.getDeclaredField("providersIndex");
        Field index = warehouse.getDeclaredField("routes");
        providersIndex.setAccessible(true);
        index.setAccessible(true);
        // A provider entry for RouteRecorder. It is keyed below by the PretreatmentService
        // interface name, which is how ARouter finds its pretreatment service, and by the same
        // path, so the provider can be built from it.
        RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, RouteRecorder.class, "/test/routes", "test", -1, Integer.MIN_VALUE);
        ((Map<String, RouteMeta>) providersIndex.get(null)).put(PretreatmentService.class.getName(), meta);
        ((Map<String, RouteMeta>) index.get(null)).put("/test/routes", meta);
        // Cleared after the recorder is in place, so route() sees only this test's navigations.
        routes.clear();
        // A sticky answer from an earlier slideCaptcha would otherwise reach this test's screens
        // as soon as they register.
        EventBus.getDefault().removeAllStickyEvents();
        return store;
    }

    /**
     * Takes the screens the test opened off the event bus: Robolectric does not destroy them, and
     * the bus outlives the test.
     */
    static void stop() {
        for (Activity activity : opened) {
            unregister(activity);
            if (activity instanceof FragmentActivity) {
                // Fragments register on the bus as subscribers of their own, so unregistering the
                // activity does not remove them.
                unregister(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
            }
        }
        opened.clear();
    }

    private static void unregister(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            unregister(fragment);
            // A detached fragment has no host, and asking it for its child fragment manager would
            // throw, so only attached fragments are searched for children.
            if (fragment.getHost() != null) {
                unregister(fragment.getChildFragmentManager().getFragments());
            }
        }
    }

    private static void unregister(Object subscriber) {
        // Many screens never register, so only subscribers the bus holds are passed to unregister.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** A screen the test made itself, taken off the event bus with the others. */
    static <A extends Activity> A track(A activity) {
        opened.add(activity);
        return activity;
    }

    /** Logs the app in as the user (of the mobile) with a fresh token of the server; the token. */
    static String login(long userId, String mobile) throws Exception {
        // The token is issued by the server's own store, so later calls from the app authenticate.
        String token = AppDriver.server().store().issueToken(userId);
        // The account JSON is built by concatenation, so the mobile must not contain quotes or
        // backslashes.
        AccountUtils.saveAccount("{\"id\":" + userId + ",\"token\":\"" + token + "\",\"mobile\":\"" + mobile + "\"}");
        return token;
    }

    /**
     * Registers the mobile with a code login of the server (as the login screens do) and logs the
     * app in as the new user: the user's id. Tests that change a user's profile or mobile work on
     * such a user, as the seeded ones are shared with the other modules' tests.
     */
    static long register(String mobile) throws Exception {
        // Requesting the code first makes the store hold a type-1 code for this mobile, which
        // authCode(mobile, 1) then reads back for the login.
        call("POST", "common/common/authcode", "mobile", mobile, "type", "1", "afs_session_id", "local");
        JsonObject login = data(call("POST", "open/user/login", "login_type", "1", "mobile", mobile,
                "auth_code", AppDriver.server().store().authCode(mobile, 1)));
        // The whole data object of the login answer is stored as the account, as the login screens
        // store it.
        AccountUtils.saveAccount(login.toString());
        return login.get("id").getAsLong();
    }

    /** The last route asked for with this path, or null. */
    static Postcard route(String path) {
        // Scans from the end so the latest wins: with routes /a, /b, /a, route("/a") returns the
        // third.
        for (int i = routes.size() - 1; i >= 0; i--) {
            if (path.equals(routes.get(i).getPath())) {
                return routes.get(i);
            }
        }
        return null;
    }

    /** Opens a route as the app does (JumpService, ARouter) and the screen it starts. */
    static Activity open(AppDriver driver, String path, Bundle extras) throws Exception {
        // Captured before navigating so next() can ask the driver what this screen started.
        Activity current = BaseApplication.getInstance().getCurrentActivity();
        JumpService.navigate(path, extras);
        return next(driver, current, path);
    }

    /** The screen the activity (or, with none, the app) started last. */
    static Activity next(AppDriver driver, Activity from, String what) throws Exception {
        // The driver is asked first for what this screen started. When there is no screen, or it
        // started nothing, the application's next started intent is used instead.
        Activity opened = from != null ? driver.follow(from) : null;
        if (opened == null) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(what + " opened nothing", next);
            opened = driver.open(next);
        }
        // Qualified because the local variable named opened hides the field.
        UserScreens.opened.add(opened);
        return opened;
    }

    /**
     * What the captcha page hands the app once slid (the bridge's sendMessage): its session, to
     * the screens waiting for it.
     */
    static void slideCaptcha() {
        // Pre-increment, so the first answer's session is "local-1".
        String session = "local-" + (++sessions);
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("session_id", session);
        answer.put("value", "pass");
        answer.put("sig", "local-sig");
        answer.put("token", "local-captcha:" + session);
        // Posted sticky so a screen that registers after the slide still gets the answer. start()
        // removes it.
        EventBus.getDefault().postSticky(new NotifyEvent(-292, answer));
    }

    /** The answer envelope of a call to the server; params as "key", "value", ... */
    static JsonObject call(String method, String path, String... params) throws Exception {
        return AppDriver.call(method, path, params);
    }

    static int code(JsonObject answer) {
        // Throws a NullPointerException when the answer has no status object.
        return answer.getAsJsonObject("status").get("code").getAsInt();
    }

    static String message(JsonObject answer) {
        return answer.getAsJsonObject("status").get("message").getAsString();
    }

    static JsonObject data(JsonObject answer) {
        // Null when the answer has no data member.
        return answer.getAsJsonObject("data");
    }

    static void await(AppDriver driver, String what, BooleanSupplier condition) throws InterruptedException {
        // Fails with the given text as its message if the condition does not hold within eight
        // seconds.
        assertTrue(what, driver.waitFor(condition, Duration.ofSeconds(8)));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The right-hand value of a settings row (TitleLayout). */
    static String rowValue(Activity activity, int rowId) {
        // The value view is looked up inside the row, because every row has a view with the same
        // id.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.tv_right_value)).getText().toString();
    }

    /** The content of a settings row (TitleLayout). */
    static String rowContent(Activity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.tv_content)).getText().toString();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener ran, so a row without a handler
        // fails here.
        assertTrue("clickable " + view, view.performClick());
    }
}
