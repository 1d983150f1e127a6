/*
 * Derives device identifiers from system settings and telephony. Every telephony read goes through
 * getTelephonyManager, which yields null unless READ_PHONE_STATE is granted and the device has
 * telephony. Each getter substitutes a fixed string for missing values. getDeviceUuid combines
 * getDeviceId and getSimSerialNumber into one UUID string.
 */
package com.welnelin.android.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is used unless it is empty, "unknown" or fifteen zeros. The fallbacks, in
        // order, are the hardware serial (getSerial from API 26 with READ_PHONE_STATE, otherwise
        // Build.SERIAL), then the telephony device id, and finally Build.UNKNOWN, so the result is
        // never empty.
        if (TextUtils.isEmpty(deviceId) || Build.UNKNOWN.equals(deviceId) || "000000000000000".equals(deviceId)) {
            deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE) ? Build.getSerial() : Build.SERIAL;
            if (TextUtils.isEmpty(deviceId) || Build.UNKNOWN.equals(deviceId)) {
                TelephonyManager tm = getTelephonyManager(context);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
                if (TextUtils.isEmpty(deviceId) || Build.UNKNOWN.equals(deviceId)) {
                    deviceId = Build.UNKNOWN;
                }
            }
        }
        return deviceId;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei;
        TelephonyManager tm = getTelephonyManager(context);
        // Without telephony access, or when the id comes back null, the result is the fifteen-zero
        // string, so callers never get null.
        if (tm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei();
            } else {
                // 兼容 Android 8.0 以下版本获取 IMEI 号.
                imei = tm.getDeviceId();
            }
        }else{
            imei = "000000000000000";
        }
        if (imei == null) {
            imei = "000000000000000";
        }
        return imei;
    }

    public static String getDeviceUuid(Context context) {
        String serial = "";
        try {
            String deviceId = "" + getDeviceId(context);
            String simSerial = getSimSerialNumber(context);
            // Both UUID halves come from String.hashCode. The high 64 bits are the device id hash
            // widened to long. The low 64 bits are that hash shifted left 32 bits and ORed with
            // the SIM serial hash. Any exception leaves the empty string.
            serial = new UUID((deviceId.hashCode()), ((long) deviceId.hashCode() << 32) | simSerial.hashCode()).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return serial;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber(Context context) {
        final TelephonyManager telephonyManager = getTelephonyManager(context);
        String simSerialNumber;
        // Without telephony access this gives the empty string. A null serial from the system
        // becomes the fifteen-zero string.
        if (telephonyManager != null) {
            simSerialNumber = telephonyManager.getSimSerialNumber();
        } else {
            simSerialNumber = "";
        }
        if (simSerialNumber == null) {
            simSerialNumber = "000000000000000";
        }

        return simSerialNumber;
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        // Returning null here is what keeps the other getters from calling telephony APIs without
        // the permission or the hardware.
        if (!AppUtil.hasPermission(context,
                Manifest.permission.READ_PHONE_STATE) ||
                !AppUtil.hasSystemFeature2(context, PackageManager.FEATURE_TELEPHONY)) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

}
