/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: the members the app
 * calls, no more. Sign-in and share go through the QQ app, which this stand-in never reaches: it
 * answers as the SDK does on a device without QQ, with an error to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    /**
     * The error code given when the QQ app is missing.
     */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;
    private boolean sessionValid;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    /**
     * Ready once a sign-in gave a session with its open id.
     */
    public boolean isReady() {
        return sessionValid;
    }

    public void logout(Context context) {
        sessionValid = false;
    }

    /**
     * Always answers with the not-installed error and never signs in, unlike the SDK, which starts
     * a QQ sign-in.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /**
     * Hands a QQ result to the listener; with no QQ app no result ever carries data, so a result
     * is a cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // Any request code counts as a QQ result and is reported as a cancel; the SDK reads the
        // outcome from data.
        if (listener == null) {
            return false;
        }
        listener.onCancel();
        return true;
    }

    private void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + appId));
        }
    }
}
