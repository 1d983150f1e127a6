/*
 * Hosts a short-video recorder view and connects it to the surrounding screen. Recording settings
 * are written into the fragment's arguments by newInstance, read back by buildRecordParams, and
 * applied to the view in onCreateView, which also requests camera, audio and storage permissions.
 * While the fragment is visible, trackVisibility starts the preview and installs the back, music
 * and completion listeners. A finished clip goes to the editor through a plugin call, and then the
 * activity closes. A phone-state listener is registered in onStart and removed in onStop; during a
 * call it mutes recording and sets a flag that later resumes use to show a toast.
 */
package com.welnelin.mishifeng.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.aliyun.demo.R;
import com.aliyun.demo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.demo.recorder.util.FixedToastUtils;
import com.aliyun.demo.recorder.util.PermissionUtils;
import com.aliyun.demo.recorder.util.voice.PhoneStateManger;
import com.aliyun.demo.recorder.view.AliyunSVideoRecordView;
import com.aliyun.demo.recorder.view.RecordCompleteListener;
import com.aliyun.svideo.base.MediaInfo;
import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.publish.view.PublishEntranceActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;

import org.cn.plugin.PluginException;

/**
 * 视频录制
 */

public class VideoRecordFragment extends TrackerVisibleFragment {

    /**
     * Found in onCreateView; the lifecycle and visibility callbacks below call into it and assume
     * the view has already been created.
     */
    private AliyunSVideoRecordView recordView;
    /**
     * Built once from the arguments; its gop, bitrate, frame rate, quality and codec are copied
     * again into the edit parameters when recording completes.
     */
    private AlivcRecordInputParam recordParam;
    /**
     * Non-null only between onStart and onStop, since onStop sets it to null so that the next
     * onStart registers a fresh manager.
     */
    private PhoneStateManger phoneStateManager;
    /**
     * Set in onCreateView so that the first onResume after view creation skips the call toast and
     * only later resumes show it.
     */
    private boolean isFirstResume;
    /**
     * Updated by the music-select listener and passed to the editor as its replace-music option.
     */
    private boolean canReplaceMusic;
    /**
     * Kept so the call toast can be cancelled when the fragment becomes invisible.
     */
    private Toast toast;
    /**
     * True while the phone is ringing or off-hook, false once it returns to idle.
     */
    private boolean phoneCalling = false;

    /**
     * Checked and, if any are missing, requested with request code 1000 in onCreateView.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created on the first showPermissionDialog call and reused after that.
     */
    AlertDialog permissionDialog = null;

    /**
     * Each missing key falls back to a default: a bundle without "mMaxDuration" gives 15000 and
     * one without "mMinDuration" gives 2000. A null quality or codec becomes HD or H264_HARDWARE,
     * and a null or empty path becomes the default output path. The keys must match those written
     * by newInstance, and the arguments must be non-null.
     */
    private void buildRecordParams() {
        Bundle arguments = getArguments();
        int mode = arguments.getInt("mResolutionMode", 3);
        int maxDuration = arguments.getInt("mMaxDuration", 15000);
        int minDuration = arguments.getInt("mMinDuration", 2000);
        int ratioMode = arguments.getInt("mRatioMode", 2);
        int mGop = arguments.getInt("mGop", 250);
        int mBitrate = arguments.getInt("mBitrate", 0);
        int mFrame = arguments.getInt("mFrame", 30);
        VideoQuality mVideoQuality = (VideoQuality) arguments.getSerializable("mVideoQuality");
        mVideoQuality = mVideoQuality == null ? VideoQuality.HD : mVideoQuality;
        VideoCodecs mVideoCodec = (VideoCodecs) arguments.getSerializable("mVideoCodec");
        mVideoCodec = mVideoCodec == null ? VideoCodecs.H264_HARDWARE : mVideoCodec;
        String mVideoOutputPath = arguments.getString("videoOutputPath");
        mVideoOutputPath = TextUtils.isEmpty(mVideoOutputPath) ? AlivcRecordInputParam.DEFAULT_VALUE_VIDEO_OUTPUT_PATH : mVideoOutputPath;
        recordParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(mode)
                .setRatioMode(ratioMode)
                .setMaxDuration(maxDuration)
                .setMinDuration(minDuration)
                .setGop(mGop)
                .setBitrate(mBitrate)
                .setFrame(mFrame)
                .setVideoQuality(mVideoQuality)
                .setVideoCodec(mVideoCodec)
                .setVideoOutputPath(mVideoOutputPath)
                .build();
    }

