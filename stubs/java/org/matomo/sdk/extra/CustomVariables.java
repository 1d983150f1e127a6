/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves: only the members
 * the app calls. Numbered name/value pairs sent with a request.
 */
package org.matomo.sdk.extra;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class CustomVariables {
    /**
     * Matomo keeps five slots unless its server is set up for more.
     */
    private static final int MAX_INDEX = 5;
    private static final int MAX_LENGTH = 200;

    private final Map<Integer, String[]> variables = new TreeMap<>();

    /**
     * Sets slot index (1 to 5) to name and value; an index out of range is ignored, and a
     * name or value longer than 200 characters is cut.
     */
    public CustomVariables put(int index, String name, String value) {
        if (index < 1 || index > MAX_INDEX || name == null) {
            return this;
        }
        variables.put(index, new String[]{cut(name), cut(value == null ? "" : value)});
        return this;
    }

    private static String cut(String text) {
        return text.length() > MAX_LENGTH ? text.substring(0, MAX_LENGTH) : text;
    }

    boolean isEmpty() {
        return variables.isEmpty();
    }

    /**
     * The JSON form Matomo takes: {"1":["name","value"],...}.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Integer, String[]> entry : variables.entrySet()) {
                JSONArray pair = new JSONArray();
                pair.put(entry.getValue()[0]);
                pair.put(entry.getValue()[1]);
                json.put(String.valueOf(entry.getKey()), pair);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
