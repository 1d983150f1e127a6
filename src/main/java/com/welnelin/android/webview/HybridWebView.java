/*
 * Hosts a WebView whose behaviour depends on an integer mode: plain, resource caching through
 * ResCache, local file access, or a Sonic session optionally backed by an offline package.
 * Construction runs init, which sets up Sonic first for modes 3 and 4, then installs its own fixed
 * web and chrome clients and applies settings. Clients passed later to setWebViewClient or
 * setWebChromeClient become delegates of those fixed clients instead of replacing them. The fixed
 * web client routes resource requests by mode, a failed Sonic setup drops the view back to mode 0,
 * and destroy releases the Sonic session before the WebView.
 */
package com.welnelin.android.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnelin.android.webview.api.WebApiManager;
import com.welnelin.android.webview.cache.ResCache;
import com.welnelin.android.webview.log.Log;
import com.welnelin.android.webview.sonic.OfflineSessionConnection;
import com.welnelin.android.webview.sonic.SonicRuntimeImpl;
import com.welnelin.android.webview.sonic.SonicSessionClientImpl;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.sonic.sdk.SonicCacheInterceptor;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.tencent.sonic.sdk.SonicSessionConnection;
import com.tencent.sonic.sdk.SonicSessionConnectionInterceptor;

import java.util.Map;

public class HybridWebView extends WebView {

