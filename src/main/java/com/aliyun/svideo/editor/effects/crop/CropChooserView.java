/*
 * Lets the user pick a start and end time of the current video with a two-thumb seek bar over a
 * strip of extracted frames, and loops preview playback inside that range. Once attached to a
 * window, it reads the player's duration and any crop times saved for the video's URI, then places
 * the thumbs and starts playing. While playing, a handler polls the player's position every 100 ms
 * to draw progress and jumps back to the start at the end time. Complete saves both times under
 * the URI; cancel saves nothing.
 */
package com.aliyun.svideo.editor.effects.crop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.demo.crop.media.FrameExtractor10;
import com.aliyun.demo.crop.media.VideoTrimAdapter;
import com.aliyun.svideo.base.widget.HorizontalListView;
import com.aliyun.svideo.base.widget.VideoSliceSeekBar;
import com.aliyun.svideo.editor.R;
import com.aliyun.svideo.editor.effects.control.BaseChooser;
import com.aliyun.svideo.editor.effects.control.OnEffectActionLister;
import com.aliyun.svideo.editor.effects.control.UIEditorPage;
import com.aliyun.svideo.editor.util.SharedPreferenceUtils;
import com.aliyun.svideo.editor.view.AlivcEditView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Handler.Callback lets this view drive its own playback polling through playHandler on the thread
 * that created it.
 */
public class CropChooserView extends BaseChooser implements View.OnClickListener, HorizontalListView.OnScrollCallBack, Handler.Callback {
    protected AlivcEditView alivcEditView;
    protected AlivcEditView.PlayerListener mLinePlayer;
    /**
     * Crop start and end share duration's scale (the player's value divided by 1000), and the
     * label divides by 1000 again.
     */
    private long mStartTime;
    private long mEndTime;
    private ImageView mComplete;
    private View mView;
    private int screenWidth;
    private VideoSliceSeekBar seekBar;
    private HorizontalListView listView;
    private TextView dirationTxt;
    /**
     * Set by setData; it scales thumb percentages and frame progress, so it must be read before
     * any seeking.
     */
    private long duration;
    /**
     * Minimum crop span, in duration's scale, turned into a least thumb gap in setData.
     */
    private int cropDuration = 2000;
    /**
     * Equals Integer.MAX_VALUE; it is only passed to the frame adapter.
     */
    private static final int MAX_DURATION = 2147483647;

    private static final int PLAY_VIDEO = 1000;
    private static final int PAUSE_VIDEO = 1001;
    private static final int END_VIDEO = 1003;
    private Handler playHandler;
    /**
     * Starts as END_VIDEO, which handleMessage ignores, so onSeekEnd only restarts playback after
     * a pause has set PAUSE_VIDEO.
     */
    private int playState = END_VIDEO;

    /**
     * Set when a drag ends, so resumeVideo restarts from mStartTime rather than from where
     * playback stopped.
     */
    private boolean needPlayStart = false;
    private boolean isPause = false;
    private boolean isCropping = false;

    private ImageView mCancel;
    private TextView mTvEffectTitle;
    private ImageView mIvEffectIcon;

    public CropChooserView(Context context) {
        this(context, null);
    }

    public CropChooserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected UIEditorPage getUIEditorPage() {
        return UIEditorPage.CROP;
    }

    @Override
    protected void init() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        playHandler = new Handler(this);

        mView = LayoutInflater.from(getContext()).inflate(R.layout.alivc_svideo_layout_crop, null);
        addView(mView);
        mCancel = findViewById(R.id.cancel);
        mTvEffectTitle = findViewById(R.id.tv_effect_title);
        mIvEffectIcon = findViewById(R.id.iv_effect_icon);
        mComplete = findViewById(R.id.complete);
        mIvEffectIcon.setImageResource(R.mipmap.alivc_svideo_icon_cover);
        mTvEffectTitle.setText(R.string.alivc_svideo_crop);
        mComplete.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        seekBar = (VideoSliceSeekBar)findViewById(com.aliyun.demo.crop.R.id.aliyun_seek_bar);
        listView = (HorizontalListView)findViewById(R.id.aliyun_video_tailor_image_list);
        dirationTxt = (TextView)findViewById(R.id.aliyun_duration_txt);

        seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            // Thumbs are percentages of duration; flag 0 moves the start and flag 1 the end, e.g.
            // duration 10000 with left thumb 25 sets mStartTime to 2500. The editor seeks to the
            // moved edge, scaled back up by 1000.
            @Override
            public void seekBarValueChanged(float leftThumb, float rightThumb, int flag) {
                long currSeekPos = 0;
                if (flag == 0) {
                    currSeekPos = (long)(duration * leftThumb / 100);
                    mStartTime = currSeekPos;
                } else if (flag == 1) {
                    currSeekPos = (long)(duration * rightThumb / 100);
                    mEndTime = currSeekPos;
                }

                dirationTxt.setText((mEndTime - mStartTime) / 1000f + "");
                if (alivcEditView != null) {
                    alivcEditView.getEditor().seek((int)(currSeekPos * 1000));
                }
                Log.e(TAG, "mStartTime" + mStartTime);

            }

            @Override
            public void onSeekStart() {
                // Pausing stops the polling loop so the frame marker doesn't fight the drag.
                pauseVideo();
            }

