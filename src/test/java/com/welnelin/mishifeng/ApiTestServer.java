/*
 * Gives tests of the app's jobs access to the API server that AppDriver starts: its store, its
 * seed lists and a logged-in user. await drives the Robolectric main looper until a condition
 * holds, because network answers reach the app only when the looper runs their posted work.
 */
package com.welnelin.mishifeng;

import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.welnelin.mishifeng.common.util.AccountUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import apiserver.Store;

/**
 * The API server replacement for the tests of the app's jobs. Its store is shared by all tests of
 * a run, which therefore read counts before and after rather than expect fixed ones.
 */
public final class ApiTestServer {
    private ApiTestServer() {
    }

    /** The store of the server that AppDriver starts once per run on the base URL's port. */
    public static Store store() {
        // Starting the server can throw IOException. Here it becomes an unchecked error, so
        // callers don't have to declare it.
        try {
            return AppDriver.server().store();
        } catch (IOException e) {
            throw new IllegalStateException("the API server can't start", e);
        }
    }

    /** A list of the server's seed data (stubs/server/data/seed.json), e.g. "watermarks". */
    public static JsonArray seed(String name) {
        // seed.json is read from the classpath root on every call, and the named top-level array
        // is returned. A name that isn't in the file gives null from Gson.
        try (Reader reader = new InputStreamReader(ApiTestServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray(name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the seed user in through AccountUtils with a token that the server issued. */
    public static String login(long userId) {
        // The store issues the token first, so the saved account carries a token the server knows.
        String token = store().issueToken(userId);
        try {
            AccountUtils.saveAccount(new JSONObject().put("id", userId).put("token", token).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    /** Runs the main looper until the condition holds (network answers are posted to it). */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time from the call.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so a condition already met by posted work
            // passes on the first round.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws an AssertionError, which also ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before failing, so the caller can still see it.
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }
}
