/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves: only the members
 * the app calls. Builds screen views and events and hands them
 * to a Tracker.
 */
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {
    /**
     * Visit-scope variables for what this helper builds next.
     */
    private CustomVariables visitVariables;

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    /**
     * variables: visit-scope custom variables sent with the next screen or event.
     */
    public TrackHelper visitVariables(CustomVariables variables) {
        this.visitVariables = variables;
        return this;
    }

    /**
     * A screen view of path (relative to the app's base URL unless absolute).
     */
    public Screen screen(String path) {
        return new Screen(this, path);
    }

    /**
     * An event of the category and action.
     */
    public EventBuilder event(String category, String action) {
        return new EventBuilder(this, category, action);
    }

    Map<String, String> baseParams() {
        Map<String, String> params = new LinkedHashMap<>();
        if (visitVariables != null && !visitVariables.isEmpty()) {
            params.put("_cvar", visitVariables.toString());
        }
        return params;
    }

    public static class Screen {
        private final TrackHelper helper;
        private final String path;
        private final CustomVariables screenVariables = new CustomVariables();
        private String title;

        Screen(TrackHelper helper, String path) {
            this.helper = helper;
            this.path = path;
        }

        /**
         * The page title.
         */
        public Screen title(String title) {
            this.title = title;
            return this;
        }

        /**
         * A screen-scope custom variable in slot index (1 to 5).
         */
        public Screen variable(int index, String name, String value) {
            screenVariables.put(index, name, value);
            return this;
        }

        /**
         * Queues the screen view on the tracker.
         */
        public void with(Tracker tracker) {
            Map<String, String> params = helper.baseParams();
            params.put("url", resolve(tracker, path));
            params.put("action_name", title != null ? title : path);
            if (!screenVariables.isEmpty()) {
                params.put("cvar", screenVariables.toString());
            }
            tracker.track(params);
        }

        private static String resolve(Tracker tracker, String path) {
            if (path == null) {
                return tracker.getApplicationBaseURL();
            }
            if (path.startsWith("http://") || path.startsWith("https://")) {
                return path;
            }
            return tracker.getApplicationBaseURL() + (path.startsWith("/") ? path.substring(1) : path);
        }
    }

    public static class EventBuilder {
        private final TrackHelper helper;
        private final String category;
        private final String action;
        private String name;

        EventBuilder(TrackHelper helper, String category, String action) {
            this.helper = helper;
            this.category = category;
            this.action = action;
        }

        /**
         * The event name (label); empty means none.
         */
        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Queues the event on the tracker.
         */
        public void with(Tracker tracker) {
            Map<String, String> params = helper.baseParams();
            params.put("e_c", category);
            params.put("e_a", action);
            if (name != null && !name.isEmpty()) {
                params.put("e_n", name);
            }
            tracker.track(params);
        }
    }
}
