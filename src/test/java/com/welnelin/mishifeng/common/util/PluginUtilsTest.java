/*
 * Checks the plug-in registry reached through PluginUtils, where a group name and an action name
 * send the call to the method carrying that @Action on the plug-in installed under the group. The
 * first test calls a plug-in the app itself registers and sees its effect on
 * WebViewConst.debugEnabled. The second installs two GreeterPlugin instances under one new group
 * and shows that only the first is initialised and answers. It also shows that an unknown group
 * throws PluginException.
 */
package com.welnelin.mishifeng.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welnelin.android.webview.WebViewConst;

import org.cn.plugin.Action;
import org.cn.plugin.Plugin;
import org.cn.plugin.PluginException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilsTest {

    /** A plug-in of the test's own, to tell two installs under one group apart. */
    public static class GreeterPlugin implements Plugin {
        final String city;
        /**
         * Counts calls to init, so the test can tell which of the two installs the registry
         * initialised.
         */
        int inits;

        GreeterPlugin(String city) {
            this.city = city;
        }

        @Override
        public void init() {
            inits++;
        }

        /**
         * invokePlugin's action argument is matched against this name, and the city prefix in the
         * answer shows which instance replied.
         */
        @Action("greet")
        public String greet(String name) {
            return city + "欢迎你，" + name;
        }
    }

    @Test
    public void thePluginTheAppInstalledAnswersACallByGroupAndAction() throws PluginException {
        // The flag is static, so this starting value holds only if nothing earlier in the same JVM
        // turned debugging on.
        assertFalse(WebViewConst.debugEnabled);

        PluginUtils.invokePlugin("browser", "openDebug");

        assertTrue(WebViewConst.debugEnabled);
    }

    @Test
    public void aGroupKeepsItsFirstPluginAndAGroupWithoutOneRefusesCalls() throws PluginException {
        // The nanoTime suffix gives a group name that no earlier install in this JVM can have
        // used, so the first install here really is the first.
        String group = "greeter-" + System.nanoTime();
        GreeterPlugin first = new GreeterPlugin("杭州");
        GreeterPlugin second = new GreeterPlugin("宁波");

        assertEquals(group, PluginUtils.installPlugin(group, first));
        // Both installs return the group name, so the return value cannot show whether the second
        // replaced the first; the init counts and the greeting can.
        assertEquals(group, PluginUtils.installPlugin(group, second));

        assertEquals(1, first.inits);
        assertEquals(0, second.inits);
        assertEquals("杭州欢迎你，小蜂", PluginUtils.invokePlugin(group, "greet", "小蜂"));
        // A group that was never installed makes invokePlugin throw rather than return a value.
        assertThrows(PluginException.class, () -> PluginUtils.invokePlugin("nobody-" + group, "greet", "小蜂"));
    }
}
