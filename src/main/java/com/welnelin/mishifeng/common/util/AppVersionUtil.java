/*
 * Reads the installed app's own version code from the PackageManager.
 */
package com.welnelin.mishifeng.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    /**
     * The installed version code, or 0 when the package can't be read.
     */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode joins versionCodeMajor in the high 32 bits and versionCode in the
            // low 32 bits into one long.
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception must be caught; 0 marks that no version could be read.
            return 0;
        }
    }
}
