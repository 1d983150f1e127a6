/*
 * One eagerly built instance holds the network manager and its Controller. The Controller is an
 * inner class, so release cancels through that same manager. installApk is static and needs no
 * instance.
 */
package com.welnelin.updater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.welnelin.updater.net.INetManager;
import com.welnelin.updater.net.OkHttpNetManager;

import java.io.File;

/**
 * Downloads update packages and hands them to the system installer.
 */
public class AppUpdater {
    private static final AppUpdater instance = new AppUpdater();
    private final INetManager netManager = new OkHttpNetManager();
    private final Controller controller = new Controller();

    public static AppUpdater getInstance() {
        return instance;
    }

    public INetManager getNetManager() {
        return netManager;
    }

    public Controller getController() {
        return controller;
    }

    /**
     * Opens the installer on the apk through the app's "&lt;package&gt;.provider" FileProvider.
     */
    public static void installApk(Context context, File file) {
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // file; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Ties downloads to the screen that started them.
     */
    public class Controller {
        /**
         * Stops the downloads that were started with this owner as their tag.
         */
        public void release(Object owner) {
            netManager.cancel(owner);
        }
    }
}
