/*
 * Holds shared helpers for the main module's screen tests, all backed by one static AppDriver.
 * open and opened start activities through the driver; opened first waits for the application to
 * record a started intent. login and token take tokens from the driver's server store, and login
 * also saves an account built from the token. await and idle wait on the driver with fixed limits,
 * and call, code and data send a request and unpack the answer's status code and data object.
 */
package com.welnelin.mishifeng.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the main module's tests share: screens, logins, waiting, the server's answers. */
final class Home {
    /** Waits for the app, and opens the screens a test opens, closed after it. */
    static final AppDriver DRIVER = new AppDriver();

    private Home() {
    }

    /** Opens the screen as Android would start it. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A open(Intent intent) throws ReflectiveOperationException {
        // The cast is unchecked, so a caller that asks for the wrong activity type fails with a
        // ClassCastException where the result is used.
        return (A) DRIVER.open(intent);
    }

    static <A extends Activity> A open(Class<A> type) throws ReflectiveOperationException {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen left for another one and come back to, as when that one is closed. */
    static void comeBack(Activity activity) {
        DRIVER.comeBack(activity);
    }

    static void closeAll() {
        DRIVER.close();
    }

    /** Logs the app in as the seeded user with a fresh token, and returns the token. */
    static String login(long userId) throws Exception {
        String token = AppDriver.server().store().issueToken(userId);
        // The saved account holds the id, the token and a nickname made from the id; for example,
        // user 1001 is saved with nickname u1001.
        AccountUtils.saveAccount("{\"id\":" + userId + ",\"token\":\"" + token + "\",\"nickname\":\"u" + userId + "\"}");
        return token;
    }

    /** The next screen the app started, opened; fails when it started none. */
    static <A extends Activity> A opened(String what) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the one-element array keeps
        // the intent from the poll that returned it.
        await(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Fails the test with the given description when the condition is still false after eight
        // seconds.
        assertTrue(what, DRIVER.waitFor(condition, Duration.ofSeconds(8)));
    }

    static void idle() throws InterruptedException {
        // A condition that is never true turns this into a fixed half-second wait that lets queued
        // work run; its result is ignored.
        DRIVER.waitFor(() -> false, Duration.ofMillis(500));
    }

    /** Whether a shown text of the view holds the words. */
    static boolean shows(View view, String words) {
        return AppDriver.shows(view, words);
    }

    static boolean shows(Activity activity, String words) {
        return shows(activity.getWindow().getDecorView(), words);
    }

    /** The answer envelope of a call to the server; params as "key", "value", ... */
    static JsonObject call(String method, String path, String... params) throws Exception {
        return AppDriver.call(method, path, params);
    }

    static int code(JsonObject answer) {
        // Reads status.code from the envelope that call returns.
        return answer.getAsJsonObject("status").get("code").getAsInt();
    }

    static JsonObject data(JsonObject answer) {
        return answer.getAsJsonObject("data");
    }

    static String token(long userId) throws Exception {
        // Issues a fresh token without saving an account, for requests the test makes itself.
        return AppDriver.server().store().issueToken(userId);
    }
}
