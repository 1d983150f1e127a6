/*
 * Hosts a web page in a fragment, wrapped with a toolbar, a pull-to-refresh layout, a progress bar
 * and a JavaScript bridge. onAttach reads the launch arguments, onCreate wires view-model results
 * back to the page, and onCreateView builds the WebView and toolbar and registers for EventBus
 * events. Page requests arrive through NativeBridge into handle(): event types go to
 * BrowserViewModel, and the rest change the toolbar or the refresh state. Lifecycle, back,
 * refresh, login and location changes resolve event ids the page subscribed to and post callbacks.
 * The page reports its scroll offset through InjectCore, which feeds scrollY, the scroll listeners
 * and the pull-to-refresh gating.
 */
package com.welnelin.android.browser.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.arch.tracker.UrlProvider;
import com.welnelin.android.browser.FileWebChromeClient;
import com.welnelin.android.browser.R;
import com.welnelin.android.browser.WebBrowser;
import com.welnelin.android.browser.WebMonitor;
import com.welnelin.android.browser.bridge.BridgeHandler;
import com.welnelin.android.browser.bridge.Message;
import com.welnelin.android.browser.bridge.NativeBridge;
import com.welnelin.android.browser.helper.MessageHelper;
import com.welnelin.android.browser.helper.WebCookieManager;
import com.welnelin.android.browser.util.ColorUtils;
import com.welnelin.android.browser.util.WebViewErrorHelper;
import com.welnelin.android.browser.viewmodel.BrowserViewModel;
import com.welnelin.android.browser.widget.BeeWebView;
import com.welnelin.android.browser.widget.WebBrowserWrapper;
import com.welnelin.android.webview.HybridWebView;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.canary.CanaryUtils;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.laboratory.Laboratory;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.common.widget.TextDrawable;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the page host (WebBrowser), the receiver of bridge calls (BridgeHandler), the toolbar
 * menu listener, the refresh listener and the scroll listener, all in one object.
 */