    /**
     * 动态注册来电监听,专治电话总是猝不及防
     */
    private void registerPhoneStateListener() {
        // Because of this guard, a second call before onStop keeps the existing manager instead of
        // registering another one.
        if (phoneStateManager == null) {
            phoneStateManager = new PhoneStateManger(getContext());
            phoneStateManager.registPhoneStateListener();
            // Ringing and off-hook both mute recording and set phoneCalling; idle unmutes
            // recording and clears the flag.
            phoneStateManager.setOnPhoneStateChangeListener(new PhoneStateManger.OnPhoneStateChangeListener() {
                @Override
                public void stateIdel() {
                    recordView.setRecordMute(false);
                    phoneCalling = false;
                }

                @Override
                public void stateOff() {
                    recordView.setRecordMute(true);
                    phoneCalling = true;
                }

                @Override
                public void stateRinging() {
                    recordView.setRecordMute(true);
                    phoneCalling = true;
                }
            });
        }
    }

    /**
     * 权限缺失提示弹窗, 这里因为需要用户手动修改权限,所以弹窗引导用户去设置相应权限
     */
    private void showPermissionDialog() {
        // Guides the user to the system settings, because permissions refused here have to be
        // changed there by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.app_name) + "需要访问 \"相册\"、\"摄像头\" 和 \"外部存储器\",否则会影响绝大部分功能使用, 请到 \"应用信息 -> 权限\" 中设置！");
        builder.setPositiveButton("去设置", (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The "package:" URI opens this app's details page; the flags start it in a new task
            // and keep it out of history and the recents list.
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        builder.setCancelable(false);
        builder.setNegativeButton("暂不设置", (dialog, which) -> {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        // Only the first builder is used; later calls reuse the same dialog, and the isShowing
        // check stops it from being shown twice at once.
        if (permissionDialog == null) {
            permissionDialog = builder.create();
        }
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * 返回当前的视频比例
     */
    public int getRatioMode() {
        // Returns 3 before the view exists; after that it reports the view's current ratio rather
        // than the starting value in recordParam.
        return recordView == null ? 3 : recordView.getRatioMode();
    }

    /**
     * Shows the toast only while phoneCalling is set and stores it so that trackVisibility(false)
     * can cancel it.
     */
    public void showCallingToast() {
        if (phoneCalling) {
            toast = FixedToastUtils.show(getContext(), getResources().getString(R.string.alivc_phone_state_calling));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 2002 with RESULT_OK, all recorded parts are deleted and the host activity
        // closes.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            recordView.deleteAllPart();
            getActivity().finish();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long now = System.currentTimeMillis();
        // Reset on each view creation, so the next onResume is treated as the first one.
        isFirstResume = true;
        // Keeps the host window's screen on while recording is possible.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View view = inflater.inflate(com.welnelin.mishifeng.publish.R.layout.pubulish_alivc_svideo_record, container, false);

        // Must run before the configuration block below, which reads recordParam.
        buildRecordParams();

        // Requested only when at least one permission is missing; the result is expected with
        // request code 1000.
        if (!PermissionUtils.checkPermissionsGroup(getContext(), permissions)) {
            PermissionUtils.requestPermissions(getActivity(), permissions, 1000);
        }

        recordView = (AliyunSVideoRecordView) view.findViewById(R.id.testRecordView);
        recordView.setActivity(getActivity());

        if (recordParam != null) {
            recordView.setGop(recordParam.getGop());
            recordView.setBitrate(recordParam.getBitrate());
            recordView.setMaxRecordTime(recordParam.getMaxDuration());
            recordView.setMinRecordTime(recordParam.getMinDuration());
            recordView.setRatioMode(recordParam.getRatioMode());
            recordView.setVideoQuality(recordParam.getVideoQuality());
            recordView.setResolutionMode(recordParam.getResolutionMode());
            recordView.setVideoCodec(recordParam.getVideoCodec());
            recordView.setOutputVideoPath(recordParam.getVideoOutputPath());
            // When the host is PublishEntranceActivity, a finished recording hides its tab layout
            // (INVISIBLE keeps the layout's space) and any other state shows it again.
            recordView.setRecordCompleteListener(new RecordCompleteListener() {
                @Override
                public void onRecordComplete(boolean isFinish) {
                    if (getActivity() instanceof PublishEntranceActivity) {
                        ((PublishEntranceActivity)getActivity()).tabLayout.setVisibility(isFinish? View.INVISIBLE:View.VISIBLE);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the recorder when the fragment is destroyed.
        if (recordView != null) {
            recordView.destroyRecorder();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first denied entry marks the result as denied and stops the loop. An empty
        // grantResults array skips the loop and counts as all granted, so no dialog appears.
        if (requestCode == 1000) {
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    //如果有没有授予的权限
                    isAllGranted = false;
                    break;
                }
            }
            if (!isAllGranted) {
                showPermissionDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, coming back from the dialer while a call is still active reaches the else
        // branch and shows the call toast.
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            showCallingToast();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerPhoneStateListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The callback is cleared before unregistering, and the field is set to null so that
        // onStart registers again after the next start.
        if (phoneStateManager != null) {
            phoneStateManager.setOnPhoneStateChangeListener(null);
            phoneStateManager.unRegistPhoneStateListener();
            phoneStateManager = null;
        }
        if (recordView != null) {
            recordView.onStop();
        }
    }

    @Override
    public void trackVisibility(boolean visible) {
        super.trackVisibility(visible);
        // Each time the fragment becomes visible, preview restarts and all three listeners are set
        // again, replacing the previous ones.
        if (visible) {
            recordView.onResume();
            recordView.startPreview();
            // Back asks for confirmation; confirming finishes the activity, which the message
            // warns will lose the recording.
            recordView.setBackClickListener(() -> {
                // 返回
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("如果现在离开，拍摄的视频将会丢失。");
                builder.setPositiveButton("确认", (dialog, which) -> {
                    getActivity().finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                builder.show();
            });
            recordView.setOnMusicSelectListener((bean, offset) -> {
                // Music counts as replaceable only if a bean is present with a non-empty path to
                // an existing file; a null bean, an empty path or a missing file clears the flag.
                String musicPath = bean == null ? null : bean.getPath();
                if (bean != null && !TextUtils.isEmpty(musicPath) && new File(musicPath).exists()) {
                    canReplaceMusic = true;
                } else {
                    canReplaceMusic = false;
                }
            });
            recordView.setCompleteListener(new AliyunSVideoRecordView.OnFinishListener() {

                @Override
                public void onComplete(String outputPath, int duration) {

                    // Describes the whole recording as one clip starting at 0, with the duration
                    // reported by the view.
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfo.filePath = outputPath;
                    mediaInfo.startTime = 0;
                    mediaInfo.mimeType = "video";
                    mediaInfo.duration = duration;

                    ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
                    mediaInfos.add(mediaInfo);

                    // The ratio is read through getRatioMode at completion time, the scale is
                    // fixed at 1.0, and the encoder settings come from recordParam.
                    AlivcEditInputParam editInputParam = new AlivcEditInputParam.Builder()
                            .setHasTailAnimation(false)
                            .addMediaInfo(mediaInfo)
                            .setRatio(getRatioMode())
                            .setCanReplaceMusic(canReplaceMusic)
                            .setGop(recordParam.getGop())
                            .setBitrate(recordParam.getBitrate())
                            .setFrameRate(recordParam.getFrame())
                            .setVideoQuality(recordParam.getVideoQuality())
                            .setVideoCodec(recordParam.getVideoCodec())
                            .setScaleRate(1.0f)
                            .build();
                    // Passes the original arguments on to the editor; the activity closes only if
                    // the plugin call returns, and after a PluginException it stays open on the
                    // recorder.
                    try {
                        PluginUtils.invokePlugin("publish", "startVideoEditActivity", getContext(), editInputParam, getArguments());
                        getActivity().finish();
                    } catch (PluginException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Hiding the fragment pauses the view, stops the preview and cancels any pending call
            // toast.
            recordView.onPause();
            recordView.stopPreview();
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    }

    /**
     * Writes every recordParam field under the keys buildRecordParams reads, so those settings
     * come back unchanged, except that an empty output path returns as the default path. Entries
     * already in the bundle are kept, a null bundle is replaced with a new one, and recordParam
     * must be non-null.
     */
    public static VideoRecordFragment newInstance(Bundle bundle, AlivcRecordInputParam recordParam) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        VideoRecordFragment videoRecordFragment = new VideoRecordFragment();
        bundle.putInt("mResolutionMode", recordParam.getResolutionMode());
        bundle.putInt("mMaxDuration", recordParam.getMaxDuration());
        bundle.putInt("mMinDuration", recordParam.getMinDuration());
        bundle.putInt("mRatioMode", recordParam.getRatioMode());
        bundle.putInt("mGop", recordParam.getGop());
        bundle.putInt("mBitrate", recordParam.getBitrate());
        bundle.putInt("mFrame", recordParam.getFrame());
        bundle.putSerializable("mVideoQuality", recordParam.getVideoQuality());
        bundle.putSerializable("mVideoCodec", recordParam.getVideoCodec());
        bundle.putString("videoOutputPath", recordParam.getVideoOutputPath());
        videoRecordFragment.setArguments(bundle);
        return videoRecordFragment;
    }
}
