/*
 * setUp starts a local server and calls init, which builds a client with CommonInterceptor and
 * registers it through RetrofitService.Builder. RetrofitService.create then makes ShopApi proxies
 * whose calls return LiveData, and await observes each one until its BaseResult arrives. Answers
 * are set per path before each call, and calling init again with another base URL moves the
 * proxies created afterwards to it.
 */
package com.welnelin.android.arch.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.interceptor.CommonInterceptor;
import com.welnelin.testing.LocalServer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

// Job: the HTTP stack (RetrofitService, CommonInterceptor, LiveDataCallAdapter, ConverterFactory)
// against a server on this machine, and its error answers.
@RunWith(RobolectricTestRunner.class)
public class RetrofitServiceTest {

    /**
     * One GET and one POST cover both places the interceptor adds params: the query and the form
     * body.
     */
    interface ShopApi {
        @GET("shop/get")
        LiveData<BaseResult<Shop>> get(@Query("id") String id);

        @FormUrlEncoded
        @POST("shop/save")
        LiveData<BaseResult<Shop>> save(@Field("name") String name);
    }

    /**
     * Filled by Gson from the envelope's data object; the field names match its JSON keys.
     */
    static class Shop {
        String name;
        int stars;
    }

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The local server speaks plain HTTP. The scheme is static, so tearDown puts HTTPS back to
        // keep other tests unaffected.
        RetrofitService.scheme = RetrofitService.Scheme.HTTP;
        init(server.url("/api/"));
    }

    @After
    public void tearDown() {
        RetrofitService.scheme = RetrofitService.Scheme.HTTPS;
        server.close();
    }

    private static void init(String baseUrl) {
        HeaderProvider provider = new HeaderProvider() {
            @Override
            public HashMap<String, String> getHeaders(String url) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Device", "robo");
                headers.put("User-Agent", "shop-app/2.0");
                return headers;
            }

            @Override
            public HashMap<String, String> getParams(String url) {
                HashMap<String, String> params = new HashMap<>();
                params.put("version", "2.0");
                return params;
            }
        };
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CommonInterceptor(provider))
                .build();
        RetrofitService.Builder builder = new RetrofitService.Builder();
        builder.baseUrl(baseUrl);
        builder.httpClient(client);
        // build registers this client and base URL as the ones RetrofitService.create uses
        // afterwards.
        builder.build();
    }

    private static <T> T await(LiveData<T> data) {
        AtomicReference<T> box = new AtomicReference<>();
        // observeForever needs no lifecycle owner; box holds the latest value delivered.
        data.observeForever(box::set);
        // Waits through LocalServer.idleUntil until the observer has stored a value.
        LocalServer.idleUntil(() -> box.get() != null);
        return box.get();
    }

    private static String envelope(int code, String message, String data) {
        // Builds the server's JSON: e.g. envelope(0, "", "{}") gives
        // {"status":{"code":0,"message":"","server_time":1700000000},"data":{}}.
        return "{\"status\":{\"code\":" + code + ",\"message\":\"" + message
                + "\",\"server_time\":1700000000},\"data\":" + data + "}";
    }

    @Test
    public void getAndPostParseThePayloadAndCarryTheProvidersHeadersAndParams() {
        server.answer("/api/shop/get", 200, envelope(0, "", "{\"name\":\"Pie House\",\"stars\":4}"));
        server.answer("/api/shop/save", 200, envelope(0, "", "{\"name\":\"Tea Bar\",\"stars\":5}"));
        ShopApi api = RetrofitService.create(ShopApi.class);

        BaseResult<Shop> got = await(api.get("7"));
        assertTrue(got.isSuccess());
        assertEquals("Pie House", got.payload.name);
        assertEquals(4, got.payload.stars);
        // timestamp comes from status.server_time, not from the device clock.
        assertEquals(1700000000L, got.timestamp);
        LocalServer.Request get = server.last("/api/shop/get");
        assertEquals("robo", get.headers.getFirst("X-Device"));
        // The provider's User-Agent is the only one sent, not added beside OkHttp's own.
        assertEquals(1, get.headers.get("User-Agent").size());
        assertEquals("shop-app/2.0", get.headers.getFirst("User-Agent"));
        assertTrue(get.query, get.query.contains("id=7"));
        assertTrue(get.query, get.query.contains("version=2.0"));

        BaseResult<Shop> saved = await(api.save("Tea Bar"));
        assertEquals("Tea Bar", saved.payload.name);
        LocalServer.Request post = server.last("/api/shop/save");
        assertEquals("robo", post.headers.getFirst("X-Device"));
        // For the POST the params go into the form body, so the URL has no query at all.
        assertNull(post.query);
        // Either encoding of the space is accepted.
        assertTrue(post.body, post.body.contains("name=Tea%20Bar") || post.body.contains("name=Tea+Bar"));
        assertTrue(post.body, post.body.contains("version=2.0"));
    }

    @Test
    public void failuresBecomeResultsWithTheirCodes() throws Exception {
        ShopApi api = RetrofitService.create(ShopApi.class);

        // A code outside the success range gives isSuccess false and a null payload, even though
        // data was sent.
        server.answer("/api/shop/get", 200, envelope(4001, "shop closed", "{\"name\":\"x\"}"));
        BaseResult<Shop> refused = await(api.get("1"));
        assertFalse(refused.isSuccess());
        assertEquals(4001, refused.statusCode);
        assertEquals("shop closed", refused.message);
        assertNull(refused.payload);

        // codes 10000..10099 count as success and keep the payload
        server.answer("/api/shop/save", 200, envelope(10001, "first visit", "{\"name\":\"y\"}"));
        BaseResult<Shop> accepted = await(api.save("y"));
        assertTrue(accepted.isSuccess());
        assertEquals("y", accepted.payload.name);

        // a second base URL, so the same calls get other answers
        init(server.url("/v2/"));
        // A non-2xx status maps to -100, with the response body as the message.
        server.answer("/v2/shop/get", 502, "gateway down");
        // A 200 whose body is not JSON maps to -103.
        server.answer("/v2/shop/save", 200, "<html>maintenance</html>");
        ShopApi errors = RetrofitService.create(ShopApi.class);
        BaseResult<Shop> http = await(errors.get("1"));
        assertEquals(-100, http.statusCode);
        assertEquals("gateway down", http.message);
        BaseResult<Shop> notJson = await(errors.save("z"));
        assertEquals(-103, notJson.statusCode);
        assertFalse(notJson.isSuccess());

        // Nothing listens there, so the connection fails and the result carries -101 together with
        // the ConnectException.
        init(LocalServer.unreachableUrl("/api/"));
        BaseResult<Shop> unreachable = await(RetrofitService.create(ShopApi.class).get("1"));
        assertEquals(-101, unreachable.statusCode);
        assertTrue(unreachable.throwable instanceof java.net.ConnectException);
    }
}
