/*
 * Makes sure a directory path exists.
 */
package com.welnelin.mishifeng.common.util;

import java.io.File;

public class FileUtils {

    /**
     * 创建目录
     *
     * @param path 需要创建的目录路径
     */
    public static boolean ensureDirectory(String path) {
        File fileDir = new File(path);
        if (fileDir.exists()) {
            return true;
        }
        // mkdirs also creates missing parent directories, and returns false if creation fails.
        return fileDir.mkdirs();
    }
}
