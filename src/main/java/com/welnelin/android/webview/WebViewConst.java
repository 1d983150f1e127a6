/*
 * Process-wide switches that HybridWebView reads when configuring each view.
 */
package com.welnelin.android.webview;

public class WebViewConst {

    public static String userAgentSuffix = "";
    public static boolean debugEnabled   = false;
    public static boolean offlineEnabled = false;
}
