/*
 * Static helpers shared by the publish tests, all going through AppDriver's one test server, so
 * prepare must run before anything that calls store, login or call. login issues a token in the
 * server's store and saves it as the app's account, so screens opened afterwards call the server
 * as that user. route and started open screens the way the app does and then hand the started
 * intent to the driver. The remaining helpers let tests poll lists with a time limit and read the
 * status and data of the server's answers.
 */
package com.welnelin.mishifeng.publish;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.AccountUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.Store;

/** What the publish tests share: the server's store, logins, routes, lists, pictures. */
final class Publishing {
    private Publishing() {
    }

    static Store store() throws Exception {
        // Data added to this store, such as users or tokens, is what the app's requests meet on
        // the server.
        return AppDriver.server().store();
    }

    /**
     * The server, and storage allowed (the album asks for it). The host itself (Fresco, external
     * storage, the Android id) is readied by AppDriver.server().
     */
    static void prepare() throws Exception {
        // Called for its effect of readying the server and the host; the returned server is not
        // needed here.
        AppDriver.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs the app in as the user (a fresh login of the server); the token. */
    static String login(long userId) throws Exception {
        String token = store().issueToken(userId);
        // Saved as the account JSON AccountUtils keeps for the signed-in user: the id, the token
        // and a nickname of u plus the id, so 1002 gives u1002.
        AccountUtils.saveAccount("{\"id\":" + userId + ",\"token\":\"" + token + "\",\"nickname\":\"u" + userId + "\"}");
        return token;
    }

    /** Opens a route as the app does (JumpService, ARouter) and the screen it starts. */
    static Activity route(AppDriver driver, String path, Bundle extras) throws Exception {
        // navigate only asks for the screen to start; next finds the started intent and creates
        // the activity.
        JumpService.navigate(path, extras);
        return next(driver);
    }

    /** Opens the screen the app started last (from an activity or from the application). */
    static Activity next(AppDriver driver) throws Exception {
        Activity current = BaseApplication.getInstance().getCurrentActivity();
        // A screen started by the current activity is looked for first; when follow gives null or
        // there is no current activity, the application's started intents are tried.
        Activity opened = current != null ? driver.follow(current) : null;
        if (opened == null) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Fails with this message rather than passing a null intent to the driver.
            assertNotNull("no screen was started", next);
            opened = driver.open(next);
        }
        return opened;
    }

    /** Waits until the app starts a screen, then opens it. */
    static Activity started(AppDriver driver, String what) throws Exception {
        await(driver, what, () -> {
            Activity current = BaseApplication.getInstance().getCurrentActivity();
            // Peeking leaves the intent in place so next can still take it; both the application
            // and the current activity are checked because the app starts screens from either.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                    || (current != null && shadowOf(current).peekNextStartedActivity() != null);
        });
        return next(driver);
    }

    static void await(AppDriver driver, String what, BooleanSupplier condition) throws InterruptedException {
        // Every wait is capped at eight seconds; when waitFor returns false, the test fails with
        // the description passed in.
        assertTrue(what, driver.waitFor(condition, Duration.ofSeconds(8)));
    }

    /** Lays a list out at a phone's size so its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // An exact 480 by 1600 size means the rows created depend only on row heights; rows past
        // 1600 pixels get no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so a wait on it keeps polling until the
        // adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A call to the server: the answer envelope; params as "key", "value", ... */
    static JsonObject call(String method, String path, String... params) throws Exception {
        return AppDriver.call(method, path, params);
    }

    /** A file sent to an address as the body of a PUT, as the VOD upload sends it; the answer. */
    static JsonObject put(String address, byte[] body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
        http.setRequestMethod("PUT");
        // setDoOutput must be set before getOutputStream is asked for; the body is written and
        // closed before getInputStream sends the request and reads the reply, which must parse as
        // a JSON object.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        // HttpURLConnection throws from getInputStream on an error status, so a refused upload
        // fails the test here.
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static int code(JsonObject answer) {
        // The answer envelope holds status, with code and message, and data; a missing part ends
        // in an exception here rather than a default value.
        return answer.getAsJsonObject("status").get("code").getAsInt();
    }

    static String message(JsonObject answer) {
        return answer.getAsJsonObject("status").get("message").getAsString();
    }

    static JsonObject data(JsonObject answer) {
        return answer.getAsJsonObject("data");
    }
}
