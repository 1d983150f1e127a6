/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves: only the members
 * the app calls. The process-wide entry point that trackers are built against.
 */
package org.matomo.sdk;

import android.content.Context;

public class Matomo {
    private static Matomo instance;

    private final Context context;

    private Matomo(Context context) {
        this.context = context;
    }

    public static synchronized Matomo getInstance(Context context) {
        if (instance == null) {
            instance = new Matomo(context.getApplicationContext());
        }
        return instance;
    }

    Context getContext() {
        return context;
    }
}
