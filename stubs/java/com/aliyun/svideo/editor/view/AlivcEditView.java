/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. The edit view of one clip. Its preview and
 * effect panels render with the SDK's native editor, which this machine has not: the view says so
 * in its frame, never plays, and a panel asked for is refused with a toast and the screen's menu
 * bar given back (ShowBottomMenuBar, as a closed panel does). What it keeps for real is the clip's
 * project: the output settings, and the mute switch written into the project file.
 */
package com.aliyun.svideo.editor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.jasonparse.JSONSupportImpl;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.svideo.editor.bean.AlivcEditOutputParam;
import com.aliyun.svideo.editor.effects.control.TabGroup;
import com.aliyun.svideo.editor.msg.Dispatcher;
import com.aliyun.svideo.editor.msg.body.ShowBottomMenuBar;
import com.aliyun.svideo.editor.util.FixedToastUtils;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.internal.project.Project;
import com.aliyun.svideo.sdk.internal.project.ProjectUtil;

import java.io.File;

public class AlivcEditView extends FrameLayout {
    /** The preview's position and length (microseconds) and its source, for the crop panel. */
    public interface PlayerListener {
        long getCurrDuration();

        long getDuration();

        String getDataSource();
    }

    public interface OnFinishListener {
        void onComplete(AlivcEditOutputParam param);
    }

    /** The project file of the clip, as given to setParam. */
    public Uri mUri;
    private AliyunVideoParam videoParam;
    private final TabGroup tabGroup;
    private final AliyunIEditor editor = new ProjectEditor();

    public AlivcEditView(Context context) {
        this(context, null);
    }

    public AlivcEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextView notice = new TextView(context);
        notice.setTextColor(Color.WHITE);
        notice.setGravity(Gravity.CENTER);
        notice.setText("视频预览需要阿里云短视频 SDK，本机无法播放");
        addView(notice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabGroup = new TabGroup((group, index) -> {
            FixedToastUtils.show(getContext(), "视频特效需要阿里云短视频 SDK，本机无法使用");
            Dispatcher.getInstance().postMsg(new ShowBottomMenuBar());
        });
    }

    public void setIndex(int index) {
    }

    public void setParam(AliyunVideoParam param, Uri uri, boolean hasTailAnimation, boolean hasWaterMark) {
        this.videoParam = param;
        this.mUri = uri;
    }

    public void setReplaceMusic(boolean replaceMusic) {
    }

    public void setHasRecordMusic(boolean hasRecordMusic) {
    }

    public void setmOnFinishListener(OnFinishListener listener) {
    }

    public AliyunIEditor getEditor() {
        return editor;
    }

    public TabGroup getTabGroup() {
        return tabGroup;
    }

    public void playingPause() {
        editor.pause();
    }

    public void playingResume() {
        editor.resume();
    }

    public boolean isTranscoding() {
        return false;
    }

    /** The clip as it comes out of this view: its project file and the output settings. */
    public AlivcEditOutputParam getAlivcEditOutputParam() {
        AlivcEditOutputParam param = new AlivcEditOutputParam();
        param.setConfigPath(mUri == null ? null : mUri.getPath());
        param.setVideoParam(videoParam);
        if (videoParam != null) {
            param.setOutputVideoWidth(videoParam.getOutputWidth());
            param.setOutputVideoHeight(videoParam.getOutputHeight());
            if (videoParam.getOutputHeight() > 0) {
                param.setVideoRatio(videoParam.getOutputWidth() / (float) videoParam.getOutputHeight());
            }
        }
        return param;
    }

    /** True when the view took the back press (an open panel); it has none. */
    public boolean onBackPressed() {
        return false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
        editor.pause();
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Never plays; the mute switch lives in the project file. */
    private class ProjectEditor implements AliyunIEditor {
        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public int pause() {
            return 0;
        }

        @Override
        public int resume() {
            return 0;
        }

        @Override
        public int seek(long time) {
            return 0;
        }

        @Override
        public boolean isAudioSilence() {
            Project project = readProject();
            return project != null && project.isSilence();
        }

        @Override
        public void setAudioSilence(boolean silence) {
            Project project = readProject();
            if (project != null) {
                project.setSilence(silence);
                ProjectUtil.writeProject(project, new File(mUri.getPath()), new JSONSupportImpl());
            }
        }

        private Project readProject() {
            return mUri == null || mUri.getPath() == null ? null
                    : ProjectUtil.readProject(new File(mUri.getPath()), new JSONSupportImpl());
        }
    }
}
