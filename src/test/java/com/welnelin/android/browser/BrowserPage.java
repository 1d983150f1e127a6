/*
 * Plays the WebView's part for the bridge tests, because Robolectric's WebView loads nothing and
 * runs no script. open starts the app, registers RouteRecorder with ARouter, waits for the config,
 * and opens a server page in WebBrowserActivity. load fetches the HTML and fires the client
 * callbacks. send and callNative hand a JSON batch to the msfJsBridge interface on a thread of
 * their own. answer polls the last evaluated script for the matching response. The callback
 * counter and the routes list are static and shared by every instance, so callback ids stay
 * distinct across pages and lastRoute sees navigations from any page.
 */
package com.welnelin.android.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.welnelin.android.browser.view.WebBrowserActivity;
import com.welnelin.android.browser.view.WebBrowserFragment;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * The in-app browser as a page of this machine sees it. Robolectric's WebView loads no page and
 * runs no script, so this does the WebView's part: it starts the app, opens /browser/view on a
 * page of the server replacement through JumpService, hands the page's title to the chrome client,
 * makes the page's bridge calls through the JavaScript interface on a thread of its own (the
 * WebView calls it on its JavaBridge thread), and reads the answer the bridge sends to the page.
 */
final class BrowserPage {
    /** The test page of the server replacement (stubs/server/data/files/browser/bridge.html). */
    static final String PAGE = "files/browser/bridge.html";
    /**
     * The pattern must match the whole evaluated script and captures the single-quoted argument.
     * DOTALL lets that argument span line breaks.
     */
    private static final Pattern ANSWER = Pattern.compile(
            "^WebViewJavascriptBridge\\._handleMessageFromNative\\('(.*)'\\);$", Pattern.DOTALL);
    /**
     * This class never resets the counter, so a first page's call may be cb_1 and a later page's
     * cb_2. An answer meant for one page therefore can't match a call from another.
     */
    private static int calls;
    /** Every route the app asked ARouter for since it started, found in the build or not. */
    private static final List<Postcard> routes = new CopyOnWriteArrayList<>();

    final AppDriver driver;
    final WebBrowserActivity activity;
    final WebView webView;

    /**
     * The activity must already hold a WebBrowserFragment in content_container. Otherwise the
     * lookup or the cast fails here.
     */
    private BrowserPage(AppDriver driver, WebBrowserActivity activity) {
        this.driver = driver;
        this.activity = activity;
        webView = ((WebBrowserFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container)).getWebView();
    }

    /**
     * ARouter asks its PretreatmentService about every navigation before it looks the route up;
     * this one notes the route and lets it go on. It is found through ARouter's provider index,
     * which stays for the rest of the run.
     */
    public static class RouteRecorder implements PretreatmentService {
        @Override
        public boolean onPretreatment(Context context, Postcard postcard) {
            // Returning true lets ARouter go on with the navigation. Returning false would stop
            // it, and the app's navigations would never happen in these tests.
            routes.add(postcard);
            return true;
        }

        @Override
        public void init(Context context) {
        }
    }

