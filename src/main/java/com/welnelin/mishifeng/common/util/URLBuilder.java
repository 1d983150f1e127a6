/*
 * Builds a URL string in a buffer: an optional path first, then key=value parameters joined with
 * '?' and '&'. firstParam and hasPath together decide each separator, so appendPath must come
 * before any appendParam.
 */
package com.welnelin.mishifeng.common.util;

public class URLBuilder {

    /**
     * Indexed by character code; true for each character in the unreserved set below.
     */
    private static boolean[] unreservedChars = new boolean[256];

    static {
        final String unreserved = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-_.!~*'()";
        for (int i = 0; i < unreserved.length(); i++) {
            unreservedChars[Character.codePointAt(unreserved, i)] = true;
        }
    }

    protected StringBuilder buffer = new StringBuilder();
    protected boolean firstParam = true;
    protected boolean hasPath = false;

    protected void appendSeparator() {
        if (firstParam) {
            firstParam = false;
            // With no path, the first parameter gets no separator, giving bare "a=1&b=2"; after a
            // path the result is "/p?a=1&b=2".
            if (hasPath) {
                buffer.append('?');
            }
        } else {
            buffer.append('&');
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    public URLBuilder appendPath(String path) {
        if (path == null) return this;
        if (hasPath || !firstParam) {
            throw new IllegalStateException("Missed the trick to set path.");
        }
        hasPath = true;
        // A path that already carries a query makes the next parameter use '&': "/p?x=1" followed
        // by a=2 gives "/p?x=1&a=2".
        if (path.contains("?")) {
            firstParam = false;
        }
        buffer.append(path);
        return this;
    }

    public URLBuilder appendParam(String key, String value) {
        if (key != null && value != null) {
            appendSeparator();
            buffer.append(key).append('=');
            // Keys and values are appended exactly as given, without encoding.
            buffer.append(value);
        }
        return this;
    }
}