public class WebBrowserFragment extends TrackerFragment implements
        WebBrowser,
        BridgeHandler,
        Toolbar.OnMenuItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        HybridWebView.OnScrollListener
{
    private static final String TAG = WebBrowserFragment.class.getSimpleName();
    /**
     * Starts empty and is replaced in onAttach by the "url" argument with an spm parameter added.
     * Cookie syncing and reloads after a failed first load use this value.
     */
    protected String url = "";
    private String title;
    /**
     * 默认使用Web页标题
     */
    protected boolean useWebTitle = true;
    /**
     * Read only in setupToolbar; when false the toolbar is hidden with GONE and none of the title
     * or back setup runs.
     */
    protected boolean showToolbar = true;
    private boolean showBack = true;

    private boolean refreshEnabled = false;
    /**
     * The initial 3 never reaches the WebView, because onAttach always overwrites it before
     * setupWebView passes it to BeeWebView.
     */
    private int currentMode = 3;
    protected BrowserViewModel viewModel;

    private BeeWebView webView;
    private WebBrowserWrapper webWrapper;
    private FileWebChromeClient chromeClient;
    private LoadingDialog loadingDialog;
    private WebViewErrorHelper errorHelper;
    protected ContentLoadingProgressBar progressBar;
    protected SwipeRefreshLayout refreshLayout;
    protected SimpleToolbar toolbar;
    /**
     * Guarded by synchronizing on the list itself. notifyScroll iterates over an array snapshot so
     * that listeners can change the list during a callback.
     */
    private ArrayList<HybridWebView.OnScrollListener> scrollListeners = new ArrayList<>();

    /**
     * Order matters: refreshLayout must exist before setupWebView, because WebView callbacks and
     * InjectCore use it. setupToolbar runs right after, and onReceivedTitle relies on toolbar
     * being assigned by the time titles arrive.
     */
    protected void initView(View view) {
        loadingDialog = LoadingDialog.create(getActivity());
        refreshLayout = view.findViewById(R.id.browser_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // refreshEnabled comes from the "enableRefresh" argument; a page can still turn refresh on
        // later through the bridge.
        if (!refreshEnabled) {
            refreshLayout.setEnabled(false);
        }

        // SwipeRefreshLayout asks this callback whether the child can scroll up, and a true answer
        // blocks the pull. scrollY is the last scrollTop the page reported, so the pull stays
        // blocked while the page's own container is scrolled, even when the WebView itself is at
        // the top.
        refreshLayout.setOnChildScrollUpCallback((parent, child) -> scrollY != 0);

        long start = System.currentTimeMillis();
        setupWebView(view, url);
        Timber.tag(TAG).d("init web view used " + (System.currentTimeMillis() - start) + "ms.");
        setupToolbar(view);
    }

    /**
     * Sticky, so a matching event posted before registration is still delivered when onCreateView
     * registers. Only type -263 reloads, through a javascript: URL. The sticky copy is removed for
     * every NotifyEvent delivered here, so it is never replayed to a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void needRefresh(NotifyEvent event) {
        if (event.getEventType() == -263) {
            Timber.e("执行这里了");
            if (webView != null) {
                final String scriptUrl = "javascript:window.location.reload(true)";
                webView.loadUrl(scriptUrl);
                SensorsDataAutoTrackHelper.loadUrl2(webView, scriptUrl);
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Forwards results to FileWebChromeClient, which handles results of activities it started,
     * such as file picking.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null) {
            chromeClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The "browser_prepare" mark is closed in onPageStarted, so the logged time spans from attach
     * to the first page start.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        WebMonitor.markLoadStart("browser_prepare");
        Bundle data = getArguments();
        if (data != null) {
            this.url = data.getString("url", "");
            this.title = data.getString("title", "");
            this.showToolbar = data.getBoolean("showToolbar", true);
            this.showBack = data.getBoolean("showBack", true);
            this.refreshEnabled = data.getBoolean("enableRefresh", false);
            this.currentMode = data.getInt("currentMode", 0);
            // Added before the URL is stored for good, so the first load, cookie syncing and the
            // reload fallback all use the spm-tagged URL.
            this.url = UrlProvider.addSpmToUrl(this.url);
            Timber.tag(TAG).d("base title: " + this.title + ", url: " + this.url);
        }
        // The cache mode from CanaryUtils replaces any "currentMode" argument. Values 2 and 4 fall
        // back to 0; for example, 4 becomes 0 and 1 passes through unchanged.
        this.currentMode = CanaryUtils.getBrowserCacheMode();
        if (currentMode == 2 || currentMode == 4) {
            currentMode = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment. Results the view model posts come back here and are delivered
        // to the page as callbacks.
        viewModel = new ViewModelProvider(this).get(BrowserViewModel.class);
        // Observed with the fragment as owner, so results are delivered only while it is at least
        // started. A null value is ignored.
        viewModel.getResultLiveData().observe(this, result -> {
            if (result == null) {
                return;
            }
            callJsHandler(result.getCallbackId(), result.getStatus(), result.getData());
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.browser_fragment_web, container, false);
        initView(root);
        // Registration happens after initView, so event handlers always find a built WebView. The
        // isRegistered check matters because EventBus throws when the same subscriber registers
        // twice, which would happen when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // copyTrackParams clears the scroll listeners, so listeners added by other components are
        // dropped when the fragment is destroyed.
        copyTrackParams();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the WebView is torn down keeps events from arriving once it is
        // gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
        // Nulling webView after destroy makes the null checks in needRefresh, onRefresh, onPause,
        // onResume and injectScrollListener skip work once the view is gone.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (webWrapper != null) {
            webWrapper.removeAllViews();
        }
        if (errorHelper != null) {
            errorHelper.release();
        }
    }

    /**
     * A menu item calls the page only when its MenuEntity carries extras with a "callbackId". That
     * id gets a "success" response with the "data" extra as a string, and only then does the
     * method return true. Every path records the click with the analytics helper.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        SimpleToolbar.MenuEntity entity = toolbar.getMenuEntity(itemId);
        if (entity == null) {
            SensorsDataAutoTrackHelper.trackMenuItem(item);
            return false;
        }
        HashMap<String, Object> tag = entity.extras;
        if (tag == null || tag.isEmpty()) {
            SensorsDataAutoTrackHelper.trackMenuItem(item);
            return false;
        }
        Object callbackId = tag.get("callbackId");
        if (callbackId == null) {
            SensorsDataAutoTrackHelper.trackMenuItem(item);
            return false;
        }
        Object data = tag.get("data");
        callJsHandler(String.valueOf(callbackId), "success", data == null ? null : String.valueOf(data));
        SensorsDataAutoTrackHelper.trackMenuItem(item);
        return true;
    }

    /**
     * Types -201 and -202 first re-sync cookies for the page URL and then send the account JSON to
     * the page's "loginStatusChanged" subscriber. Type -203 sends location JSON to its
     * "locationChanged" subscriber. Each is sent only when the page registered that event, and
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        switch (event.getEventType()) {
            case -201:
            case -202:
                WebCookieManager.syncCookies(getActivity(), url);
                String loginEventId = viewModel.resolveEventId("loginStatusChanged");
                if (!TextUtils.isEmpty(loginEventId)) {
                    viewModel.postCallbackResult(loginEventId, "success", AccountUtils.getAccountJson());
                }
                break;
            case -203:
                String locatedEventId = viewModel.resolveEventId("locationChanged");
                if (!TextUtils.isEmpty(locatedEventId)) {
                    viewModel.postCallbackResult(locatedEventId, "success", LocateUtils.toJson());
                }
                break;
        }
    }

    /**
     * The page is told "pageHide" before the WebView pauses, while it can still receive the
     * callback.
     */
    @Override
    public void onPause() {
        super.onPause();
        String eventId = viewModel.resolveEventId("pageHide");
        if (!TextUtils.isEmpty(eventId)) {
            viewModel.postCallbackStatus(eventId, "success");
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * When the page subscribed to "pullRefresh" and the last load did not fail, the page refreshes
     * itself and the spinner stays until it sends stopRefresh or a new page starts. After a load
     * error, the native reload always runs, so a broken page can still be recovered by pulling.
     */
    @Override
    public void onRefresh() {
        String pullEventId = viewModel.resolveEventId("pullRefresh");
        if (!TextUtils.isEmpty(pullEventId) && !errorHelper.hasLoadError()) {
            // 回调事件成功, 调用前端事件
            viewModel.postCallbackStatus(pullEventId, "success");
            return;
        }
        if (webView == null) {
            return;
        }
        // An empty getUrl() means no page was ever committed, as when the first load failed early.
        // reload() would then have nothing to repeat, so the stored URL is loaded again.
        if (TextUtils.isEmpty(webView.getUrl())) {
            final String scriptUrl = this.url;
            webView.loadUrl(scriptUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, scriptUrl);
        } else {
            webView.reload();
        }
        errorHelper.reload();
    }

    @Override
    public void onResume() {
        // Cookies are synced before the WebView resumes, so requests made after returning from
        // another screen, such as a login, carry the current session.
        WebCookieManager.syncCookies(getActivity(), url);
        if (webView != null) {
            webView.onResume();
        }
        String eventId = viewModel.resolveEventId("pageShow");
        if (!TextUtils.isEmpty(eventId)) {
            viewModel.postCallbackStatus(eventId, "success");
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
    }

    protected void setupToolbar(View root) {
        // The root background is set to the toolbar color, so the area behind the translucent
        // status bar matches the toolbar.
        root.setBackground(new ColorDrawable(getResources().getColor(R.color.toolbar_color)));
        toolbar = root.findViewById(R.id.browser_toolbar);
        // 设置 toolbar 状态栏兼容
        toolbar.getLayoutParams().height = PhoneUtils.getStatusBarHeight(getContext()) + toolbar.getLayoutParams().height;
        if (!showToolbar) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        // 默认用WebTitle
        if (!TextUtils.isEmpty(this.title)) {
            this.useWebTitle = false;
        }
        if (!this.useWebTitle && !TextUtils.isEmpty(this.title)) {
            toolbar.setInnerText(this.title);
        }
        if (showBack) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_browser_btn_back));
            toolbar.setNavigationOnClickListener(v -> {
                // The activity check avoids forwarding back presses to an activity that is already
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * The last scrollTop from InjectCore, written on the main thread. The refresh callback reads
     * it, and it is passed as the old value on the next report.
     */
    int scrollY = 0;

    /**
     * Back handling that returns true when the press was consumed. A page "back" subscriber wins
     * over history; otherwise the WebView goes back if it can. False lets the host handle the
     * press, usually by closing the screen.
     */
    @Override
    public boolean isAvailable() {
        final String eventId = viewModel.resolveEventId("back");
        if (!TextUtils.isEmpty(eventId)) {
            viewModel.postCallbackStatus(eventId, "success");
            return true;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Works on a snapshot, so a listener that adds or clears listeners during onScroll cannot
     * disturb the iteration. The snapshot is null when no listeners exist.
     */
    void notifyScroll(int x, int y, int oldX, int oldY) {
        Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                HybridWebView.OnScrollListener listener =
                        (HybridWebView.OnScrollListener) listeners[i];
                listener.onScroll(x, y, oldX, oldY);
            }
        }
    }

    /**
     * The lock is held only long enough to copy the list, so listener callbacks never run while
     * holding it.
     */
    private Object[] snapshotListeners() {
        Object[] listeners = null;
        synchronized (scrollListeners) {
            if (scrollListeners.size() > 0) {
                listeners = scrollListeners.toArray();
            }
        }
        return listeners;
    }

    @SuppressLint("AddJavascriptInterface")
    private void setupWebView(View root, String url) {
        // currentMode has already been set by onAttach, and this.url includes the spm parameter.
        webView = new BeeWebView(getActivity(), currentMode, this.url);
        errorHelper = new WebViewErrorHelper(this);
        // Devices whose model string contains "m6" or "m1" get a layer type of none instead of the
        // WebView's default.
        if (Build.MODEL.contains("m6") || Build.MODEL.contains("m1")) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // The bridge name must match what pages call. "MSFInjectCore" is the object the script
        // from injectScrollListener calls, so renaming either side breaks scroll reporting.
        webView.addJavascriptInterface(new NativeBridge(getActivity(), webView, this), "msfJsBridge");
        webView.addJavascriptInterface(new InjectCore(), "MSFInjectCore");
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webWrapper = root.findViewById(R.id.browser_web_wrapper);
        // The wrapper is cleared first so a recreated view never holds more than one WebView.
        webWrapper.removeAllViews();
        webWrapper.addView(webView);

        progressBar = root.findViewById(R.id.browser_progress_bar);

        webView.setWebChromeClient(chromeClient = new FileWebChromeClient(this) {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Timber.tag(TAG).d("[%s] message: %s, line: %s, sourceId: %s",
                            consoleMessage.messageLevel(),
                            consoleMessage.message(),
                            consoleMessage.lineNumber(),
                            consoleMessage.sourceId());
                } else if (!Laboratory.isWebViewConsoleEnabled()) {
                } else {
                    Timber.tag(TAG).d("[%s] message: %s, line: %s, sourceId: %s",
                            consoleMessage.messageLevel(),
                            consoleMessage.message(),
                            consoleMessage.lineNumber(),
                            consoleMessage.sourceId());
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar.setProgress(newProgress, true);
                    } else {
                        progressBar.setProgress(newProgress);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (useWebTitle && !TextUtils.isEmpty(title)
                        && !title.startsWith("https://")
                        && !title.startsWith("http://")
                        && !WebBrowserFragment.this.url.contains(title)) {
                    WebBrowserFragment.this.title = title;
                    toolbar.setInnerText(title);
                }
            }
        });

        // A static setting that affects every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebMonitor.logLoadFinish("browser_prepare");
                WebMonitor.markLoadStart(url);
                if (progressBar != null) {
                    progressBar.show();
                }
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                errorHelper.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.tag(TAG).d("handle: %s", url);
                try {
                    // With no live activity or an empty URL, the default decision is used, because
                    // dialogs and intents need the activity.
                    if (getActivity() == null || getActivity().isFinishing()
                            || TextUtils.isEmpty(url)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    Uri uri = Uri.parse(url);
                    if (url.startsWith("tel:")
                            || url.startsWith("mailto:")
                            || url.startsWith("smsto:")
                            || url.startsWith("market:")) {
                        try {
                            // A confirmation dialog is shown only when something follows "tel:";
                            // for "tel:123", the message is "123". A bare "tel:" falls through to
                            // a direct ACTION_VIEW.
                            if (url.startsWith("tel:") && url.length() > 4) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(url.substring(4));
                                builder.setTitle("是否呼叫");
                                builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                        }
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                });
                                builder.setNegativeButton("取消", null);
                                builder.show();
                            } else {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }
                        } catch (Throwable e) {
                            // If a dialog or launch throws, the default decision is returned
                            // instead of consuming the link.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        return true;
                    } else if ("mishifeng".equals(uri.getScheme())) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if ("haoshiqi".equals(uri.getScheme())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("是否打开好食期");
                        builder.setPositiveButton("打开", (dialog, which) -> {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                        return true;
                    } else if ("alipays".equals(uri.getScheme())) {
                        // The confirmation is shown only when hosted by WebBrowserActivity. In any
                        // other host the link is still consumed, silently.
                        if (getActivity() instanceof WebBrowserActivity) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("是否打开支付宝");
                            builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        }

                        return true;
                    }

                    // RouteMapped decides which remaining schemes have an open prompt, and a
                    // non-empty text means the scheme is known. As above, the prompt appears only
                    // inside WebBrowserActivity.
                    String title = RouteMapped.OutsideScheme.buildOpenLink(uri.getScheme());
                    if (!TextUtils.isEmpty(title)) {
                        if (getActivity() instanceof WebBrowserActivity) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(title);
                            builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        }
                        return true;
                    }
                } catch (Throwable e) {
                    Timber.tag(TAG).i(e, String.valueOf(url));

                }

                // Reached by unknown schemes and after any exception in the block above. Only web
                // URLs load in place; everything else is dropped.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Image auto-loading is turned back on once a page finishes, in case it was off
                // while loading.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                super.onPageFinished(view, url);
                WebMonitor.logLoadFinish(url);
                if (progressBar != null) {
                    progressBar.hide();
                }
                // Injected after each finished load, when the document exists, because the script
                // looks up its element by id.
                injectScrollListener();
                errorHelper.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                WebMonitor.logLoadError(failingUrl, errorCode, description);
                errorHelper.onReceivedError(view, errorCode, description, failingUrl);
            }

            // This overload exists only from API 23 on, so its body is guarded and older devices
            // rely on the deprecated overload above. Both overloads log the failing URL and notify
            // errorHelper.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    WebMonitor.logLoadError(request.getUrl().toString(), error.getErrorCode(), String.valueOf(error.getDescription()));
                    errorHelper.onReceivedError(view, request, error);
                }
            }
        });

        // Downloads are never handled in the WebView; the URL is handed to whatever app handles
        // ACTION_VIEW, and failures are only logged.
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Uri uri = Uri.parse(downloadUrl);
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } catch (Throwable e) {
                Timber.tag(TAG).i(e, String.valueOf(e.getMessage()));
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Cookies are synced before the first load so its requests carry them. setLoadError(false)
        // then resets the error state that onRefresh checks.
        WebCookieManager.syncCookies(getActivity(), url);
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        errorHelper.setLoadError(false);
    }

    @Override
    public void callJsHandler(String method, String status, String data) {
        MessageHelper.sendResponse(webView, method, status, data);
    }

    @Override
    public Result handle(String type, Message msg) {
        // Event types starting with "on_", "off_" or "invoke_" are delegated to the view model.
        // Every path returns null, so handle never gives the bridge a direct result.
        if (type.startsWith("on_") || type.startsWith("off_") || type.startsWith("invoke_")) {
            viewModel.handleEvent(type, msg);
            return null;
        }
        switch (type) {
            case "showLoading":
                if (loadingDialog != null) {
                    loadingDialog.showSafely();
                }
                break;
            case "hideLoading":
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                break;
            case "enableRefresh":
                refreshEnabled = true;
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
                // The scroll listener is injected again, so scroll reports can start gating the
                // newly enabled pull.
                injectScrollListener();
                break;
            case "disableRefresh":
                refreshEnabled = false;
                if (refreshLayout != null) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    refreshLayout.setEnabled(false);
                }
                break;
            case "stopRefresh":
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            case "setNavigationBar":
                if (msg.data == null) return null;
                String title = msg.data.optString("title", "");
                String color = msg.data.optString("color", "");
                String background = msg.data.optString("background", "");
                // A non-empty "background" takes precedence: only the named background is applied,
                // and title, text color and backgroundColor are ignored.
                if (TextUtils.isEmpty(background)) {
                    JSONArray backgroundColorArray = msg.data.optJSONArray("backgroundColor");
                    if (!TextUtils.isEmpty(title)) {
                        toolbar.setInnerText(title);
                    }
                    // ColorUtils normalizes the color, and an empty result leaves the text color
                    // unchanged.
                    String parsedColor = ColorUtils.normalizeColor(color, "");
                    if (!TextUtils.isEmpty(parsedColor)) {
                        toolbar.setInnerTextColor(Color.parseColor(parsedColor));
                    }
                    if (backgroundColorArray != null && backgroundColorArray.length() > 0) {
                        // Color.parseColor throws IllegalArgumentException on an invalid entry, so
                        // one bad color skips the whole gradient. ["#FF0000","#0000FF"] draws red
                        // on the left fading to blue on the right.
                        try {
                            int[] colors = new int[backgroundColorArray.length()];
                            for (int i = 0; i < backgroundColorArray.length(); i++) {
                                colors[i] = Color.parseColor(backgroundColorArray.optString(i));
                            }
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                            drawable.setColors(colors);
                            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                            toolbar.setBackground(drawable);
                        } catch (IllegalArgumentException e) {
                            Timber.tag(TAG).w(e, "invalid backgroundColor");
                        }
                    }
                } else {
                    if ("nav_yellow_grid_bg".equals(background)) {
                        toolbar.setBackgroundResource(R.drawable.ic_nav_yellow_gird_bg_1);
                    }
                }
                break;
            case "addNavigationBarMenu":
                if (msg.data == null) return null;
                // Only the first left entity is used. Its icon comes from a resource, then a
                // drawable, then its title drawn as text. If none of these are present, the
                // navigation icon is left as is.
                ArrayList<SimpleToolbar.MenuEntity> leftItems = viewModel.buildMenuEntities(msg, "left", 1);
                if (leftItems != null && !leftItems.isEmpty()) {
                    SimpleToolbar.MenuEntity leftItem = leftItems.get(0);
                    if (leftItem.iconRes != 0) {
                        toolbar.setNavigationIcon(leftItem.iconRes);
                    } else if (leftItem.icon != null) {
                        toolbar.setNavigationIcon(leftItem.icon);
                    } else if (!TextUtils.isEmpty(leftItem.title)) {
                        toolbar.setNavigationIcon(new TextDrawable(getActivity(), leftItem.title));
                    }
                }
                // The right entities replace the toolbar menu as a whole. Their extras are what
                // onMenuItemClick later reads as callbackId and data.
                ArrayList<SimpleToolbar.MenuEntity> rightItems = viewModel.buildMenuEntities(msg, "right", 2);
                toolbar.setMenuEntities(rightItems);
                break;
            case "removeNavigationBarMenu":
                JSONObject toBeDeleted = msg.data;
                if (toBeDeleted == null) return null;
                JSONArray array = toBeDeleted.optJSONArray("ids");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // optInt returns -1 for missing or non-numeric entries, so only positive
                        // ids are removed. For ["3","x",0], only 3 is removed.
                        int itemId = array.optInt(i, -1);
                        if (itemId > 0) {
                            toolbar.removeMenuEntity(itemId);
                        }
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public void onScroll(int x, int y, int oldX, int oldY) {
        Timber.d("webview onscroll left:%d top:%d oldLeft:%d oldTop:%d", x, y, oldX, oldY);
        notifyScroll(x, y, oldX, oldY);
    }

    public void addScrollListener(HybridWebView.OnScrollListener listener) {
        synchronized (scrollListeners) {
            scrollListeners.add(listener);
        }
    }

    /**
     * Clears all scroll listeners; onDestroy calls it so they do not outlive the fragment.
     */
    public void copyTrackParams() {
        synchronized (scrollListeners) {
            scrollListeners.clear();
        }
    }

    /**
     * Null before initView and after onDestroyView.
     */
    public BeeWebView getWebView() {
        return webView;
    }

    private void injectScrollListener() {
        if (webView == null) {
            return;
        }
        String id = "rootContainer";
        // The script listens for scroll on the element with id "rootContainer" and reports its
        // scrollTop to MSFInjectCore. Both steps are wrapped in try/catch, so a page without that
        // element only logs to its console.
        String js = String.format("try{document.getElementById('%s').addEventListener('scroll',"
                + "function(event){try{MSFInjectCore.onScrollChanged(event.target.scrollTop);}"
                + "catch(e){console.log(e);}});}catch(e){console.log(e);}", id);
        try {
            webView.evaluateJavascript(js, null);
        } catch (Throwable tr) {
            final String scriptUrl = "javascript:" + js;
            webView.loadUrl(scriptUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, scriptUrl);
        }
    }

    private void initListeners() {
    }

    /**
     * Its methods are called from the page, and the WebView runs such calls on its own thread, not
     * the main thread. All view and scrollY work is therefore posted to the WebView's thread.
     */
    class InjectCore {
        @JavascriptInterface
        public void onScrollChanged(int y) {
            // Reports are thinned to offsets that are zero or below, or multiples of 5: 37 is
            // dropped, 40 passes. Reaching the top always passes, so refresh can always be
            // re-enabled there.
            if ((y <= 0 || y % 5 == 0)) {
                webView.post(() -> {
                    onScroll(0, y, 0, scrollY);
                    scrollY = y;
                    if (y > 0) {
                        // Any offset below the top disables the pull. At the top it is re-enabled
                        // only if the page allowed refresh, with the spinner starting one diameter
                        // above so it slides in from off-screen.
                        refreshLayout.setEnabled(false);
                    } else {
                        if (refreshEnabled) {
                            refreshLayout.setProgressViewOffset(true,
                                    -refreshLayout.getProgressCircleDiameter(),
                                    refreshLayout.getProgressViewEndOffset());
                            refreshLayout.setEnabled(true);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onTouchContainer(int y) {
            webView.post(() -> {
                onScroll(0, y, 0, scrollY);
                scrollY = y;
                if (y > 0) {
                    refreshLayout.setEnabled(false);
                } else {
                    if (refreshEnabled) {
                        refreshLayout.setProgressViewOffset(true,
                                -refreshLayout.getProgressCircleDiameter(),
                                refreshLayout.getProgressViewEndOffset());
                        refreshLayout.setEnabled(true);
                    }
                }
            });
        }
    }
}
