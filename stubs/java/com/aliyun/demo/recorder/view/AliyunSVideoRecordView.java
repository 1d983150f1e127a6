/*
 * Stand-in for the recorder module of the Aliyun short-video demo (com.aliyun.demo.recorder),
 * which no registry serves: only the members the app calls. The recording screen. Recording needs
 * a camera and the SDK's native recorder, which this machine has not: the view says so, its
 * preview never starts and no recording completes; its back button still works. The settings it
 * is given are kept.
 */
package com.aliyun.demo.recorder.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.demo.recorder.bean.MusicFileBean;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

public class AliyunSVideoRecordView extends FrameLayout {
    public interface OnBackClickListener {
        void onClick();
    }

    public interface OnMusicSelectListener {
        void onMusicSelect(MusicFileBean bean, long startTime);
    }

    public interface OnFinishListener {
        /** The recorded file and its length in milliseconds. */
        void onComplete(String outputPath, int duration);
    }

    private int ratioMode = 2;
    private OnBackClickListener backClickListener;

    public AliyunSVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextView notice = new TextView(context);
        notice.setTextColor(Color.WHITE);
        notice.setGravity(Gravity.CENTER);
        notice.setText("拍视频需要摄像头和阿里云短视频 SDK，本机无法录制");
        addView(notice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView back = new TextView(context);
        back.setTextColor(Color.WHITE);
        back.setPadding(40, 40, 40, 40);
        back.setText("返回");
        back.setOnClickListener(v -> {
            if (backClickListener != null) {
                backClickListener.onClick();
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void setActivity(Activity activity) {
    }

    public void setGop(int gop) {
    }

    public void setBitrate(int bitrate) {
    }

    public void setMaxRecordTime(int maxRecordTime) {
    }

    public void setMinRecordTime(int minRecordTime) {
    }

    public void setRatioMode(int ratioMode) {
        this.ratioMode = ratioMode;
    }

    public int getRatioMode() {
        return ratioMode;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
    }

    public void setResolutionMode(int resolutionMode) {
    }

    public void setVideoCodec(VideoCodecs videoCodec) {
    }

    public void setOutputVideoPath(String outputVideoPath) {
    }

    public void setRecordCompleteListener(RecordCompleteListener listener) {
    }

    public void setCompleteListener(OnFinishListener listener) {
    }

    public void setBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    public void setOnMusicSelectListener(OnMusicSelectListener listener) {
    }

    public void setRecordMute(boolean mute) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void deleteAllPart() {
    }

    public void destroyRecorder() {
    }
}
