/*
 * Calls the "browser" plug-in through PluginUtils.invokePlugin. It checks that openDebug sets
 * WebViewConst.debugEnabled, and that naming an action the plug-in lacks throws PluginException.
 */
package com.welnelin.android.browser;

import static org.junit.Assert.assertTrue;

import com.welnelin.android.webview.WebViewConst;
import com.welnelin.mishifeng.common.util.PluginUtils;

import org.cn.plugin.PluginException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job: BrowserPlugin, installed by the app as the "browser" plug-in, turns on the web view's
// debugging through its openDebug action.
@RunWith(RobolectricTestRunner.class)
public class BrowserPluginTest {

    @Test
    public void openDebugTurnsOnWebViewDebugging() throws Exception {
        // The static flag is cleared first, so the assertion shows that openDebug set it, not an
        // earlier test.
        WebViewConst.debugEnabled = false;
        PluginUtils.invokePlugin("browser", "openDebug");
        assertTrue(WebViewConst.debugEnabled);
    }

    @Test(expected = PluginException.class)
    public void anActionThePluginHasNotFailsTheCall() throws Exception {
        // The plug-in has no closeDebug action, so invokePlugin throws PluginException instead of
        // doing nothing.
        PluginUtils.invokePlugin("browser", "closeDebug");
    }
}
