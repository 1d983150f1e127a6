/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.qupai), which no registry serves: only the
 * members the app calls. The importer writes a project file per call of generateProjectConfigure,
 * in the app's files folder (AliyunEditorProject/<time>/project.json), as the SDK does.
 */
package com.aliyun.qupai.import_core;

import android.content.Context;

import com.aliyun.jasonparse.JSONSupportImpl;
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.internal.project.Project;
import com.aliyun.svideo.sdk.internal.project.ProjectUtil;

import java.io.File;

public class AliyunImportCreator {

    public static AliyunIImport getImportInstance(Context context) {
        return new Importer(new File(context.getFilesDir(), "AliyunEditorProject"));
    }

    private static class Importer implements AliyunIImport {
        private final File root;
        private Project project = new Project();

        Importer(File root) {
            this.root = root;
        }

        @Override
        public void setVideoParam(AliyunVideoParam param) {
            if (param != null) {
                project.setOutputSize(param.getOutputWidth(), param.getOutputHeight());
            }
        }

        @Override
        public void addMediaClip(AliyunVideoClip clip) {
            add("video", clip.getSource(), clip.getDuration());
        }

        @Override
        public void addMediaClip(AliyunImageClip clip) {
            add("image", clip.getSource(), clip.getDuration());
        }

        private void add(String type, String source, long duration) {
            Project.Clip clip = new Project.Clip();
            clip.type = type;
            clip.source = source;
            clip.duration = duration;
            project.getClips().add(clip);
        }

        @Override
        public String generateProjectConfigure() {
            File file = new File(new File(root, String.valueOf(System.nanoTime())), "project.json");
            return ProjectUtil.writeProject(project, file, new JSONSupportImpl()) ? file.getAbsolutePath() : null;
        }

        @Override
        public void release() {
            project = new Project();
        }
    }
}
