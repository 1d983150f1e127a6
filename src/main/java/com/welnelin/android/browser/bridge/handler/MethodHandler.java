/*
 * The contract between NativeBridge and its handlers: a handler inspects the message, answers
 * through the callback or parks it in callbacks until a later event, and reports through Result
 * whether dispatch stops. Because callbacks is an interface field, it is one app-wide map, and a
 * later call under the same name replaces the parked callback.
 */
package com.welnelin.android.browser.bridge.handler;

import com.welnelin.android.browser.bridge.Callback;
import com.welnelin.android.browser.bridge.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles a group of bridge calls. NativeBridge offers each message to its handlers in turn and
 * stops at the first whose result says it was handled.
 */
public interface MethodHandler {

    /**
     * Callbacks of calls that are answered later, by an event (login, scan, slide verify), keyed
     * by the call's handler name; shared by all handlers. Messages arrive on the bridge thread and
     * events on the main thread.
     */
    Map<String, Callback> callbacks = new ConcurrentHashMap<>();

    /**
     * @return a result whose handled flag is set when this handler took the message
     */
    Result handleMessage(Message message, Callback callback);

    /**
     * A fresh Result has handled set to false, so the message goes on to the next handler.
     */
    class Result {
        /**
         * True when the message was taken here and needs no further dispatch.
         */
        public boolean handled;
    }
}
