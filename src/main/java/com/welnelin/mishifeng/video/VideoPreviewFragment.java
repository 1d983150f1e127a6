/*
 * Plays one video in a TextureView with a play/pause button, a seek bar and elapsed and total time
 * labels. The duration is read up front through a crop instance. The player is created when the
 * texture's surface becomes available, released when it is destroyed, and starts once it reports
 * its data size. While playing, handler messages with what 1 poll the position every 200 ms and
 * feed updateProgress, which pauses at the end. playState drives taps, button clicks and the
 * polling loop.
 */
package com.welnelin.mishifeng.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aliyun.crop.AliyunCropCreator;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.svideo.base.widget.SizeChangedNotifier;
import com.aliyun.svideo.base.widget.VideoTrimFrameLayout;
import com.aliyun.svideo.player.AliyunISVideoPlayer;
import com.aliyun.svideo.player.AliyunSVideoPlayerCreator;
import com.aliyun.svideo.player.PlayerCallback;
import com.welnelin.mishifeng.publish.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 视频预览片段
 */
public class VideoPreviewFragment extends Fragment implements TextureView.SurfaceTextureListener, SizeChangedNotifier.Listener, MediaPlayer.OnVideoSizeChangedListener, VideoTrimFrameLayout.OnVideoScrollCallBack, View.OnClickListener, Handler.Callback {

    /**
     * The path is stored under "videoUrl" and read back in onCreateView.
     */
    public static VideoPreviewFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("videoUrl", path);
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextureView textureView;
    private Surface surface;

    private VideoTrimFrameLayout trimLayout;
    // 预览视频URL
    private String videoUrl;
    // 视频时长(ms)
    private long durationMillis;
    private AliyunICrop cropper;
    // 播放器
    private AliyunISVideoPlayer player;
    /**
     * Bound to the looper of the thread that constructs the fragment, and dispatches every message
     * to handleMessage.
     */
    private Handler handler = new Handler(this);

    // 播放器状态：1000 播放中，1001 暂停，1003 停止
    private int playState = 1003;
    // 当前播放时长(ms)
    private long currentPosition;

    /**
     * 是否因为生命周期的因素暂停了播放
     */
    private boolean wasPaused = false;

