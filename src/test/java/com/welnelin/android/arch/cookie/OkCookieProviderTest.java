/*
 * Each test drives an OkHttp client built on the app's store against a local server and checks the
 * Cookie header the server received. The singleton is dropped part-way through, so anything still
 * sent afterwards was read back from saved preferences.
 */
package com.welnelin.android.arch.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnelin.testing.LocalServer;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job: the app's cookie store: cookies a server sets go back on later requests, outlive a new
// store on the same preferences, and the login token cookie is found.
@RunWith(RobolectricTestRunner.class)
public class OkCookieProviderTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A store left by an earlier test's application would hold that application's preferences.
        resetSingleton();
        server = new LocalServer();
        // /login sets the token cookie for an hour and a city cookie with no Max-Age. /logout
        // sends the token again, empty and with Max-Age=0, which expires it.
        server.answer("/login", 200, "ok",
                "Set-Cookie", OkCookieProvider.TOKEN_COOKIE + "=tok123; Path=/; Max-Age=3600",
                "Set-Cookie", "city=hz; Path=/");
        server.answer("/logout", 200, "ok",
                "Set-Cookie", OkCookieProvider.TOKEN_COOKIE + "=; Path=/; Max-Age=0");
        server.answer("/me", 200, "ok");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        resetSingleton();
    }

    /** The store is a process-wide singleton; a new process is simulated by dropping it. */
    private static void resetSingleton() throws Exception {
        // The field is looked up by name, so renaming "instance" in OkCookieProvider breaks every
        // test here.
        Field instance = OkCookieProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A client built as the app builds it, on the store that init creates. */
    private static OkHttpClient newAppClient() {
        OkCookieProvider.init(RuntimeEnvironment.getApplication(), null);
        return new OkHttpClient.Builder().cookieJar(OkCookieProvider.getCookieJar()).build();
    }

    private String call(OkHttpClient client, String path) throws IOException {
        // try-with-resources closes the response, releasing its connection before the next call.
        try (Response response = client.newCall(new Request.Builder().url(server.url(path)).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void cookiesFromAResponseGoOutAgainAndOutliveANewStore() throws Exception {
        OkHttpClient client = newAppClient();
        call(client, "/login");
        call(client, "/me");
        // The server records each request, so this is the header OkHttp built from the store for
        // /me.
        String sent = server.last("/me").headers.getFirst("Cookie");
        assertTrue(sent, sent.contains(OkCookieProvider.TOKEN_COOKIE + "=tok123"));
        assertTrue(sent, sent.contains("city=hz"));
        assertEquals("tok123", OkCookieProvider.getInstance().getToken(server.host()));

        resetSingleton();
        OkHttpClient restarted = newAppClient();
        // The token is still found after the reset, here with a null host, so it was reloaded from
        // preferences.
        assertEquals("tok123", OkCookieProvider.getInstance().getToken(null));
        call(restarted, "/me");
        sent = server.last("/me").headers.getFirst("Cookie");
        assertTrue(sent, sent.contains(OkCookieProvider.TOKEN_COOKIE + "=tok123"));
    }

    @Test
    public void anExpiredCookieFromTheServerDeletesTheStoredOne() throws Exception {
        OkHttpClient client = newAppClient();
        call(client, "/login");
        // Max-Age=0 makes the store drop the token rather than keep an empty one, so getToken
        // returns null.
        call(client, "/logout");
        assertNull(OkCookieProvider.getInstance().getToken(null));

        resetSingleton();
        // After the reset city=hz is still sent even though it had no Max-Age, while the expired
        // token stays gone.
        call(newAppClient(), "/me");
        String sent = server.last("/me").headers.getFirst("Cookie");
        assertFalse(sent, sent.contains(OkCookieProvider.TOKEN_COOKIE));
        assertTrue(sent, sent.contains("city=hz"));
    }
}
