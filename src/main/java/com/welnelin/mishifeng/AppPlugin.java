/*
 * Installed as "app". Its one action hands other modules the SplashActivity class, so they can
 * start it without referring to it; init() does nothing.
 */
package com.welnelin.mishifeng;

import org.cn.plugin.Action;
import org.cn.plugin.Plugin;

/**
 * The app's own plug-in ("app"): the modules reach the app's screens through it, as a push click
 * does when no screen is open.
 */
public class AppPlugin implements Plugin {

    @Action(value = "getSplashActivityClass")
    public Class<?> getSplashActivityClass() {
        return SplashActivity.class;
    }

    @Override
    public void init() {
    }
}
