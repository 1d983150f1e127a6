/*
 * Registers a connectivity broadcast receiver between start and stop. On each broadcast,
 * onNetworkChanged compares the active network with the last seen state (connected flag and type),
 * calls at most one listener method, and then stores the new state. start seeds that state first,
 * so a broadcast that reports the same network calls nothing. Broadcasts from registerReceiver
 * without a handler arrive on the main thread.
 */
package com.welnelin.mishifeng.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welnelin.android.common.utils.NetUtil;

/**
 * Watches the connection and tells its listener when it is lost, comes back, or moves between
 * wifi and mobile data.
 */
public class NetWatchdogUtils {
    private final Context context;
    private NetChangeListener listener;
    private int lastType = -1;
    private boolean connected = true;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged(NetUtil.getActiveNetworkInfo(context));
        }
    };

    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetUnConnected();

        void onReNetConnected(boolean isReconnect);
    }

    public NetWatchdogUtils(Context context) {
        // Keeps the application context, so the registered receiver does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void setNetChangeListener(NetChangeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A repeat call returns early, so the receiver is never registered twice.
        if (started) {
            return;
        }
        started = true;
        NetworkInfo info = NetUtil.getActiveNetworkInfo(context);
        connected = info != null && info.isConnected();
        lastType = connected ? info.getType() : -1;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        // Unregistering a receiver that was never registered throws, so stop does nothing unless
        // start ran.
        if (started) {
            started = false;
            context.unregisterReceiver(receiver);
        }
    }

    void onNetworkChanged(NetworkInfo info) {
        boolean nowConnected = info != null && info.isConnected();
        int type = nowConnected ? info.getType() : -1;
        // The state below is updated even with no listener, so a listener set later is compared
        // with the current network.
        if (listener != null) {
            if (!nowConnected) {
                // Only the move from connected to disconnected is reported; repeated disconnected
                // broadcasts stay silent.
                if (connected) {
                    listener.onNetUnConnected();
                }
            } else if (!connected) {
                listener.onReNetConnected(true);
            } else if (lastType == ConnectivityManager.TYPE_WIFI && type == ConnectivityManager.TYPE_MOBILE) {
                listener.onWifiTo4G();
            } else if (lastType == ConnectivityManager.TYPE_MOBILE && type == ConnectivityManager.TYPE_WIFI) {
                listener.on4GToWifi();
            }
        }
        connected = nowConnected;
        lastType = type;
    }
}