            @Override
            public void onSeekEnd() {
                needPlayStart = true;
                if (playState == PAUSE_VIDEO) {
                    playVideo();
                }
            }
        });

        listView.setOnScrollCallBack(this);

    }

    /**
     * Removing queued PLAY_VIDEO messages ends the handleMessage loop; without it the loop would
     * reach mEndTime and restart playback.
     */
    private void pauseVideo() {
        if (alivcEditView == null) {
            return;
        }
        alivcEditView.getEditor().pause();
        playState = PAUSE_VIDEO;
        playHandler.removeMessages(PLAY_VIDEO);
        seekBar.showFrameProgress(false);
        seekBar.invalidate();
    }

    /**
     * Always restarts from mStartTime, not the current position, then starts one polling loop and
     * clears needPlayStart.
     */
    private void playVideo() {
        if (isCropping) {
            return;
        }
        if (alivcEditView == null) {
            return;
        }

        alivcEditView.getEditor().seek((int)mStartTime * 1000);
        alivcEditView.getEditor().resume();
        playState = PLAY_VIDEO;
        playHandler.sendEmptyMessage(PLAY_VIDEO);
        needPlayStart = false;
    }

    /**
     * Continues from the current position unless a drag ended since the last play, in which case
     * it restarts from the crop start.
     */
    private void resumeVideo() {
        if (alivcEditView == null) {
            return;
        }
        if (needPlayStart) {
            playVideo();
            needPlayStart = false;
        } else {
            alivcEditView.getEditor().resume();
            playState = PLAY_VIDEO;
            playHandler.sendEmptyMessage(PLAY_VIDEO);
        }
    }

    @Override
    public void onScrollDistance(Long distance, int scrollX) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PLAY_VIDEO:
                if (alivcEditView != null) {
                    long currentPlayPos = mLinePlayer.getCurrDuration() / 1000;
                    Log.d(TAG, "currentPlayPos:" + currentPlayPos);
                    if (currentPlayPos < mEndTime) {
                        seekBar.showFrameProgress(true);
                        seekBar.setFrameProgress(((float)currentPlayPos / (float)duration));
                        playHandler.sendEmptyMessageDelayed(PLAY_VIDEO, 100);
                    } else {
                        playVideo();
                    }
                }
                break;
            case PAUSE_VIDEO:
                pauseVideo();
                break;
        }
        return false;
    }

    @Override
    public boolean isPlayerNeedZoom() {
        return true;
    }

    public void setAlivcEditView(AlivcEditView alivcEditView) {
        this.alivcEditView = alivcEditView;
    }

    /**
     * Frame strip and seek bar both get a height of one sixth of the screen width, e.g. 180 px on
     * a 1080 px screen.
     */
    private void setListViewHeight() {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)listView.getLayoutParams();
        layoutParams.height = screenWidth / 6;
        listView.setLayoutParams(layoutParams);
        seekBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth / 6));
    }

    /**
     * Needs mLinePlayer and alivcEditView set first; only a missing mLinePlayer is checked, and
     * alivcEditView.mUri is read regardless.
     */
    public void setData() {
        if (mLinePlayer == null) {
            return;
        }
        duration = mLinePlayer.getDuration() / 1000;

        FrameExtractor10 extractor = new FrameExtractor10();
        extractor.setDataSource(mLinePlayer.getDataSource());
        // Least thumb gap in percent, plus one to round up: 2000 over a duration of 10000 gives
        // 21, and any duration of about 2000 or less is capped at 100.
        int progressMinDiff = (int)(cropDuration / (float)duration * 100) + 1;
        seekBar.setProgressMinDiff(progressMinDiff > 100 ? 100 : progressMinDiff);

        mStartTime = SharedPreferenceUtils.getCropStartTime(getContext(), alivcEditView.mUri);

        // With no saved end time, the whole duration is used as the end.
        mEndTime = SharedPreferenceUtils.getCropEndTime(getContext(), alivcEditView.mUri, duration);

        VideoTrimAdapter adapter = new
            VideoTrimAdapter(getContext(),
                             duration,
                             MAX_DURATION,
                             extractor,
                             seekBar);
        listView.setAdapter(adapter);
        dirationTxt.setText(mEndTime / 1000f + "");
        setListViewHeight();
        //listview重新layout后再设置seekbar的位置
        post(new Runnable() {
            @Override
            public void run() {
                // Thumbs are placed after the strip is laid out again; mEndTime 7500 of 10000
                // gives 75. Playback starts only once both thumbs are set.
                seekBar.setRightProgress((int)((float)mEndTime / (float)duration * 100));
                seekBar.setLeftProgress((int)((float)mStartTime / (float)duration * 100));
                playVideo();
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads data on every attach, so setOnPreviewListener and setAlivcEditView must be called
        // before this view enters the window.
        setData();

    }

    @Override
    public void onBackPressed() {
        // With no listener, neither the cancel callback nor the pause happens.
        if (mOnEffectActionLister != null) {
            mOnEffectActionLister.onCancel();
            pauseVideo();
        }
    }

    public void setOnPreviewListener(AlivcEditView.PlayerListener playerListener) {
        this.mLinePlayer = playerListener;

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Times are saved under the video's URI before onComplete, so the next setData for that
        // URI starts from them.
        if (v == mComplete) {
            SharedPreferenceUtils.putCropStartTime(getContext(), alivcEditView.mUri, mStartTime);
            SharedPreferenceUtils.putCropEndTime(getContext(), alivcEditView.mUri, mEndTime);
            if (mOnEffectActionLister != null) {
                mOnEffectActionLister.onComplete();
            }

        } else if (v == mCancel) {
            // Cancel shares the back path and writes no times.
            onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
