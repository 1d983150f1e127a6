/*
 * Lets a Sonic session drive one WebView. Loads are forwarded to the view given to setWebView, and
 * each one is also reported to SensorsDataAutoTrackHelper. Until setWebView is called with a view,
 * load requests are silently ignored.
 */
package com.welnelin.android.webview.sonic;

import android.os.Bundle;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

public class SonicSessionClientImpl extends SonicSessionClient {

    private WebView webView;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webView, baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers) {
        // The extra headers are dropped: the load goes through the plain data path and is tracked
        // the same way.
        loadDataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url, Bundle extras) {
        if (webView != null) {
            // The extras bundle is not used; only the URL reaches the view.
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    @Override
    public Object requestResource(String url) {
        return super.requestResource(url);
    }
}
