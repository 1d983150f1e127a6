/*
 * Launches the system package installer for an APK saved in the public Downloads directory,
 * returning whether the install screen was started.
 */
package com.welnelin.android.arch.platform.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 更新的封装类
 */
public class UpdateManager {
    static long downloadId;

    /**
     * Only the file name of path is used, looked up in the public Downloads directory, so
     * "/any/dir/app.apk" resolves to Downloads/app.apk. Returns false when that file is missing or
     * anything throws.
     */
    public static boolean installApk(Context context, String path, String mimeType) {
        if (context == null || TextUtils.isEmpty(path)) return false;
        try {
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "application/vnd.android.package-archive";
            }
            String localPath = new File(path).getName();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    , localPath);
            if (!file.exists()) {
                return false;
            }
            Uri contentUri;
            // From Android N on, file URIs can't be handed to other apps, so a FileProvider with
            // authority "<package>.provider" must be declared in the manifest. The read-grant flag
            // lets the installer open it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = context.getApplicationContext().getPackageName() + ".provider";
                contentUri = FileProvider.getUriForFile(context, authority, file);
            } else {
                contentUri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, mimeType);
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
