/*
 * Small file helpers: one makes sure a file exists, optionally fresh, and one deletes recursively;
 * neither throws, and both report failure through their result.
 */
package com.welnelin.android.common.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Creates the file and its missing parent directories. An existing file is deleted first when
     * replace is set, else kept. Returns the file, or null when it can't be created.
     */
    public static File createFile(String path, boolean replace) {
        File file = new File(path);
        try {
            if (file.exists()) {
                if (!replace) {
                    return file;
                }
                // The result of delete is not checked here; if it failed, createNewFile returns
                // false and the method gives null.
                file.delete();
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // If mkdirs fails, createNewFile throws IOException, which is caught and gives
                // null.
                parent.mkdirs();
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes a file, or a directory with all it holds; false when something stays.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null on an I/O error; then only the directory itself is tried, which
        // fails while it still holds files.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
