/*
 * Stand-in for the org.cn.plugin plug-in manager, which no registry serves: only the members the
 * app calls. Marks a plug-in method that PluginManager dispatches to by name.
 */
package org.cn.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    /**
     * The action name callers pass as the method of PluginManager.a(group, method, params).
     * Several methods may share one name; the call's arguments pick among them.
     */
    String value();
}