    @SuppressWarnings("unchecked")
    private static void recordRoutes() throws ReflectiveOperationException {
        Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
        Field providersIndex = warehouse.getDeclaredField("providersIndex");
        Field index = warehouse.getDeclaredField("routes");
        providersIndex.setAccessible(true);
        index.setAccessible(true);
        RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, RouteRecorder.class, "/test/routes", "test", -1, Integer.MIN_VALUE);
        ((Map<String, RouteMeta>) providersIndex.get(null)).put(PretreatmentService.class.getName(), meta);
        ((Map<String, RouteMeta>) index.get(null)).put("/test/routes", meta);
        // Clearing after the launch drops the routes asked for while the start screen came up, so
        // lastRoute reflects only what happens from here on.
        routes.clear();
    }

    /** The last route asked for, or null. */
    static Postcard lastRoute() {
        // Routes are appended in call order, so the last element is the most recent navigation.
        return routes.isEmpty() ? null : routes.get(routes.size() - 1);
    }

    /** The app started, and the test page open in the browser. */
    static BrowserPage open() throws Exception {
        return open(PAGE);
    }

    /**
     * The app started from its launcher, and once the start screen has the app's config (which
     * pages read through getAppConfig), a link to a page of the server replacement (path under its
     * base URL) opened as the app opens links.
     */
    static BrowserPage open(String path) throws Exception {
        // Order matters here. The recorder is installed before the link opens, so the browser's
        // own route is recorded. The config wait comes before the link, because pages read the
        // config through getAppConfig.
        AppDriver driver = new AppDriver();
        String url = AppDriver.server().baseUrl() + path;
        Activity start = driver.launch();
        recordRoutes();
        driver.waitFor(() -> !TextUtils.isEmpty(Settings.getString("config")), Duration.ofSeconds(5));
        JumpService.openScheme(url);
        // follow(start) returns the activity the start screen launched next. The cast fails if the
        // link opened anything other than the browser.
        return new BrowserPage(driver, (WebBrowserActivity) driver.follow(start));
    }

    /** The browser this page opened next, or null when it opened no browser. */
    BrowserPage next() throws ReflectiveOperationException {
        // When the page started some other screen, such as the city list, this returns null rather
        // than throwing.
        Activity next = driver.follow(activity);
        return next instanceof WebBrowserActivity ? new BrowserPage(driver, (WebBrowserActivity) next) : null;
    }

    /** The link the browser loaded, without the page-tracking parameter pre_spm it adds. */
    String url() {
        // The pattern removes pre_spm only when it is the last parameter. For example,
        // …/a.html?x=1&pre_spm=s becomes …/a.html?x=1, and …/a.html?pre_spm=s becomes …/a.html.
        return shadowOf(webView).getLastLoadedUrl().replaceFirst("[?&]pre_spm=[^&]*$", "");
    }

    /**
     * What the WebView does when the page has come: fetches it from the server, and tells the
     * clients that it started, finished, and what its title is.
     */
    String load() throws IOException {
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The page is fetched over real HTTP from the server replacement, and the connection is
        // closed even when reading fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(loaded).openConnection();
        String html;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            html = out.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
        // Started comes before finished, as the WebView reports them.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, loaded, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded);
        // The non-greedy group takes the first title only. Without DOTALL, a title that spans
        // lines is not found and no title is reported.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        if (title.find()) {
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        }
        // Running the main looper lets work that the clients posted finish before the caller
        // checks anything.
        ShadowLooper.idleMainLooper();
        return html;
    }

    /**
     * Makes a page's call of the bridge: {handlerName, data, callbackId} in a JSON array given to
     * msfJsBridge.callNative.
     *
     * @return the call's callback id
     */
    String send(String handlerName, JSONObject data) throws Exception {
        // Ids run cb_1, cb_2 and so on from the shared counter. The pre-increment means the first
        // id is cb_1.
        String callbackId = "cb_" + (++calls);
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("callbackId", callbackId)
                .put("data", data);
        // The message goes in a one-element array, the batch form that callNative reads.
        Throwable thrown = callNative(new JSONArray().put(message).toString());
        // An exception from the interface fails the test with the handler's name, instead of being
        // lost as a script error.
        if (thrown != null) {
            throw new AssertionError(handlerName + ": the bridge threw", thrown);
        }
        return callbackId;
    }

    /**
     * Hands text to the bridge's JavaScript interface as the page's script does, then lets the
     * main looper run.
     *
     * @return what the interface threw, which the WebView turns into an error of the page's script
     */
    Throwable callNative(String text) throws Exception {
        // The interface object is looked up by its registered name and invoked by reflection
        // through the method name.
        Object bridge = shadowOf(webView).getJavascriptInterface("msfJsBridge");
        Throwable[] thrown = new Throwable[1];
        // The call runs on a thread named JavaBridge, so handlers see the same off-main-thread
        // caller as with a real WebView. join waits for callNative to return before the main
        // looper is run.
        Thread javaBridge = new Thread(() -> {
            try {
                bridge.getClass().getMethod("callNative", String.class).invoke(bridge, text);
            } catch (InvocationTargetException e) {
                // The reflective wrapper is removed, so the caller gets the interface's own
                // exception.
                thrown[0] = e.getCause();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        // Handlers that post their answer to the main thread run here, before this method returns.
        ShadowLooper.idleMainLooper();
        return thrown[0];
    }

    /**
     * The answer to the call with callbackId, waited for up to timeout while the main looper runs:
     * the responseData the page gets ({status, data}), or null when none came.
     */
    JSONObject answer(String callbackId, Duration timeout) throws InterruptedException {
        JSONObject[] found = new JSONObject[1];
        // The condition stores each lookup in found, so the last result read is what is returned.
        // If time runs out, it stays null.
        driver.waitFor(() -> (found[0] = lastAnswer(callbackId)) != null, timeout);
        return found[0];
    }

    JSONObject answer(String callbackId) throws InterruptedException {
        // Three seconds covers answers that wait on posted work. Tests expecting no answer pass a
        // shorter timeout.
        return answer(callbackId, Duration.ofSeconds(3));
    }

    /** send, then the answer. */
    JSONObject call(String handlerName, JSONObject data) throws Exception {
        return answer(send(handlerName, data));
    }

    /** The last script evaluated in the page, if it is the bridge's answer to callbackId. */
    private JSONObject lastAnswer(String callbackId) {
        // Only the last evaluated script is read. An answer that a later script replaced before
        // the poll is not found.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script == null) {
            return null;
        }
        Matcher m = ANSWER.matcher(script);
        if (!m.matches()) {
            return null;
        }
        try {
            // the script's argument is a single-quoted JavaScript string
            JSONObject response = new JSONObject(unquote(m.group(1)));
            // An answer for a different callback returns null, so answer keeps waiting instead of
            // taking it.
            return callbackId.equals(response.optString("responseId"))
                    ? response.getJSONObject("responseData") : null;
        } catch (JSONException e) {
            // A matched script whose argument isn't valid JSON fails the test at once rather than
            // waiting out the timeout.
            throw new AssertionError("the page can't read the answer: " + script, e);
        }
    }

    private static String unquote(String literal) {
        StringBuilder out = new StringBuilder(literal.length());
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c != '\\' || i + 1 == literal.length()) {
                out.append(c);
                continue;
            }
            char next = literal.charAt(++i);
            switch (next) {
                case 'n':
                    out.append('\n');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 'u':
                    // Exactly four characters after the u are read as hex, and i moves past them.
                    // With fewer than four left, substring throws.
                    out.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default:
                    out.append(next);
                    break;
            }
        }
        return out.toString();
    }
}
