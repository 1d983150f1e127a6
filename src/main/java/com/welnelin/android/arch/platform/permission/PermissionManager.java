/*
 * Runs Android runtime permission requests and routes each system result back to a listener. A
 * request either reports success at once when every permission is already granted, or stores a
 * PermissionTask under a fresh request code and asks the system. The hosting Activity or Fragment
 * must forward its onRequestPermissionsResult here; this class looks the task up, calls the
 * listener and removes it. Pending tasks and the code counter are static, so all callers in the
 * process share them.
 */
package com.welnelin.android.arch.platform.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 动态权限申请Manager
 */
public class PermissionManager {

    /**
     * Request codes count up from 0, one per task created.
     */
    private static AtomicInteger requestCodeCounter = new AtomicInteger(0);
    /**
     * Tasks waiting for a system result, keyed by request code; an entry is removed once its
     * result has been delivered.
     */
    private static SparseArray<PermissionTask> pendingTasks = new SparseArray<PermissionTask>();

    public interface OnPermissionListener {
        /**
         * Each boolean entry is true only for a permission that was refused while the system
         * reported that no rationale should be shown; when everything was already granted, all
         * entries are false.
         */
        void onResult(boolean isSuccess, String[] permissions, int[] grantResults, boolean[] shouldShowRequestPermissionRationales);
    }

    public static class Builder {
        Activity activity;
        Fragment fragment;
        String[] permissions;
        OnPermissionListener listener;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setListener(OnPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The activity takes precedence; a Builder from with(Fragment) has no activity, and when
         * neither is set request does nothing.
         */
        public void request() {
            if (activity != null) {
                requestPermissions(activity, listener, permissions);
            } else if (fragment != null) {
                requestPermissions(fragment, listener, permissions);
            }
        }
    }

    // 创建Builder
    public static Builder request(Activity activity) {
        Builder builder = new Builder(activity);
        return builder;
    }

    public static Builder with(Activity activity) {
        return request(activity);
    }

    public static Builder with(Fragment fragment) {
        Builder builder = new Builder(null);
        builder.fragment = fragment;
        return builder;
    }

    // 跳转到设置页面的方法
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void requestPermissions(Activity activity, OnPermissionListener listener, String... permissions) {
        ArrayList<String> p = findDeniedPermissions(activity, permissions);
        // When any permission is missing, the whole requested array is asked for, not only the
        // missing entries.
        if (p.size() > 0) {
            PermissionTask task = new PermissionTask(listener, permissions);
            pendingTasks.put(task.requestCode, task);
            task.request(activity);
        } else if (listener != null) {
            // The listener runs synchronously here with every grant result 0, which is
            // PERMISSION_GRANTED, and every flag false.
            boolean[] shouldShowRequestPermission = new boolean[permissions.length];
            Arrays.fill(shouldShowRequestPermission, false);
            int grantResults[] = new int[permissions.length];
            Arrays.fill(grantResults, 0);
            listener.onResult(true, permissions, grantResults, shouldShowRequestPermission);
        }
    }

    public static void requestPermissions(Fragment fragment, OnPermissionListener listener, String... permissions) {
        // The grant check goes through the fragment's host activity.
        ArrayList<String> p = findDeniedPermissions(fragment.getActivity(), permissions);
        if (p.size() > 0) {
            PermissionTask task = new PermissionTask(listener, permissions);
            pendingTasks.put(task.requestCode, task);
            task.request(fragment);
        } else if (listener != null) {
            boolean[] shouldShowRequestPermission = new boolean[permissions.length];
            Arrays.fill(shouldShowRequestPermission, false);
            int grantResults[] = new int[permissions.length];
            Arrays.fill(grantResults, 0);
            listener.onResult(true, permissions, grantResults, shouldShowRequestPermission);
        }
    }

    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Returns false for a code this class did not issue, so the caller can handle that result
        // elsewhere.
        PermissionTask task = pendingTasks.get(requestCode);
        if (task == null) {
            return false;
        }
        boolean isSuccess = true;
        boolean[] shouldShowRequestPermission = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Entries missing from a shorter grantResults array, such as an empty one, count as
            // denied.
            int grantResult = i >= grantResults.length ? PackageManager.PERMISSION_DENIED : grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                // Stores the negation: true means the permission was refused and the system would
                // not show a rationale for it; any refusal makes isSuccess false.
                shouldShowRequestPermission[i] = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                isSuccess = false;
            } else {
                shouldShowRequestPermission[i] = false;
            }
        }

        if (task.listener != null) {
            // The listener gets grantResults as the system passed them, not the denied-filled
            // values used above.
            task.listener.onResult(isSuccess, permissions, grantResults, shouldShowRequestPermission);
        }
        // Removal comes after the listener returns, so an exception thrown by the listener leaves
        // the task pending.
        pendingTasks.remove(requestCode);
        return true;
    }

    public static boolean onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        PermissionTask task = pendingTasks.get(requestCode);
        if (task == null) {
            return false;
        }
        boolean isSuccess = true;
        boolean[] shouldShowRequestPermission = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = i >= grantResults.length ? PackageManager.PERMISSION_DENIED : grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermission[i] = !ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission);
                isSuccess = false;
            } else {
                shouldShowRequestPermission[i] = false;
            }
        }

        if (task.listener != null) {
            task.listener.onResult(isSuccess, permissions, grantResults, shouldShowRequestPermission);
        }
        pendingTasks.remove(requestCode);
        return true;
    }

    /**
     * Collects permissions not yet granted, in request order; an empty input gives an empty list.
     */
    private static ArrayList<String> findDeniedPermissions(Activity activity, String[] permissions) {
        ArrayList<String> denyPermissions = new ArrayList<>(3);
        for (String value : permissions) {
            if (ContextCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    private static class PermissionTask {
        int requestCode;
        OnPermissionListener listener;
        String[] permissions;

        PermissionTask(OnPermissionListener listener, String... permissions) {
            this.listener = listener;
            this.permissions = permissions;
            this.requestCode = requestCodeCounter.getAndIncrement();
        }

        /**
         * With nothing to ask, the task removes its own registration so that no entry stays
         * pending.
         */
        void request(Activity activity) {
            if (permissions != null && permissions.length > 0) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } else {
                PermissionManager.pendingTasks.remove(requestCode);
            }
        }

        void request(Fragment fragment) {
            if (permissions != null && permissions.length > 0) {
                fragment.requestPermissions(permissions, requestCode);
            } else {
                PermissionManager.pendingTasks.remove(requestCode);
            }
        }
    }

}
