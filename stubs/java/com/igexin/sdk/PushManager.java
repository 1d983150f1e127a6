/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members the
 * app calls. Getui delivers pushes through its own servers, which the stand-in never reaches:
 * starting it connects to nothing, so no client id is handed out and no message arrives.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the SDK; there is no push server to register with.
     */
    public void initialize(Context context) {
    }

    /**
     * Turns push on; there is no connection to open.
     */
    public void turnOnPush(Context context) {
    }
}
