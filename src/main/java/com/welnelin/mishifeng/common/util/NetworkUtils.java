/*
 * Reports network state through the application's ConnectivityManager, taken from BaseApplication
 * so callers pass no Context. isNetworkConnected scans every known network for one in the
 * CONNECTED state. isNetworkAvailable looks only at the active network and asks whether it is
 * available. Both return false when the manager or the network info is missing.
 */
package com.welnelin.mishifeng.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welnelin.android.arch.platform.BaseApplication;

public class NetworkUtils {
    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // A null or empty array skips the loop and gives false.
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (manager != null) {
            info = manager.getActiveNetworkInfo();
        }
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }
}
