/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.sdk), which no registry serves: only
 * the members the app calls. Reads and writes project files (JSON, UTF-8).
 */
package com.aliyun.svideo.sdk.internal.project;

import com.aliyun.jasonparse.JSONSupportImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ProjectUtil {

    /** The project of the file, or null when it cannot be read. */
    public static Project readProject(File file, JSONSupportImpl json) {
        try {
            return json.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Project.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Writes the project to the file; false when it cannot be written. */
    public static boolean writeProject(Project project, File file, JSONSupportImpl json) {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return false;
            }
            Files.write(file.toPath(), json.toJson(project).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
