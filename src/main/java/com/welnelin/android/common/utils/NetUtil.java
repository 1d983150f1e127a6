/*
 * Classifies the current connection as a short label: "none", "Wi-Fi", "2G", "3G", "4G", "mobile"
 * or "unknown". The last label is kept in a static field. getNetworkType serves the cached label
 * and queries only on first use, while updateNetworkType forces a new query; both go through
 * queryNetworkType. That method reads the active NetworkInfo and, for cellular links, the
 * TelephonyManager network type. Only updateNetworkType refreshes the cache, so it must be called
 * when connectivity changes.
 */
package com.welnelin.android.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetUtil {

    /**
     * Shared by getNetworkType and updateNetworkType. It is null until the first query.
     */
    private static String networkType;

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            // Without ACCESS_NETWORK_STATE no query is made and null is returned, which
            // queryNetworkType reports as "none".
            if (AppUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (manager == null) {
                    return null;
                }
                return manager.getActiveNetworkInfo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getNetworkType(Context context) {
        // Because "none" is not empty, a "none" result is cached too and returned until
        // updateNetworkType is called.
        if (TextUtils.isEmpty(networkType)) {
            updateNetworkType(context);
        }
        return networkType;
    }


    /**
     * 更新网络状态
     */
    public static String updateNetworkType(Context context) {
        networkType = queryNetworkType(context);
        return networkType;
    }


    private static String queryNetworkType(Context context) {
        // Stays "none" when there is no active network or the network is not both available and
        // connected.
        String networkType = "none";
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            if (info != null && info.isAvailable() && info.isConnected()) {
                switch (info.getType()) {
                    // All cellular connection types share this branch, so a DUN, HIPRI, MMS or
                    // SUPL link is graded by radio technology just like a plain mobile link.
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        // Reading the radio type needs READ_PHONE_STATE and telephony hardware,
                        // and without either the label is just "mobile". Example: an LTE
                        // connection gives "4G" with the permission and "mobile" without it.
                        if (AppUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                                && AppUtil.hasSystemFeature2(context, PackageManager.FEATURE_TELEPHONY)) {
                            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                                    Context.TELEPHONY_SERVICE);
                            if (tm != null) {
                                switch (tm.getNetworkType()) {
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_GSM:
                                        networkType = "2G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                        networkType = "3G";
                                        break;
                                    // IWLAN is counted with LTE as "4G". Any radio type not listed
                                    // here, such as NR, falls to "unknown".
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                                        networkType = "4G";
                                        break;
                                    default:
                                        networkType = "unknown";
                                }
                            } else {
                                networkType = "unknown";
                            }
                        } else {
                            networkType = "mobile";
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = "Wi-Fi";
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_ETHERNET:
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        networkType = "unknown";
                        break;
                    default:
                        networkType = "unknown";
                }
            }
        } catch (Throwable e) {
            // Any exception yields "unknown" rather than "none".
            e.printStackTrace();
            networkType = "unknown";
        }
        return networkType;
    }

}