    private static final String TAG = HybridWebView.class.getSimpleName();
    // 0: plain, 1: cached resources, 2: local file access, 3: sonic, 4: sonic with offline package
    public int mode = 0;
    /**
     * Address the Sonic session is created for; set by the three-argument constructor or by the
     * first loadUrl with a non-empty address.
     */
    private String url;
    private OnScrollListener scrollListener;
    /**
     * Non-null only after initSonic has created it and until destroy clears it; the Sonic paths
     * below check it before use.
     */
    private SonicSession sonicSession = null;
    private SonicSessionClientImpl sonicClient = null;
    private boolean sonicReady = false;
    /**
     * Installed once in init as the real WebView client; it adds mode-based request routing and a
     * Sonic page-finish notice on top of HybridWebViewClient's listener and delegate dispatch.
     */
    private final HybridWebViewClient webClient = new HybridWebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Sonic hears about the finished page only after super has notified listeners and the
            // delegate, and only while a session exists.
            if ((mode == 3 || mode == 4) && sonicSession != null) {
                sonicSession.getSessionClient().pageFinish(url);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            // Mode 2 returns null without asking the delegate, so the WebView fetches every
            // resource itself.
            if (mode == 2) {
                return null;
            } else if (mode == 3 || mode == 4) {
                // The request is reduced to its URL so both overloads share the Sonic lookup in
                // the String version below.
                return shouldInterceptRequest(webView, request.getUrl().toString());
            } else {
                WebResourceResponse response = null;
                if (mode == 1) {
                    response = ResCache.getInstance(webView.getContext()).interceptRequest(webView, request);
                }
                // A cache miss, or any mode other than 1, falls through to HybridWebViewClient,
                // which asks the delegate or the platform default.
                return response == null ? super.shouldInterceptRequest(webView, request) : response;
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            if (mode == 2) {
                return null;
            } else if ((mode == 3 || mode == 4) && sonicSession != null) {
                Object object = sonicSession.getSessionClient().requestResource(url);
                // requestResource hands back an Object; null means Sonic supplies nothing for this
                // URL and the WebView loads it normally.
                WebResourceResponse response = object != null ? (WebResourceResponse) object : null;
                return response;
            } else {
                WebResourceResponse response = null;
                if (mode == 1) {
                    // Only mode 1 consults ResCache; a null result means the resource is not
                    // cached.
                    response = ResCache.getInstance(webView.getContext()).interceptUrl(webView, url, null);
                }
                return response == null ? super.shouldInterceptRequest(webView, url) : response;
            }
        }
    };
    /**
     * Installed in init; progress only passes through to super, which runs listeners and then the
     * delegate.
     */
    private final HybridWebChromeClient chromeClient = new HybridWebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
        }
    };

    /**
     * The only constructor that sets mode and url, both before init reads them; the others leave
     * mode 0 and so never start Sonic.
     */
    public HybridWebView(Context context, int mode, String url) {
        super(context);
        this.mode = mode;
        this.url = url;
        init();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void configureSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        // Remove all previously found JavaScript interfaces.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        // Mode 2 allows file and content URLs but keeps universal access from file URLs off; every
        // other mode also stops file URLs from reading other files.
        if (mode == 2) {
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setSaveFormData(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (WebViewConst.debugEnabled) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // User agent suffix
        if (!TextUtils.isEmpty(WebViewConst.userAgentSuffix)) {
            // The suffix is appended verbatim to the platform user agent, so any separating space
            // must be part of the suffix itself.
            String userAgent = settings.getUserAgentString();
            userAgent += WebViewConst.userAgentSuffix;
            settings.setUserAgentString(userAgent);
        }
        settings.setAppCacheEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, kept under the app's cache directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());

        // Exposes the object from WebApiManager.createNativeApi to page scripts under the global
        // name NativeBridge, which only works because JavaScript was enabled above.
        addJavascriptInterface(WebApiManager.createNativeApi(this), "NativeBridge");
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public void destroy() {
        // Releasing and clearing the session before the WebView goes makes any later page-finish
        // or request callback skip Sonic.
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        super.destroy();
    }

    @Override
    public void loadUrl(String url) {
        // Only the first non-empty address is remembered; later loads leave url unchanged.
        if (TextUtils.isEmpty(this.url)) {
            this.url = url;
        }
        loadUrlInternal(url);
    }

    /**
     * Loads through WebView and reports the load to the analytics helper; the two-argument loadUrl
     * below skips that report.
     */
    public void loadUrlInternal(String url) {
        super.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(this, url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Java runs field initializers only after WebView's constructor returns, so a call made
        // inside that constructor finds chromeClient null and goes straight to the platform;
        // afterwards the argument only becomes the delegate and the fixed client stays installed.
        if (null != chromeClient) {
            chromeClient.setDelegate(client);
        } else {
            super.setWebChromeClient(client);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Same rule as for the chrome client: once webClient exists the argument becomes its
        // delegate, and the routing in webClient stays in force.
        if (null != webClient) {
            webClient.setDelegate(client);
        } else {
            super.setWebViewClient(client);
        }
    }

    private void init() {
        // Layout editors get a bare WebView with no clients, settings or Sonic session.
        if (isInEditMode()) {
            return;
        }
        // init sonic
        if (mode == 3 || mode == 4) {
            long sonicStart = System.currentTimeMillis();
            // Runs before the clients are installed; on any failure it resets mode to 0, which the
            // mode check further down then sees.
            initSonic(mode);
            Log.d(TAG, "sonic init used " + (System.currentTimeMillis() - sonicStart) + "ms.");
        }

        // web view client
        super.setWebViewClient(webClient);
        super.setWebChromeClient(chromeClient);
        long configureStart = System.currentTimeMillis();
        configureSettings();
        Log.d(TAG, "web view setup used " + (System.currentTimeMillis() - configureStart) + "ms.");
        // sonic ready load url
        if (mode == 3 || mode == 4) {
            // Gives the client bound in initSonic this view and then calls clientReady, after
            // clients and settings are in place.
            if (sonicClient != null) {
                sonicClient.setWebView(this);
                sonicClient.clientReady();
            } else if (sonicReady) {
                if (!TextUtils.isEmpty(url)) {
                    String pageUrl = url;
                    loadUrl(pageUrl);
                    SensorsDataAutoTrackHelper.loadUrl2(this, pageUrl);
                }
            }
        }
    }

    private void initSonic(int mode) {
        try {
            // An empty url aborts here; the throw is caught below, so the view quietly becomes
            // mode 0.
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("'url' must not be null.");
            }
            // Create the engine once
            if (!SonicEngine.isGetInstanceAllowed()) {
                SonicEngine.createInstance(new SonicRuntimeImpl(getContext().getApplicationContext()), new SonicConfig.Builder().build());
            }

            SonicSessionConfig.Builder builder = new SonicSessionConfig.Builder();
            // Mode 4 reports no cached data and fetches through OfflineSessionConnection, built
            // from this view's context, the session and the intent.
            if (4 == mode) {
                builder.setCacheInterceptor(new SonicCacheInterceptor(null) {
                    @Override
                    public String getCacheData(SonicSession session) {
                        return null; // offline pkg does not need cache
                    }
                });

                builder.setConnectionInterceptor(new SonicSessionConnectionInterceptor() {
                    @Override
                    public SonicSessionConnection getConnection(SonicSession session, Intent intent) {
                        return new OfflineSessionConnection(HybridWebView.this.getContext(), session, intent);
                    }
                });
            }

            sonicSession = SonicEngine.getInstance().createSession(url, builder.build());
            // A null session is turned into an exception so it takes the same mode 0 fallback as
            // other failures.
            if (null == sonicSession) {
                Log.e(TAG, "create sonic session failed.");
                throw new RuntimeException("create sonic session filed.");
            }
            sonicClient = new SonicSessionClientImpl();
            // Binding only links session and client here; the view itself is attached later in
            // init.
            sonicSession.bindClient(sonicClient);
        } catch (Throwable t) {
            // Any Throwable, including the two thrown above, leaves the view in plain mode, so
            // init skips the Sonic steps that follow.
            this.mode = 0;
        }
    }

    /**
     * Called after WebView handles each scroll change, with the new and old horizontal and
     * vertical offsets.
     */
    public interface OnScrollListener {

        void onScroll(int l, int t, int oldl, int oldt);
    }

    public HybridWebView(Context context) {
        super(context);
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
