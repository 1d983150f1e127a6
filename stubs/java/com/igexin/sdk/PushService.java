/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members the
 * app calls. The SDK's long-running push connection service, which the app subclasses and declares
 * in its manifest; the stand-in has no connection to keep, so it does nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing to keep running.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
