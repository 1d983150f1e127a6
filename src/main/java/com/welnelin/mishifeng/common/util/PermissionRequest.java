/*
 * Gates Android runtime permission requests behind a one-time explanation dialog. A request first
 * checks whether every permission is already held; if not, and the first permission in the array
 * has not been asked for in this process, it shows a non-cancelable dialog whose positive button
 * hands the array to PermissionManager and relays the result to the listener. Later requests with
 * the same leading permission skip the system prompt, report denial and may offer an app-settings
 * dialog. The static requesting flag and requestingContext, shared by both dialogs, make
 * overlapping requests fail at once while a dialog owned by a live screen is open.
 */
package com.welnelin.mishifeng.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welnelin.android.arch.platform.permission.PermissionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PermissionRequest {

    /**
     * True while a dialog from this class is open. Any request made meanwhile is reported as
     * denied at once rather than queued. The dialog buttons clear it, and it stops counting once
     * the screen that showed the dialog is destroyed.
     */
    static boolean requesting = false;

    /**
     * Held weakly so the stored screen can still be garbage-collected; used with requesting to
     * decide whether that flag is stale.
     */
    private static WeakReference<Context> requestingContext = null;

    /**
     * True only when the stored context is still reachable and, if it is an Activity, neither
     * finishing nor destroyed; a non-Activity context counts as alive while reachable. A false
     * result lets doRequestPermissions ignore a requesting flag left set by a screen that closed
     * without a button tap.
     */
    private static boolean isRequestingOwnerAlive() {
        Context owner = requestingContext == null ? null : requestingContext.get();
        if (owner == null) return false;
        if (owner instanceof Activity) {
            Activity a = (Activity) owner;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return true;
    }

    /**
     * Permissions already asked for, held only in memory and shared by all callers, so the record
     * starts empty each time the process starts.
     */
    private static ArrayList<String> requestedPermissions = new ArrayList<>();

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null permission returns false, so it is treated as already asked.
     */
    public static boolean isFirstRequest(String permission) {
        if (permission == null) return false;
        return !requestedPermissions.contains(permission);
    }

    /**
     * Skips duplicates, so each permission appears at most once.
     */
    public static void markRequested(String permission) {
        if (permission == null) return;
        if (!requestedPermissions.contains(permission)) {
            requestedPermissions.add(permission);
        }
    }

    public interface PermissionListener {
        void onGranted();
        void onDenied();
    }

    /**
     * If activity is non-null, the dialog button requests through it even when a fragment is also
     * given, while the fragment's host supplies the dialog context.
     */
    public static void requestStoragePermission(Activity activity, Fragment fragment, PermissionListener listener) {
        doRequestPermissions(fragment, activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, "申请文件读写权限", "需要申请文件读写权限使用该功能", false, listener);
    }

    public static void requestLocationPermission(Activity activity, Fragment fragment, PermissionListener listener) {
        doRequestPermissions(fragment, activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, "申请定位权限", "需要申请定位权限使用该功能", false, listener);
    }

    public static void requestPermissions(Activity activity, String[] permissions, String title, String message, boolean failedToSettings, PermissionListener listener) {
        doRequestPermissions(null, activity, permissions, title, message, failedToSettings, listener);
    }

    /**
     * The feature text becomes both the dialog title and part of its message.
     */
    public static void requestPermissionsForFeature(Activity activity, String[] permissions, String feature, boolean failedToSettings, PermissionListener listener) {
        doRequestPermissions(null, activity, permissions, feature, "需要"+feature+"使用该功能", failedToSettings, listener);
    }

    /**
     * The fragment's host activity takes precedence over activity as the dialog context; with an
     * empty array, no resolvable context or no listener it returns without calling the listener.
     */
    private static void doRequestPermissions(Fragment fragment, final Activity activity, final String[] permissions, String title, String message, boolean failedToSettings, final PermissionListener listener) {
        Activity context = null;
        if (fragment == null) {
            context = activity;
        } else {
            context = fragment.getActivity();
        }
        if (permissions.length == 0 || context == null || listener == null) {
            return;
        }

        // Denial here needs both the flag and a live owner; if the screen that opened the dialog
        // has been destroyed, the flag is ignored and the request proceeds.
        if (requesting && isRequestingOwnerAlive()) {
            listener.onDenied();
            return;
        }

        if (hasPermissions(context, permissions)) {
            listener.onGranted();
            return;
        }
        else {

            // 未申请过时先弹窗说明，再发起申请
            if (isFirstRequest(permissions[0])) {
                // 表示已经申请过权限
                requesting = true;
                requestingContext = new WeakReference<Context>(context);
                // Only permissions[0] is recorded and later checked, so a second storage request
                // counts as repeated once READ_EXTERNAL_STORAGE has been asked, whatever the other
                // entry.
                markRequested(permissions[0]);

                new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            // Both branches pass on only the manager's combined granted flag;
                            // per-permission results and rationale are dropped.
                            public void onClick(DialogInterface dialog, int id) {
                                if (activity != null) {
                                    PermissionManager.with(activity).setPermissions(permissions)
                                            .setListener(new PermissionManager.OnPermissionListener() {
                                                @Override
                                                public void onResult(boolean granted, String[] permissions, int[] grantResults, boolean[] rationale) {
                                                    if (granted) {
                                                        listener.onGranted();
                                                    } else {
                                                        listener.onDenied();
                                                    }
                                                }
                                            }).request();
                                } else {
                                    PermissionManager.with(fragment).setPermissions(permissions)
                                            .setListener(new PermissionManager.OnPermissionListener() {
                                                @Override
                                                public void onResult(boolean granted, String[] permissions, int[] grantResults, boolean[] rationale) {
                                                    if (granted) {
                                                        listener.onGranted();
                                                    } else {
                                                        listener.onDenied();
                                                    }
                                                }
                                            }).request();
                                }
                                // Runs right after request() is issued, not when its result
                                // arrives, so a new request can start while the system prompt is
                                // still showing.
                                requesting = false;
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { dialog.cancel();
                        listener.onDenied();
                        requesting = false;
                    }
                }).setCancelable(false).show();
            }
            else {
                // A repeated request never reaches the system prompt; the listener hears denied
                // first, then the settings dialog is shown if failedToSettings is set.
                listener.onDenied();
                if (failedToSettings) {
                    showSettingsDialog(context, title, message);
                }
            }
        }
    }

    /**
     * Also callable directly, and a null context makes it a no-op; unlike the request dialog it
     * notifies no listener.
     */
    public static void showSettingsDialog(final Context context, String title, String message) {
        if (context == null) return;
        // While this dialog is open, new requests are denied until one of its buttons is tapped
        // or its screen is destroyed.
        requesting = true;
        requestingContext = new WeakReference<Context>(context);

        Log.d("---------->", "onRequestCameraPermissionFail");
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared as soon as settings open; what the user then changes there
                // is not reported by this class.
                PermissionManager.openAppSettings(context);
                requesting = false;
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                requesting = false;
            }
        }).setCancelable(false).show();
    }
}
