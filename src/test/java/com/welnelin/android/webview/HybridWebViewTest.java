/*
 * Builds HybridWebView against a LocalServer and calls its WebViewClient's shouldInterceptRequest
 * directly, as the WebView would for each request, then compares the returned bodies with what the
 * server handed out. The server counts requests per path and keeps the last one, so a test can
 * tell whether an answer came from the network or from the web view's cache files. setUp starts a
 * fresh server for each test and tearDown closes it, so the counts start at zero every time.
 */
package com.welnelin.android.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.welnelin.android.webview.utils.MD5Util;
import com.welnelin.testing.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job: the app's web view answers page requests from its resource cache (mode 1) and from a Sonic
// session (mode 3), as the WebView would ask its client.
@RunWith(RobolectricTestRunner.class)
public class HybridWebViewTest {

    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * A GET sub-resource request whose only header is a Referer of page, so the server side can
     * check that request headers are forwarded.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.singletonMap("Referer", "page");
            }
        };
    }

    /**
     * Reads a response's stream to its end through LocalServer.
     */
    private static byte[] body(WebResourceResponse response) throws Exception {
        return LocalServer.readBytes(response.getData());
    }

    @Test
    public void cacheModeDownloadsAResourceOnceAndThenServesItsFile() throws Exception {
        byte[] png = new byte[20_000];
        // The pattern i * 31 wraps within a byte and gives varying values, so a truncated or
        // reordered copy of the 20,000-byte image would not match.
        for (int i = 0; i < png.length; i++) png[i] = (byte) (i * 31);
        server.answer("/img/logo.png", 200, png);
        server.answer("/js/app.js", 200, "var shop = 1;");
        server.answer("/img/gone.png", 404, "");
        // Mode 1, the cache mode, with the index page as the page URL.
        HybridWebView webView = new HybridWebView(context, 1, server.url("/index.html"));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        String imageUrl = server.url("/img/logo.png");
        assertArrayEquals(png, body(client.shouldInterceptRequest(webView, request(imageUrl))));
        // The cache file sits in web_image_cache under the app's cache dir, is named by the MD5 of
        // the full URL, and holds exactly the bytes that were served.
        File cached = new File(new File(context.getCacheDir(), "web_image_cache"), MD5Util.md5(imageUrl));
        assertArrayEquals(png, Files.readAllBytes(cached.toPath()));
        // The second request is served from that file: the server still counts one hit, and that
        // single request carried the Referer of the intercepted request.
        assertArrayEquals(png, body(client.shouldInterceptRequest(webView, request(imageUrl))));
        assertEquals(1, server.count("/img/logo.png"));
        assertEquals("page", server.last("/img/logo.png").headers.getFirst("Referer"));

        String scriptUrl = server.url("/js/app.js");
        // The overload that takes a String URL also caches, and a script lands in web_assets_cache
        // rather than in the image folder.
        assertEquals("var shop = 1;", LocalServer.readAll(client.shouldInterceptRequest(webView, scriptUrl).getData()));
        assertTrue(new File(new File(context.getCacheDir(), "web_assets_cache"), MD5Util.md5(scriptUrl)).isFile());

        // a failed download leaves no file, so the next request tries again
        String goneUrl = server.url("/img/gone.png");
        // A 404 is answered with an empty body.
        assertEquals(0, body(client.shouldInterceptRequest(webView, request(goneUrl))).length);
        File gone = new File(new File(context.getCacheDir(), "web_image_cache"), MD5Util.md5(goneUrl));
        // idleUntil waits for the file to be gone, because it may be removed only after the answer
        // has returned.
        LocalServer.idleUntil(() -> !gone.exists());
    }

    @Test
    public void sonicModeAnswersThePageRequestWithThePageItFetched() throws Exception {
        String html = "<html><body>今日推荐</body></html>";
        server.answer("/page.html", 200, html, "Content-Type", "text/html; charset=utf-8");
        String pageUrl = server.url("/page.html");

        HybridWebView webView = new HybridWebView(context, 3, pageUrl);
        // The constructor keeps the mode in the public mode field.
        assertEquals(3, webView.mode);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse response = client.shouldInterceptRequest(webView, request(pageUrl));

        // The MIME type is the Content-Type without its charset parameter, and the body decodes to
        // the same text that was served.
        assertEquals("text/html", response.getMimeType());
        assertEquals(html, LocalServer.readAll(response.getData()));
        // The page was fetched only once, so the answer is the Sonic session's copy, not a second
        // download.
        assertEquals(1, server.count("/page.html"));
    }
}
