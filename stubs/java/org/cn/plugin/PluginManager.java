/*
 * Stand-in for the org.cn.plugin plug-in manager, which no registry serves: only the members the
 * app calls (under the short names the app uses). It keeps the installed plug-ins by group and
 * dispatches calls to their @Action methods.
 */
package org.cn.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private final Map<String, List<Plugin>> groups = new LinkedHashMap<>();

    /**
     * The plug-ins installed under the group, in install order; null when there are none.
     */
    public synchronized List<Plugin> a(String group) {
        List<Plugin> plugins = groups.get(group);
        return plugins == null ? null : new ArrayList<>(plugins);
    }

    /**
     * Installs the plug-in under the group, calls its init(), and returns the group name.
     */
    public String a(String group, Plugin plugin) {
        if (group == null || plugin == null) {
            throw new IllegalArgumentException("group and plugin are required");
        }
        synchronized (this) {
            List<Plugin> plugins = groups.get(group);
            if (plugins == null) {
                plugins = new ArrayList<>();
                groups.put(group, plugins);
            }
            plugins.add(plugin);
        }
        plugin.init();
        return group;
    }

    /**
     * Calls the action named method on the first plug-in of the group that has an @Action method
     * of that name whose parameters accept params (a null argument fits any reference type), and
     * returns what it returns (null for a void action).
     *
     * @throws PluginException when no plug-in is installed under the group, when no action of the
     *                         group fits, or when the action throws (the cause is kept)
     */
    public Object a(String group, String method, Object... params) throws PluginException {
        Object[] args = params == null ? new Object[0] : params;
        List<Plugin> plugins = a(group);
        if (plugins == null || plugins.isEmpty()) {
            throw new PluginException("no plugin installed for group " + group);
        }
        for (Plugin plugin : plugins) {
            Method target = findAction(plugin.getClass(), method, args);
            if (target == null) {
                continue;
            }
            try {
                target.setAccessible(true);
                return target.invoke(plugin, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw new PluginException(group + "." + method + " failed: " + cause, cause);
            } catch (IllegalAccessException e) {
                throw new PluginException(group + "." + method + " is not accessible", e);
            }
        }
        throw new PluginException("no action " + method + " in group " + group
                + " takes " + args.length + " such argument(s)");
    }

    private static Method findAction(Class<?> type, String name, Object[] args) {
        for (Method candidate : type.getMethods()) {
            Action action = candidate.getAnnotation(Action.class);
            if (action != null && action.value().equals(name) && accepts(candidate.getParameterTypes(), args)) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            Object arg = args[i];
            if (arg == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (!box(type).isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
