/*
 * Shared helpers for the product tests: logging in, opening routes, waiting and reading the
 * server's JSON envelopes. login saves an account holding a fresh server token. route sends a path
 * through JumpService and then takes the started Intent off the application's queue, and every
 * screen is opened through the single SCREENS driver. Because of that, closeAll in each test's
 * tearDown destroys them all, and the driver a test passes in is used only for waiting.
 */
package com.welnelin.mishifeng.product;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.AccountUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the product tests share: logins, routes as the app opens them, the server's answers. */
final class Shop {
    /** Opens the screens a test opens, closed after it so none stays subscribed to the app's events. */
    private static final AppDriver SCREENS = new AppDriver();

    private Shop() {
    }

    /** Opens the screen as Android would start it. */
    static Activity open(Intent intent) throws ReflectiveOperationException {
        return SCREENS.open(intent);
    }

    /** Destroys the screens the test opened. */
    static void closeAll() {
        SCREENS.close();
    }

    /** Logs the app in as the seeded user with a fresh token, and returns the token. */
    static String login(long userId) throws Exception {
        String token = AppDriver.server().store().issueToken(userId);
        // The account JSON is built by hand; the nickname is u plus the id, for example u1005.
        AccountUtils.saveAccount("{\"id\":" + userId + ",\"token\":\"" + token + "\",\"nickname\":\"u" + userId + "\"}");
        return token;
    }

    static Bundle extras(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Keys and values are read two at a time; an odd count throws on its last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /** Opens a route as the app does (JumpService, ARouter) and the screen it starts. */
    static Activity route(AppDriver driver, String path, Bundle extras) throws Exception {
        // Under Robolectric, navigation only records the start, so the Intent is taken off the
        // queue and the activity is built here.
        JumpService.navigate(path, extras);
        return opened(driver, path);
    }

    /** The screen the app started last (from the application), opened. */
    static Activity opened(AppDriver driver, String what) throws Exception {
        // Each call removes the Intent it returns, so the next call sees the following start, or
        // null when there is none.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(what + " opened nothing", next);
        return open(next);
    }

    /** Waits for the app to start a screen (after a server answer), and opens it. */
    static Activity awaitOpened(AppDriver driver, String what) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the Intent it found.
        await(driver, what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    static void await(AppDriver driver, String what, BooleanSupplier condition) throws InterruptedException {
        // Every wait runs up to eight seconds and then fails the test with the given description.
        assertTrue(what, driver.waitFor(condition, Duration.ofSeconds(8)));
    }

    static void awaitToast(AppDriver driver, String text) throws InterruptedException {
        boolean shown = driver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(8));
        // The failure names the last toast shown, or null if there was none.
        assertTrue("toast " + text + ", last was " + ShadowToast.getTextOfLatestToast(), shown);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a shown text of the screen holds the words. */
    static boolean shows(View view, String words) {
        return AppDriver.shows(view, words);
    }

    static boolean shows(Activity activity, String words) {
        // The decor view covers the whole window, including the toolbar, so every shown text is
        // searched.
        return shows(activity.getWindow().getDecorView(), words);
    }

    /** The answer envelope of a call to the server; params as "key", "value", ... */
    static JsonObject call(String method, String path, String... params) throws Exception {
        return AppDriver.call(method, path, params);
    }

    static int code(JsonObject answer) {
        // Reads the status code from the answer envelope; the tests treat 0 as success.
        return answer.getAsJsonObject("status").get("code").getAsInt();
    }

    static JsonObject data(JsonObject answer) {
        // The payload beside the status; the tests read it only after a successful call.
        return answer.getAsJsonObject("data");
    }
}
