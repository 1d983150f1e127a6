/*
 * Puts a swappable delegate and a list of observers behind one fixed WebViewClient. Each callback
 * passes the event to every non-null listener first, then to the delegate if set, otherwise to the
 * WebViewClient default. Only the delegate's or default's result is returned, so listener
 * responses such as intercepted resources or override decisions are discarded. Request-based
 * callbacks that need newer API levels are checked against the running version before listeners or
 * the delegate see them.
 */
package com.welnelin.android.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

class HybridWebViewClient extends WebViewClient {

    private WebViewClient delegate;
    /**
     * Final and created with the client, so dispatch needs only an emptiness check.
     */
    private final ArrayList<WebViewClient> listeners = new ArrayList<>();

    /**
     * Replaces any earlier delegate; null restores the default behaviour for every callback.
     */
    public void setDelegate(WebViewClient client) {
        delegate = client;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Listeners are told before the delegate, so they see the page finish whatever the
        // delegate does.
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                if (client != null)
                    client.onPageFinished(webView, url);
            }
        }
        if (null != delegate) {
            delegate.onPageFinished(webView, url);
        } else {
            super.onPageFinished(webView, url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                if (client != null)
                    client.onPageStarted(webView, url, favicon);
            }
        }
        if (delegate != null) {
            delegate.onPageStarted(webView, url, favicon);
        } else {
            super.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                if (client != null)
                    client.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }
        if (delegate != null) {
            delegate.onReceivedError(webView, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                if (client != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    client.onReceivedHttpError(webView, request, errorResponse);
            }
        }
        if (delegate != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                delegate.onReceivedHttpError(webView, request, errorResponse);
        } else {
            super.onReceivedHttpError(webView, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                if (client != null)
                    client.onReceivedSslError(webView, handler, error);
            }
        }
        // The delegate must proceed or cancel the handler itself; without a delegate the default
        // cancels the load.
        if (delegate != null) {
            delegate.onReceivedSslError(webView, handler, error);
        } else {
            super.onReceivedSslError(webView, handler, error);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                if (client != null)
                    client.shouldInterceptRequest(webView, request);
            }
        }
        // A listener's WebResourceResponse is dropped, so only the delegate or the default can
        // supply content.
        if (delegate != null) {
            return delegate.shouldInterceptRequest(webView, request);
        }
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                if (client != null)
                    client.shouldOverrideUrlLoading(webView, url);
            }
        }
        if (delegate != null) {
            // Returning true stops the WebView loading the URL; listener answers never count
            // towards that.
            return delegate.shouldOverrideUrlLoading(webView, url);
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                // Listeners and a delegate receive this request-based error only from Android M
                // on.
                if (client != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    client.onReceivedError(webView, request, error);
            }
        }
        if (delegate != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                delegate.onReceivedError(webView, request, error);
        } else {
            super.onReceivedError(webView, request, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                if (client != null)
                    client.shouldInterceptRequest(webView, url);
            }
        }
        if (delegate != null) {
            return delegate.shouldInterceptRequest(webView, url);
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if (!listeners.isEmpty()) {
            for (WebViewClient client : listeners) {
                // Listeners receive the request form only from Android N on; below it they are not
                // called for this event.
                if (client != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    client.shouldOverrideUrlLoading(webView, request);
            }
        }
        if (delegate != null) {
            // Below Android N the delegate's String overload gets the request URL, so a delegate
            // that overrides only the older form still decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return delegate.shouldOverrideUrlLoading(webView, request);
            } else {
                return delegate.shouldOverrideUrlLoading(webView, request.getUrl().toString());
            }
        }
        return super.shouldOverrideUrlLoading(webView, request);
    }
}
