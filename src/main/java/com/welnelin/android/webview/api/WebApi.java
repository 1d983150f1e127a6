package com.welnelin.android.webview.api;

import android.webkit.WebView;

/**
 * A native API that a page calls through WebApiManager by its name.
 */
public interface WebApi {

    /**
     * @return the answer handed back to the page, or null for none
     */
    String invoke(WebView view, String method, String... args);
}
