/*
 * Plugin whose openDebug action sets the global WebViewConst.debugEnabled flag; init does nothing.
 */
package com.welnelin.android.browser;

import com.welnelin.android.webview.WebViewConst;

import org.cn.plugin.Action;
import org.cn.plugin.Plugin;

public class BrowserPlugin implements Plugin {

    @Action("openDebug")
    public void enableDebug() {
        WebViewConst.debugEnabled = true;
    }

    @Override
    public void init() {

    }
}
