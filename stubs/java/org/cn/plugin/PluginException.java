/*
 * Stand-in for the org.cn.plugin plug-in manager, which no registry serves: only the members the
 * app calls. Thrown when a call can't reach a plug-in action or the action itself throws.
 */
package org.cn.plugin;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
