/*
 * Manages the app's cache and publish working folders. Static helpers measure, format and clear
 * the internal and external cache directories. A lazily created singleton holds the publish_cache
 * and publish_cache_video_edit folders under a mishifeng directory on external storage. initDirs
 * fills those folders only when external storage is mounted; each getter retries it and recreates
 * a deleted folder, yet callers may still receive null.
 */
package com.welnelin.mishifeng.common.util;

import android.os.Environment;
import android.text.TextUtils;

import com.welnelin.android.arch.platform.BaseApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MSFFileUtils {
    private static MSFFileUtils instance;
    /**
     * Set by initDirs; stays null as long as external storage has never been found mounted.
     */
    public String rootDir;
    private File publishCacheDir;
    private File publishVideoEditDir;

    private MSFFileUtils() {
    }

    /**
     * Deletes everything inside the internal and then the external cache directory but keeps both
     * roots. If the external cache is unavailable, the exception is printed after the internal one
     * has already been cleared.
     */
    public static void clearCache() {
        try {
            clearDir(BaseApplication.getInstance().getCacheDir().getAbsolutePath(), false);
            clearDir(BaseApplication.getInstance().getExternalCacheDir().getAbsolutePath(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCacheSize() {
        long size = getDirSize(BaseApplication.getInstance().getCacheDir()) + getDirSize(BaseApplication.getInstance().getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * initDirs runs once here. If external storage was not mounted then, both publish dirs stay null
     * until a publish dir getter runs initDirs again.
     */
    public static synchronized MSFFileUtils getInstance() {
        if (instance == null) {
            instance = new MSFFileUtils();
            instance.initDirs();
        }
        return instance;
    }

    public File getPublishVideoEditDir() {
        if (publishVideoEditDir == null) {
            initDirs();
        }
        if (publishVideoEditDir != null && !publishVideoEditDir.exists()) {
            publishVideoEditDir.mkdirs();
        }
        return publishVideoEditDir;
    }

    public File getPublishCacheDir() {
        if (publishCacheDir == null) {
            initDirs();
        }
        if (publishCacheDir != null && !publishCacheDir.exists()) {
            publishCacheDir.mkdirs();
        }
        return publishCacheDir;
    }

    public void initDirs() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = Environment.getExternalStorageDirectory() + File.separator + "mishifeng";
            String publishCacheDirPath = rootDir + File.separator + "publish_cache";
            String publishVideoEditDirPath = rootDir + File.separator + "publish_cache_video_edit";
            this.publishCacheDir = new File(publishCacheDirPath);
            if (!publishCacheDir.exists()) {
                publishCacheDir.mkdirs();
            }

            this.publishVideoEditDir = new File(publishVideoEditDirPath);
            if (!publishVideoEditDir.exists()) {
                publishVideoEditDir.mkdirs();
            }
        }
    }

    /**
     * Walks the tree breadth-first, using the list as a queue and summing file lengths. A null
     * start directory, or any directory whose listing returns null, makes the whole result 0 and
     * discards bytes already counted.
     */
    public static long getDirSize(File dir) {
        List<File> files = new ArrayList<>();
        files.add(dir);
        long dirSize = 0;
        while (!files.isEmpty()) {
            File file = files.remove(0);
            if (file == null) {
                return 0;
            }
            File[] childFiles = file.listFiles();
            if (childFiles == null) {
                return 0;
            }
            for (File child : childFiles) {
                if (child.isDirectory()) {
                    files.add(child);
                } else {
                    dirSize += child.length();
                }
            }
        }

        return dirSize;
    }

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Converts bytes to mebibytes with two decimals in the default locale's format; e.g.
        // 1572864 gives "1.50M".
        String sizeStr = df.format((double) size / 1024 / 1024);
        sizeStr += "M";
        return sizeStr;
    }

    /**
     * Recursively deletes children, each with deleteDir true. A directory is removed only once it
     * is empty afterwards, and the starting directory survives when deleteDir is false.
     */
    public static void clearDir(String dir, boolean deleteDir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        try {
            File dirFile = new File(dir);
            if (dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    clearDir(files[i].getAbsolutePath(), true);
                }
            }

            if (deleteDir) {
                if (!dirFile.isDirectory()) {
                    dirFile.delete();
                } else {
                    if (dirFile.listFiles().length == 0) {
                        dirFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result of delete is ignored; a null path throws inside the try and is only printed.
     */
    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
