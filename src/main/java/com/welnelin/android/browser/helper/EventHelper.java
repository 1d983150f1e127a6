/*
 * Keeps a map from event name to the callback id of the message that subscribed to it. "on_<name>"
 * registers or replaces the id for that name, "off_<name>" removes it, and getEventValue looks it
 * up.
 */
package com.welnelin.android.browser.helper;

import com.welnelin.android.browser.bridge.Message;

import java.util.HashMap;

import timber.log.Timber;

public class EventHelper {
    private HashMap<String, String> eventValues = new HashMap<>();

    /**
     * Events with neither prefix are only logged.
     */
    public void dispatchEvent(String event, Message message) {
        Timber.d("handle event: %s", event);
        if (event.startsWith("on_")) {
            eventValues.put(event.substring(3, event.length()), message.callbackId);
        } else if (event.startsWith("off_")) {
            Timber.d(event.substring(4, event.length()));
            eventValues.remove(event.substring(4, event.length()));
        }
    }

    public String getEventValue(String key) {
        return eventValues.get(key);
    }
}
