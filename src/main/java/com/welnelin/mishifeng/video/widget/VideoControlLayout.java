/*
 * Playback bar for one video page. It shows elapsed and total time with a 0 to 100 seek bar and
 * drives the VideoListView set through setVideoListView. The pause button, seek gestures and
 * setVideoStatus pause or resume that player. Each keeps the static VideoConst.enableVideoPreview
 * flag and a sticky EventBus NotifyEvent in step with the new state. Until setVideoListView is
 * called, the button, seek bar and setVideoStatus do nothing.
 */
package com.welnelin.mishifeng.video.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.video.R;
import com.welnelin.mishifeng.video.VideoConst;
import com.welnelin.mishifeng.video.model.VideoItem;

import org.greenrobot.eventbus.EventBus;

public class VideoControlLayout extends ConstraintLayout {
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private VideoListView videoListView;
    private VideoItem itemData;

    public VideoControlLayout(Context context) {
        super(context);
        initView(context);
    }

    public VideoControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void updateProgress(long position, long duration) {
        // A zero or negative duration skips the update, which also keeps the division below from
        // dividing by zero.
        if (duration <= 0) {
            return;
        }
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
        // Integer percent: 45,000 of 180,000 ms gives 25, with the labels 00:45 and 03:00.
        long persent = position * 100 / duration;
        // The animated setProgress overload exists only from API 24 (N).
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            seekBar.setProgress((int) persent,true);
        }else {
            seekBar.setProgress((int) persent);
        }
    }

    private String formatTime(long time) {
        // Minutes are not wrapped into hours: 3,725,000 ms prints as 62:05.
        long totalSeconds = time / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%s:%s", padTwoDigits(minutes), padTwoDigits(seconds));
    }

    private String padTwoDigits(long digit) {
        if (digit < 10) {
            return "0" + digit;
        }
        return String.valueOf(digit);
    }

    public VideoItem getItemData() {
        return itemData;
    }

    public void setItemData(VideoItem itemData) {
        this.itemData = itemData;
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.video_layout_video_control, this);
        pauseButton = findViewById(R.id.btn_pause);
        currentTimeView = findViewById(R.id.tv_time_current);
        totalTimeView = findViewById(R.id.tv_time_total);
        seekBar = findViewById(R.id.video_play_seek_bar);
        pauseButton.setOnClickListener(v -> {
            if (videoListView == null) return;
            // A click flips the current state, and the icon shows what the next click will do:
            // pause icon while playing, play icon while paused.
            if (videoListView.isPaused()) {
                videoListView.resume();
                // Sticky posts keep the last state for subscribers that register later.
                EventBus.getDefault().postSticky(new NotifyEvent(-304, "isPlaying", true));
                VideoConst.enableVideoPreview = true;
                pauseButton.setImageResource(R.drawable.ic_video_pause_small);
            } else {
                videoListView.pause();
                VideoConst.enableVideoPreview = false;
                EventBus.getDefault().postSticky(new NotifyEvent(-304, "isPlaying", false));
                pauseButton.setImageResource(R.drawable.ic_video_play_small);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && videoListView != null) {
                    // Maps the 0 to 100 progress back to milliseconds: progress 25 of a 180,000 ms
                    // video seeks to 45,000.
                    videoListView.getMediaPlayer().seekTo((int) (videoListView.getMediaPlayer().getDuration() / 100f * progress));
                    pauseButton.setImageResource(R.drawable.ic_video_pause_small);
                    // A user seek shows the pause icon and reports playing even before
                    // onStopTrackingTouch resumes the player.
                    VideoConst.enableVideoPreview = true;
                    EventBus.getDefault().postSticky(new NotifyEvent(-304, "isPlaying", true));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (videoListView == null) return;
                // A drag pauses first; onProgressChanged then seeks on each user change, and
                // onStopTrackingTouch resumes.
                videoListView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoListView == null) return;
                if (videoListView.isPaused()) {
                    videoListView.resume();
                }
                pauseButton.setImageResource(R.drawable.ic_video_pause_small);
                VideoConst.enableVideoPreview = true;
                EventBus.getDefault().postSticky(new NotifyEvent(-304, "isPlaying", true));
            }
        });
    }

    public void setVideoListView(VideoListView videoListView) {
        this.videoListView = videoListView;
    }

    /**
     * isPlaying true toggles rather than forces playback: a paused player resumes and a playing
     * one pauses. false leaves the player alone, hides this bar and reports playing.
     */
    public void setVideoStatus(boolean isPlaying) {
        if (videoListView == null) {
            return;
        }
        if (isPlaying) {
            if (videoListView.isPaused()) {
                videoListView.resume();
                EventBus.getDefault().postSticky(new NotifyEvent(-304, "isPlaying", true));
                VideoConst.enableVideoPreview = true;
                pauseButton.setImageResource(R.drawable.ic_video_pause_small);
            } else {
                videoListView.pause();
                EventBus.getDefault().postSticky(new NotifyEvent(-304, "isPlaying", false));
                VideoConst.enableVideoPreview = false;
                pauseButton.setImageResource(R.drawable.ic_video_play_small);
            }
        } else {
            VideoConst.enableVideoPreview = true;
            setVisibility(GONE);
            EventBus.getDefault().postSticky(new NotifyEvent(-304, "isPlaying", true));
        }
    }
}
