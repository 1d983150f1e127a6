/*
 * Wraps one shared PluginManager created when the class loads. installPlugin registers a plugin
 * under a group only while that group has no plugins yet. invokePlugin logs the group and method,
 * then forwards the call and its arguments to the manager.
 */
package com.welnelin.mishifeng.common.util;

import java.util.List;

import org.cn.plugin.Plugin;
import org.cn.plugin.PluginException;
import org.cn.plugin.PluginManager;

import timber.log.Timber;

public class PluginUtils {
    private static final PluginManager pluginManager;

    static {
        pluginManager = new PluginManager();
    }

    private static PluginManager getPluginManager() {
        return pluginManager;
    }
    public static String installPlugin(String group, Plugin plugin) {
        List<Plugin> list = getPluginManager().a(group);
        // If the group already has plugins, the new one is not installed and the group name itself
        // is returned. Otherwise the manager's own return value is passed back.
        if (list == null || list.isEmpty()) {
            return getPluginManager().a(group, plugin);
        }
        return group;
    }
    public static Object invokePlugin(String group, String method, Object... params) throws PluginException {
        Timber.d("plugin invoke: %s - %s", group, method);
        return getPluginManager().a(group, method, params);
    }
}