    private ImageView playPauseButton;
    private TextView currentTimeText;
    private SeekBar seekBar;
    private TextView totalTimeText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // 默认加载控件
        View rootView = inflater.inflate(R.layout.publish_fragment_video_preview, container, false);
        // 屏幕宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        if (getArguments() != null) {
            videoUrl = getArguments().getString("videoUrl", "");
        }
        //获取视频裁剪实例
        cropper = AliyunCropCreator.createCropInstance(getContext());
        // If reading the duration fails, durationMillis stays 0 and every later updateProgress
        // call returns at once.
        try {
            // The crop instance's value is divided by 1000 to get the milliseconds this field
            // holds.
            durationMillis = cropper.getVideoDuration(videoUrl) / 1000;
            updateProgress(0, durationMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化预览
        initSurfaceViews(rootView);

        // 绑定播放及拖拉操作
        bindControls(rootView);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removing all handler messages stops any pending progress poll from running after
        // destruction.
        if (cropper != null)
        {
            cropper.dispose();
            cropper = null;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause()
    {
        // Only a playing video is paused, but wasPaused is set in every case, so the next onResume
        // restarts.
        if (playState == 1000)
        {
            pausePlayback();
        }
        wasPaused = true;
        super.onPause();
    }

    @SensorsDataInstrumented
    @Override
    public void onResume()
    {
        super.onResume();
        // After any pause the video plays again from the start, because restartPlayback seeks to
        // 0.
        if(wasPaused) {
            restartPlayback();
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // Only one player exists at a time; onSurfaceTextureDestroyed nulls it, so a later surface
        // builds a fresh one.
        if (player == null)
        {
            this.surface = new Surface(surface);
            player = AliyunSVideoPlayerCreator.createPlayer();
            player.init(getContext());
            player.setPlayerCallback(new PlayerCallback() {
                @Override
                public void onDataSize(int width, int height) {
                    // 视频数据有效之后，校正播放比例
                    player.setDisplaySize(textureView.getLayoutParams().width, textureView.getLayoutParams().height);
                    // 更新播放器状态
                    restartPlayback();
                }

                @Override
                public void onPlayComplete() {
                    // Marking the video as stopped makes the next single tap restart it from the
                    // beginning.
                    playState = 1003;
                }

                @Override
                public void onError(int errorCode) {
                }
            });
            player.setDisplay(this.surface);
            player.setSource(videoUrl);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        if (player != null)
        {
            // Stops and releases the player and resets the state to stopped, so the surface and
            // player are rebuilt together next time.
            player.stop();
            player.release();
            playState = 1003;
            player = null;
            this.surface = null;
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        player.setDisplaySize(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
    }

    /**
     * 视频单击
     */
    @Override
    public void onVideoSingleTapUp()
    {
        // 停止则重新播放，播放则暂停，暂停则继续播放
        if (playState == 1003)
        {
            restartPlayback();
        }
        else if (playState == 1000)
        {
            pausePlayback();
        }
        else if (playState == 1001)
        {
            resumePlayback();
        }
    }

    @Override
    public void onVideoScroll(float currentX, float currentY)
    {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Only what 1 drives the poll; other messages, such as the 1000 sent on play, are consumed
        // without effect.
        if (msg.what == 1)
        {
            // The loop ends by not rescheduling once the state is no longer playing, so a pause
            // stops polling on the next tick.
            if (playState != 1000)
            {
                return true;
            }
            // The player position is divided by 1000 to match the duration's scale.
            currentPosition = player.getCurrentPosition() / 1000;
            updateProgress(currentPosition, durationMillis);
            // 继续轮询进度
            handler.sendEmptyMessageDelayed(1, 200);
        }
        return true;
    }

    /**
     * 绑定播放器控制
     */
    private void bindControls(View rootView)
    {
        playPauseButton = rootView.findViewById(R.id.btn_pause);
        currentTimeText = rootView.findViewById(R.id.tv_time_current);
        totalTimeText = rootView.findViewById(R.id.tv_time_total);
        seekBar = rootView.findViewById(R.id.video_play_seek_bar);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A stopped player also takes the else branch and shows the play icon.
                if (playState == 1001) {
                    // 暂停变成播放
                    resumePlayback();
                    playPauseButton.setImageResource(R.drawable.ic_video_pause_small);
                }else {
                    // 其他状态变成暂停
                    pausePlayback();
                    playPauseButton.setImageResource(R.drawable.ic_video_play_small);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 下发的是进度百分比，设置定位时，修改成实际时长进度
                if (fromUser) {
                    // Progress is a percentage from 0 to 100; for example, a duration of 15000 and
                    // a progress of 40 give 150 × 40 = 6000.
                    currentPosition = (long) ((durationMillis / 100F) * progress);
                    player.seek(currentPosition);
                    updateProgress(currentPosition, durationMillis);
                    playPauseButton.setImageResource(R.drawable.ic_video_pause_small);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback and releasing resumes it, so play continues from where
                // the thumb stops.
                pausePlayback();
            }

            @SensorsDataInstrumented
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                resumePlayback();
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    /**
     * 暂停预览
     */
    private void pausePlayback()
    {
        if(player == null) {
            return;
        }
        player.pause();
        playState = 1001;
        handler.removeMessages(1000);
    }

    /**
     *  重新开始
     */
    private void restartPlayback()
    {
        if(player == null) {
            return;
        }
        // Seeks to 0 before resuming, so this always plays from the start.
        player.seek(0);
        player.resume();
        playState = 1000;
        handler.sendEmptyMessage(1000);
        // Start command
        handler.sendEmptyMessage(1);
    }

    /**
     * 继续播放
     */
    private void resumePlayback()
    {
        if(player == null) {
            return;
        }
        // Continues from the current position, unlike restartPlayback; the message with what 1
        // restarts the 200 ms progress poll.
        player.resume();
        playState = 1000;
        handler.sendEmptyMessage(1000);
        // Start command
        handler.sendEmptyMessage(1);
    }


    public void initSurfaceViews(View rootView)
    {
        // 获取SurfaceTexture输出的视频流，渲染到View上进行预览
        trimLayout = (VideoTrimFrameLayout) rootView.findViewById(R.id.aliyun_video_surfaceLayout);
        // The layout reports size changes, scrolls and single taps back to this fragment;
        // onVideoSingleTapUp toggles playback.
        trimLayout.setOnSizeChangedListener(this);
        trimLayout.setOnScrollCallBack(this);
        textureView = (TextureView) rootView.findViewById(R.id.aliyun_video_textureview);
        // Player setup waits for this listener's onSurfaceTextureAvailable.
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * 确保显示为两位
     * @param n 数字
     * @return 字符
     */
    private String padTwoDigits(long n) {
        // Values 0 to 9 get a leading zero, so 7 becomes "07"; 10 and above are unchanged.
        return (n < 10) ? "0" + n : String.valueOf(n);
    }

    private String formatTime(long millis) {
        // 毫秒四舍五入为秒
        int roundSeconds = Math.round((long) millis / 1000F);
        int minutes = roundSeconds / 60;
        int seconds = roundSeconds % 60;
        return String.format("%s:%s", padTwoDigits(minutes), padTwoDigits(seconds));
    }

    public void updateProgress(long current, long total) {
        // 没时长，不更新
        if(total <= 0) {
            // A zero or negative total skips all updates, which also prevents a division by zero
            // below.
            return;
        }
        // 到达结尾时停止
        if(current >= total) {
            // At or past the end, the seek bar is pinned to 100, playback is paused, the play icon
            // is shown and the displayed time is clamped to the total.
            seekBar.setProgress(100);
            currentPosition = total;
            pausePlayback();
            playPauseButton.setImageResource(R.drawable.ic_video_play_small);
            current = total;
        }

        currentTimeText.setText(formatTime(current));
        totalTimeText.setText(formatTime(total));
        // Integer percentage in long arithmetic; for example, 6000 of 15000 gives 40.
        int progress = (int) ((current * 100) / total);
        // The animated setProgress overload exists only from API level 24 (N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(progress, true);
        } else {
            seekBar.setProgress(progress);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }
}
