/*
 * Shows network or server error overlays inside a fragment's WebView, driven by page-load events.
 * Its onPageStarted, onPageFinished and onReceivedError methods take the arguments of the
 * WebViewClient callbacks of those names. They set flags and post numbered messages to a Handler:
 * 200 removes all WebView children, 408 shows the server error view, and 500 shows the view chosen
 * by arg1. A page start arms a 15-second 408 message, which fires unless a 200 or 500 message
 * cancels it first. Tapping either error view refreshes the fragment once loading has finished.
 */
package com.welnelin.android.browser.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.welnelin.android.browser.R;
import com.welnelin.android.browser.view.WebBrowserFragment;
import com.welnelin.mishifeng.common.util.NetworkUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class WebViewErrorHelper implements OnWebViewErrorHelperClientListener {
    /**
     * Bound to the looper of the thread that constructs this helper; it holds the helper only
     * weakly.
     */
    private final WebViewErrorHandler handler;
    private WebBrowserFragment fragment;
    private View serverErrorView = null;
    private View netErrorView = null;
    /**
     * Set by a main-frame or legacy load error and cleared by reload. onPageFinished reads it to
     * choose the server error view over success.
     */
    private boolean loadError = false;
    /**
     * True from construction or reload until onPageFinished. While it is true, taps on error views
     * do not refresh, and load errors are only recorded.
     */
    private boolean loadingInProgress = true;

    public WebViewErrorHelper(WebBrowserFragment fragment) {
        this.fragment = fragment;
        this.handler = new WebViewErrorHandler(this);
        initErrorViews();
    }

    /**
     * Both views are inflated once from the WebView's context and reused for every error. A tap
     * refreshes only when no load is in progress, and is tracked in either case.
     */
    private void initErrorViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(fragment.getWebView().getContext());
        serverErrorView = layoutInflater.inflate(R.layout.browser_server_error_layout, null);
        serverErrorView.setOnClickListener(view -> {
            if (!loadingInProgress) {
                if (fragment != null) {
                    fragment.onRefresh();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        netErrorView = layoutInflater.inflate(R.layout.browser_net_error_layout, null);
        netErrorView.setOnClickListener(view -> {
            if (!loadingInProgress) {
                if (fragment != null) {
                    fragment.onRefresh();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Removes every child of the WebView one at a time from index 0, not just the error overlays.
     */
    private void removeErrorViews() {
        Timber.d("onLoadSuccess");
        if (fragment == null) {
            return;
        }
        while (fragment.getWebView().getChildCount() >= 1) {//有错误，移除之
            Timber.d("onLoadSuccess webBrowserFragment.getWebView().getChildCount()：%s", fragment
                    .getWebView().getChildCount());
            fragment.getWebView().removeViewAt(0);
        }
    }

    /**
     * During loading, the error is only recorded for onPageFinished to act on. After loading has
     * finished, the server error view is shown at once, replacing any queued timeout message.
     */
    private void handleLoadError() {
        loadError = true;
        if (!loadingInProgress) {
            //有错误
            handler.removeMessages(408);
            handler.sendEmptyMessage(408);
        }
    }

    /**
     * Marks a new load: taps on error views are blocked again, and the previous error does not
     * carry into the new load.
     */
    public void reload() {
        Timber.d("reload");
        loadingInProgress = true;
        loadError = false;
    }

    public boolean hasLoadError() {
        return loadError;
    }

    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    /**
     * Once fragment is null, the handler and onPageFinished return early, so overlays are no
     * longer changed.
     */
    public void release() {
        serverErrorView = null;
        netErrorView = null;
        fragment = null;
    }

    /**
     * Replaces any pending timeout with a new one that fires after 15000 ms.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        handler.removeMessages(408);
        handler.sendEmptyMessageDelayed(408, 15000);
        Timber.d("onPageStarted");
    }

    public void onPageFinished(WebView view, String url) {
        Timber.d("onPageFinished----start-----");
        if (fragment == null) return;
        Timber.d("onPageFinished---loadError=%s", loadError);
        Timber.d("onPageFinished---webBrowserFragment.getWebView().getProgress()=%s",
                fragment.getWebView().getProgress());
        loadingInProgress = false;
        // Without a usable network, the network error view is shown (500 with arg1 1). With a
        // network, a recorded error shows the server error view (500 with arg1 2), and a page at
        // 100% progress clears overlays (200). Below 100% with no error, nothing is sent and the
        // timeout stays armed.
        if (NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) {
            if (loadError) {
                Message message = new Message();
                message.what = 500;
                message.arg1 = 2;
                handler.sendMessage(message);
            } else if (fragment.getWebView().getProgress() >= 100) {
                handler.sendEmptyMessage(200);
            }
        } else {
            Message message = new Message();
            message.what = 500;
            message.arg1 = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Only main-frame errors count; subresource errors are ignored. The details are logged only on
     * API 23 and later.
     */
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Timber.d("onreceivederror_new_api errorCode:%s description:%s ", error.getErrorCode(), String
                    .valueOf(error.getDescription()));
        }
        if (request.isForMainFrame()) {
            handleLoadError();
        }
    }

    /**
     * This older callback carries no request, so every error it reports is treated as a load
     * error.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Timber.d("onReceivedError errorCode:%s description:%s ", errorCode, description);
        handleLoadError();
    }

    // flag: 1 网络错误, 2 服务器错误
    private void showErrorView(int flag) {
        // Clears all WebView children first, then adds the chosen view at index 0, filling the
        // WebView. Any other flag leaves the WebView with no children.
        Timber.d("onLoadError flag:%s", flag);
        if (fragment == null) return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        while (fragment.getWebView().getChildCount() >= 1) {//有错误，移除之
            Timber.d("onLoadError webBrowserFragment.getWebView().getChildCount()\uFF1A%s", fragment
                    .getWebView().getChildCount());
            fragment.getWebView().removeViewAt(0);
        }
        switch (flag) {
            case 2:
                fragment.getWebView().addView(serverErrorView, 0, params);
                break;
            case 1:
                fragment.getWebView().addView(netErrorView, 0, params);
                break;
            default:
                break;
        }
    }

    /**
     * Static, holding the helper through a weak reference, so queued messages do not keep it
     * alive. Messages arriving after the helper is collected or released are dropped.
     */
    static class WebViewErrorHandler extends Handler {
        WeakReference<WebViewErrorHelper> helperRef;

        public WebViewErrorHandler(WebViewErrorHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewErrorHelper helper = helperRef.get();
            if (helper == null || helper.fragment == null) return;
            Timber.d("handleMessage\uFF1A%s arg:%s", msg.what, msg.arg1);
            // 200 and 500 both cancel the pending timeout, so a late 408 message cannot replace
            // their result. 408 itself cancels nothing.
            switch (msg.what) {
                case 200:
                    removeMessages(408);
                    helper.removeErrorViews();
                    break;
                case 408:
                    helper.showErrorView(2);
                    break;
                case 500:
                    removeMessages(408);
                    helper.showErrorView(msg.arg1);
                    break;
            }
        }
    }
}
