/*
 * Wraps the platform chrome callbacks so a WebView can keep one fixed chrome client while the
 * behaviour behind it is swapped. Observer-style callbacks first notify every non-null entry in
 * listeners, then pass the event to delegate if one is set, and otherwise fall back to the
 * WebChromeClient defaults. Listener return values are discarded, so only the delegate's result,
 * or the default's, reaches the WebView. Dialog, permission, geolocation and file chooser
 * callbacks skip listeners entirely, so only one party ever answers them.
 */
package com.welnelin.android.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;

class HybridWebChromeClient extends WebChromeClient {

    /**
     * When non-null, receives every callback in place of the defaults; setDelegate replaces it
     * outright, so earlier delegates are not chained.
     */
    private WebChromeClient delegate;
    /**
     * Observers told before the delegate; null entries are skipped at dispatch rather than
     * rejected when stored.
     */
    private ArrayList<WebChromeClient> listeners = new ArrayList<>();

    /**
     * Passing null restores the WebChromeClient default for every callback.
     */
    public void setDelegate(WebChromeClient client) {
        delegate = client;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // Listeners see the message first, so they observe it whether the delegate handles it or
        // not.
        if (listeners != null && !listeners.isEmpty()) {
            for (WebChromeClient client : listeners) {
                if (client != null)
                    client.onConsoleMessage(message, lineNumber, sourceID);
            }
        }
        if (delegate != null) {
            delegate.onConsoleMessage(message, lineNumber, sourceID);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (delegate != null) {
            delegate.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (delegate != null) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Whoever returns true must later confirm or cancel the JsResult; the default returns false
     * and leaves the WebView to show its own dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (delegate != null) {
            return delegate.onJsAlert(view, url, message, result);
        } else {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (delegate != null) {
            return delegate.onJsConfirm(view, url, message, result);
        } else {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (delegate != null) {
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public boolean onJsTimeout() {
        // Listener answers are ignored; only the delegate's result, or the default's, decides
        // whether the script is interrupted.
        if (listeners != null && !listeners.isEmpty()) {
            for (WebChromeClient client : listeners) {
                if (client != null)
                    client.onJsTimeout();
            }
        }
        if (delegate != null) {
            return delegate.onJsTimeout();
        } else {
            return super.onJsTimeout();
        }
    }

    @Override
    @TargetApi(21)
    public void onPermissionRequest(PermissionRequest request) {
        // With no delegate the platform default denies the request, so pages get no camera or
        // microphone access through this client.
        if (delegate != null) {
            delegate.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    @TargetApi(21)
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (delegate != null) {
            delegate.onPermissionRequestCanceled(request);
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listeners != null && !listeners.isEmpty()) {
            for (WebChromeClient client : listeners) {
                if (client != null)
                    client.onProgressChanged(view, newProgress);
            }
        }
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (listeners != null && !listeners.isEmpty()) {
            for (WebChromeClient client : listeners) {
                if (client != null)
                    client.onReceivedIcon(view, icon);
            }
        }
        if (delegate != null) {
            delegate.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (listeners != null && !listeners.isEmpty()) {
            for (WebChromeClient client : listeners) {
                if (client != null)
                    client.onReceivedTitle(view, title);
            }
        }
        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (listeners != null && !listeners.isEmpty()) {
            for (WebChromeClient client : listeners) {
                if (client != null)
                    client.onReceivedTouchIconUrl(view, url, precomposed);
            }
        }
        if (delegate != null) {
            delegate.onReceivedTouchIconUrl(view, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A delegate returning true must later call filePathCallback; the default returns false
        // and no chooser is shown.
        if (delegate != null) {
            return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } else {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // A listener cannot mark the message as handled, because its boolean is dropped; the
        // WebView sees only the delegate's or default's answer.
        if (listeners != null && !listeners.isEmpty()) {
            for (WebChromeClient client : listeners) {
                if (client != null)
                    client.onConsoleMessage(consoleMessage);
            }
        }
        if (delegate != null) {
            return delegate.onConsoleMessage(consoleMessage);
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
