/*
 * Stand-in for the org.cn.plugin plug-in manager, which no registry serves: only the members the
 * app calls. A plug-in is an object whose @Action methods other modules reach by group and name
 * through PluginManager.
 */
package org.cn.plugin;

public interface Plugin {
    /**
     * Called once by PluginManager when the plug-in is installed, before any action reaches it.
     */
    void init();
}
