/*
 * Runs a multi-clip short-video editor. It builds one editing project per selected photo or video
 * and shows the clips in a reorderable strip. The user can trim, change the speed of, filter,
 * paint on, mute or delete the clip shown in a VideoEditFragment. outputParams holds each clip's
 * edit settings keyed by its position in the adapter list, and every reorder, delete, append or
 * restore re-keys it to stay aligned with that list. Pressing next starts a Handler message chain
 * that composes each clip in turn, merges the results into one project and composes the final
 * file. On completion the path, clips and parameters go as JSON to the article publishing route
 * and the activity finishes.
 */
package com.welnelin.mishifeng.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.jasonparse.JSONSupportImpl;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIVodCompose;
import com.aliyun.qupai.editor.impl.AliyunComposeFactory;
import com.aliyun.qupai.editor.impl.AliyunVodCompose;
import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.svideo.base.MediaInfo;
import com.aliyun.svideo.base.UIConfigManager;
import com.aliyun.svideo.base.widget.ProgressDialog;
import com.aliyun.svideo.base.widget.beauty.animation.AnimUitls;
import com.aliyun.svideo.editor.R;
import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.aliyun.svideo.editor.bean.AlivcEditOutputParam;
import com.aliyun.svideo.editor.effects.control.UIEditorPage;
import com.aliyun.svideo.editor.msg.Dispatcher;
import com.aliyun.svideo.editor.msg.body.CropVideoResultEvent;
import com.aliyun.svideo.editor.msg.body.ShowBottomMenuBar;
import com.aliyun.svideo.editor.msg.body.TimeRateEvent;
import com.aliyun.svideo.editor.util.FixedToastUtils;
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.internal.project.Project;
import com.aliyun.svideo.sdk.internal.project.ProjectUtil;
import com.aliyun.video.common.utils.FastClickUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.UserConfig;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.MSFFileUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.publish.event.AppendPhotoEvent;
import com.welnelin.mishifeng.video.adapter.SelectedMediaAdapter;
import com.welnelin.mishifeng.video.utils.MediaImageLoader;
import com.welnelin.vendor.RpcEngine;
import com.duanqu.transcode.NativeParser;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 短视频剪辑
 */
@Route(path = "/publish/video/edit")
public class VideoEditActivity extends MSFBaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * The fragment attached to the preview container; a new instance is added whenever a clip is
     * selected, a clip is deleted or the list is loaded or restored.
     */
    VideoEditFragment editFragment;
    /**
     * Edit settings per clip, keyed 0..size()-1 by position in mediaAdapter's list. Saving,
     * composing and the final callback read it with get(i) for i below size(), so the keys must
     * stay contiguous.
     */
    public SparseArray<AlivcEditOutputParam> outputParams;
    private SelectedMediaAdapter mediaAdapter;
    private TextView durationText;
    private AliyunIVodCompose composer;
    private ProgressDialog progressDialog;
    /**
     * Routes messages to handleMessage for the compose chain: -1 starts it, a value of 0 or more
     * composes that clip index, and -2 merges the composed clips.
     */
    public Handler handler = new Handler(this);
    /**
     * Filled by onRestoreInstanceState and used by onResume to rebuild the list after recreation;
     * onStop clears both so a later resume does not add the clips again.
     */
    private ArrayList<MediaInfo> savedMedias;
    private ArrayList<AlivcEditOutputParam> savedOutputParams;
    /**
     * Clip limit used by the footer to work out how many more media may be appended.
     */
    private int maxClipCount = 9;
    /**
     * Bounds that updateDuration checks before enabling next; setupEditor replaces either one with
     * the user config value when that value is above zero.
     */
    private long minDuration = 5, maxDuration = 60;
    private AlivcEditInputParam inputParam;
    private AliyunVideoParam videoParam;
    private View menuLayout;
    private TextView titleText;
    private View nextStepView;
    private TextView volumeText,deleteText;
    private ImageView volumeIcon,deleteIcon;
    /**
     * Last total passed to updateDuration, forwarded to the append screen from the footer.
     */
    private long currentTime;

    /**
     * Binds the bottom menu; each clickable item routes to onClick, which ignores clicks while no
     * fragment exists or while the clip is transcoding.
     */
    private void initView() {
        menuLayout = findViewById(com.welnelin.mishifeng.publish.R.id.ll_menus);
        titleText = findViewById(com.welnelin.mishifeng.publish.R.id.tv_title);
        findViewById(com.welnelin.mishifeng.publish.R.id.ll_cut).setOnClickListener(this);
        findViewById(com.welnelin.mishifeng.publish.R.id.ll_time).setOnClickListener(this);
        findViewById(com.welnelin.mishifeng.publish.R.id.ll_volume).setOnClickListener(this);
        findViewById(com.welnelin.mishifeng.publish.R.id.ll_delete).setOnClickListener(this);
        findViewById(com.welnelin.mishifeng.publish.R.id.tv_color_filter).setOnClickListener(this);
        findViewById(com.welnelin.mishifeng.publish.R.id.tv_paint).setOnClickListener(this);
        findViewById(com.welnelin.mishifeng.publish.R.id.tv_music).setOnClickListener(this);
        volumeIcon = findViewById(com.welnelin.mishifeng.publish.R.id.iv_volume);
        volumeText = findViewById(com.welnelin.mishifeng.publish.R.id.tv_volume);
        deleteIcon = findViewById(com.welnelin.mishifeng.publish.R.id.iv_delete);
        deleteText = findViewById(com.welnelin.mishifeng.publish.R.id.tv_delete);
    }

    /**
     * Rebuilds inputParam from the typed extras that launch writes, with defaults for absent ones:
     * frame rate 30, GOP 250, CRF 23, HD quality, hardware H264 and FILL scale mode. When the
     * mediaInfos extra is absent, neither inputParam nor videoParam is set here, and onCreate
     * fills both from JSON extras instead.
     */
    private void initData() {
        Intent intent = getIntent();
        int mFrame = intent.getIntExtra("mFrame", 30);
        int mGop = intent.getIntExtra("mGop", 250);
        int mBitrate = intent.getIntExtra("mBitrate", 0);
        int mRatioMode = intent.getIntExtra("mRatioMode", 2);
        VideoQuality videoQuality = (VideoQuality)intent.getSerializableExtra("mVideoQuality");
        if (videoQuality == null) videoQuality = VideoQuality.HD;
        int mResolutionMode = intent.getIntExtra("mResolutionMode", 3);
        VideoCodecs mVideoCodec = (VideoCodecs)intent.getSerializableExtra("mVideoCodec");
        if (mVideoCodec == null) mVideoCodec = VideoCodecs.H264_HARDWARE;
        int mCrf = intent.getIntExtra("mCrf", 23);
        float mScaleRate = intent.getFloatExtra("mScaleRate", 1f);
        VideoDisplayMode mScaleMode = (VideoDisplayMode)intent.getSerializableExtra("mScaleMode");
        if (mScaleMode == null) mScaleMode = VideoDisplayMode.FILL;
        boolean mHasTailAnimation = intent.getBooleanExtra("mHasTailAnimation", false);
        boolean canReplaceMusic = intent.getBooleanExtra("canReplaceMusic", true);
        boolean hasWaterMark = intent.getBooleanExtra("hasWaterMark", false);
        ArrayList<MediaInfo> inputMediaInfos = intent.getParcelableArrayListExtra("mediaInfos");
        if (inputMediaInfos != null) {
            inputParam = new AlivcEditInputParam.Builder()
                    .setFrameRate(mFrame)
                    .setGop(mGop)
                    .setBitrate(mBitrate)
                    .setRatio(mRatioMode)
                    .setVideoQuality(videoQuality)
                    .setResolutionMode(mResolutionMode)
                    .setVideoCodec(mVideoCodec)
                    .setCrf(mCrf)
                    .setScaleRate(mScaleRate)
                    .setScaleMode(mScaleMode)
                    .setHasTailAnimation(mHasTailAnimation)
                    .setCanReplaceMusic(canReplaceMusic)
                    .addMediaInfos(inputMediaInfos)
                    .setHasWaterMark(hasWaterMark)
                    .build();
            // videoParam feeds every project import and every output param, so it must be set
            // before loadMedia or getProjectJsonPath run.
            videoParam = inputParam.generateVideoParam();
        }
    }

    /**
     * Sets up a translucent, keep-screen-on window and creates the composer, then reads params,
     * binds views and builds the editor in that order. setupEditor relies on views from initView
     * and creates outputParams and mediaAdapter, which the loading paths below fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setFitsSystemWindows(getWindow(), true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(com.welnelin.mishifeng.publish.R.layout.publish_activity_video_edit);
        // The translucent status bar overlaps the toolbar, so the toolbar's height grows by the
        // status bar height to push its content below it.
        findViewById(com.welnelin.mishifeng.publish.R.id.toolbar).getLayoutParams().height = PhoneUtils.getStatusBarHeight(this) + findViewById(com.welnelin.mishifeng.publish.R.id.toolbar).getLayoutParams().height;
        composer = AliyunComposeFactory.createAliyunVodCompose();
        composer.init(this);
        initData();
        initView();
        setupEditor();
        // On recreation the method stops here, and onResume rebuilds from the state kept by
        // onRestoreInstanceState, so clips are not loaded twice.
        if (savedInstanceState != null) return;
        Intent intent = getIntent();
        ArrayList<MediaInfo> medias = intent.getParcelableArrayListExtra("mediaInfos");
        // Without a mediaInfos extra, the clips, their output params, inputParam and videoParam
        // come from the JSON string extras videoMedias, videoOutPutParams, inputParam and
        // videoParam. The clips are added as they are, without rebuilding their projects.
        if (medias == null) {
            Gson gson = new Gson();
            String json = intent.getStringExtra("videoMedias");
            medias = gson.fromJson(json, new TypeToken<ArrayList<MediaInfo>>(){}.getType());
            String outputParamJsons = intent.getStringExtra("videoOutPutParams");
            ArrayList<AlivcEditOutputParam> outputParamList = gson.fromJson(outputParamJsons, new TypeToken<ArrayList<AlivcEditOutputParam>>(){}.getType());
            String inputParamJsons = intent.getStringExtra("inputParam");
            inputParam = gson.fromJson(inputParamJsons, AlivcEditInputParam.class);
            String videoParamJson = intent.getStringExtra("videoParam");
            videoParam = gson.fromJson(videoParamJson, AliyunVideoParam.class);
            for (MediaInfo media : medias) {
                mediaAdapter.addMedia(media);
            }
            // Entry i of the restored list belongs to media i added just above, matching the
            // position-keyed layout of outputParams.
            for (int i = 0; i < outputParamList.size(); i++) {
                outputParams.put(i, outputParamList.get(i));
            }
            // commitNowAllowingStateLoss runs the add synchronously instead of queuing it, so the
            // new fragment is attached before the list is refreshed.
            editFragment = VideoEditFragment.newInstance(0);
            FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
            ts.add(com.welnelin.mishifeng.publish.R.id.glsurface_view, editFragment);
            ts.commitNowAllowingStateLoss();
            mediaAdapter.notifyDataSetChanged();
            updateDuration(mediaAdapter.getTotalDuration(), false);
            // The button refresh is posted to the main thread, so it runs after this method
            // returns and reads the newly attached fragment's editor.
            RpcEngine.postToMain(()->{
                updateVolumeButton();
                updateDeleteButton();
            });
        } else {
            // Each media is copied and imported into its own project by loadMedia, replacing any
            // existing keys from 0.
            loadMedia(medias, false);
        }
    }

    /**
     * Imports the given media into one project using videoParam and returns the generated
     * configuration path. A video becomes a clip from startTime to startTime + duration (start
     * 2000 and duration 5000 give end 7000), and an image becomes a clip lasting its duration. Any
     * other mime type is skipped, and mimeType must not be null. The importer is released once the
     * path exists.
     */
    private String getProjectJsonPath(List<MediaInfo> list){
        AliyunIImport importor = AliyunImportCreator.getImportInstance(this);
        importor.setVideoParam(videoParam);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MediaInfo mediaInfo = list.get(i);
            if(mediaInfo.mimeType.startsWith("video")){
                AliyunVideoClip clip = new AliyunVideoClip.Builder()
                        .source(mediaInfo.filePath)
                        .startTime(mediaInfo.startTime)
                        .endTime(mediaInfo.startTime + mediaInfo.duration)
                        .build();
                importor.addMediaClip(clip);
            }else if (mediaInfo.mimeType.startsWith("image")) {
                AliyunImageClip clip = new AliyunImageClip.Builder()
                        .source(mediaInfo.filePath)
                        .duration(mediaInfo.duration)
                        .build();
                importor.addMediaClip(clip);
            }
        }

        // An empty result is treated as failure by composeEditedVideos.
        String path = importor.generateProjectConfigure();
        importor.release();
        return path;
    }

    /**
     * Applies duration limits from the user config and registers this activity with Dispatcher
     * (onDestroy unregisters it). Creates outputParams and the adapter, which gets maxDuration.
     * Wires the clip strip, play toggle, back, next and adapter callbacks.
     */
    private void setupEditor() {
        if (AccountUtils.getUserConfig() != null && AccountUtils.getUserConfig().getVideo() != null && AccountUtils.getUserConfig().getVideo().getTime() != null) {
            UserConfig.VideoTime time = AccountUtils.getUserConfig().getVideo().getTime();
            // A zero or negative config value keeps the default; for example, min 0 and max 90
            // give bounds 5..90.
            minDuration = time.getMin() > 0 ? time.getMin() : minDuration;
            maxDuration = time.getMax() > 0 ? time.getMax() : maxDuration;
        }
        Dispatcher.getInstance().register(this);
        outputParams = new SparseArray<>();
        durationText = findViewById(com.welnelin.mishifeng.publish.R.id.tv_duration_value);
        mediaAdapter = new SelectedMediaAdapter(new MediaImageLoader(this), maxDuration);
        RecyclerView mediaRecyclerView = findViewById(com.welnelin.mishifeng.publish.R.id.rv_selected_video);
        mediaRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mediaRecyclerView.setAdapter(mediaAdapter);
        View footerView = LayoutInflater.from(this).inflate(com.welnelin.mishifeng.publish.R.layout.publish_video_edit_footer_view, mediaRecyclerView, false);
        mediaAdapter.setFooterView(footerView);
        // Starts at 0 and inactive until media is loaded and updateDuration runs.
        durationText.setText(formatDuration(0));
        durationText.setActivated(false);
        // Tapping the duration label toggles playback of the current clip's preview and then swaps
        // its play or pause icon.
        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editFragment != null) {
                    if (editFragment.editView.getEditor().isPlaying()) {
                        editFragment.editView.playingPause();
                    } else {
                        editFragment.editView.playingResume();
                    }
                    updatePlayButton(editFragment.editView.getEditor().isPlaying());
                }

            }
        });
        // Long-press drag reorders clips horizontally; item swiping is disabled, so onSwiped has
        // nothing to do.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                mediaAdapter.swapItems((SelectedMediaAdapter.SelectedMediaViewHolder) viewHolder, (SelectedMediaAdapter.SelectedMediaViewHolder) target);
                // After the adapter swap, the tracked page index follows the moved clip and the
                // two outputParams entries are exchanged, so settings stay tied to their clips.
                // Returning false means ItemTouchHelper does not call onMoved.
                if (viewHolder.getAdapterPosition() == editFragment.pageIndex) {
                    editFragment.pageIndex = target.getAdapterPosition();
                } else if (target.getAdapterPosition() == editFragment.pageIndex) {
                    editFragment.pageIndex = viewHolder.getAdapterPosition();
                }
                AlivcEditOutputParam temp = outputParams.get(viewHolder.getAdapterPosition());
                outputParams.put(viewHolder.getAdapterPosition(), outputParams.get(target.getAdapterPosition()));
                outputParams.put(target.getAdapterPosition(), temp);
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        //返回键
        findViewById(com.welnelin.mishifeng.publish.R.id.btn_nav_back).setOnClickListener(v->{
            // Asks for confirmation before finishing, since leaving discards the edits; cancelling
            // only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoEditActivity.this);
            builder.setMessage("关闭后视频编辑将会丢失。");
            builder.setPositiveButton("确认", (dialog1, which) -> finish());
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.show();
        });

        nextStepView = findViewById(com.welnelin.mishifeng.publish.R.id.tv_next_step);
        // Stays disabled until updateDuration finds the total within bounds and no transcoded
        // file.
        nextStepView.setEnabled(false);
        nextStepView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Composing is refused while the current clip is still transcoding.
                if (editFragment.editView.isTranscoding()) {
                    FixedToastUtils.show(VideoEditActivity.this, getResources().getString(R.string.alivc_svideo_tip_transcode_no_operate));
                    return;
                }

                // Edits are copied into outputParams only at fixed points, so the visible clip's
                // latest settings are saved first. Playback then pauses and message -1 starts the
                // compose chain.
                outputParams.put(editFragment.pageIndex, editFragment.editView.getAlivcEditOutputParam());
                editFragment.editView.playingPause();
                handler.sendEmptyMessage(-1);
            }
        });
        touchHelper.attachToRecyclerView(mediaRecyclerView);
        mediaAdapter.setOnItemViewCallback(new SelectedMediaAdapter.OnItemViewCallback() {
            // Stores the outgoing clip's settings, shows the chosen clip in a new fragment, and
            // records the new clip's initial settings at its page index before refreshing the
            // volume and play buttons.
            @Override
            public void onMediaSelected(MediaInfo info, int index) {
                outputParams.put(editFragment.pageIndex, editFragment.editView.getAlivcEditOutputParam());
                FragmentTransaction ts;
                editFragment = VideoEditFragment.newInstance(index);
                ts = getSupportFragmentManager().beginTransaction();
                ts.add(com.welnelin.mishifeng.publish.R.id.glsurface_view, editFragment);
                ts.commitNowAllowingStateLoss();
                outputParams.put(editFragment.pageIndex, editFragment.editView.getAlivcEditOutputParam());
                updateVolumeButton();
                updatePlayButton(editFragment.editView.getEditor().isPlaying());
            }

            @Override
            public void onTotalDurationChanged(long duration, boolean hadTranscodedFile) {
                updateDuration(duration, hadTranscodedFile);
            }

            // Opens the media entrance route (login required) to add more clips, unless the
            // current clip is transcoding; failures are printed and ignored.
            @Override
            public void onFooterClick() {
                try {
                    if (editFragment.editView.isTranscoding()) {
                        FixedToastUtils.show(VideoEditActivity.this, getResources().getString(R.string.alivc_svideo_tip_transcode_no_operate));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // With the limit of 9 and 3 clips loaded, 9 - 3 + 1 = 7 is passed. currentTime
                    // is clamped, so a total above Integer.MAX_VALUE is sent as that maximum.
                    bundle.putInt("key_append_video_max_count", maxClipCount - mediaAdapter.getDataList().size() + 1);
                    bundle.putInt("key_append_video_time", currentTime < Integer.MAX_VALUE ? (int) currentTime : Integer.MAX_VALUE);
                    JumpService.navigateLoginRequired("/publish/entrance", bundle, true);
                    overridePendingTransition(com.welnelin.mishifeng.publish.R.anim.main_activity_push_up_open, com.welnelin.mishifeng.publish.R.anim.main_activity_exit_hold);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delete looks enabled only with more than one clip, the same condition onClick checks before
     * removing one.
     */
    private void updateDeleteButton() {
        try {
            if (mediaAdapter.getDataList().size() > 1) {
                deleteIcon.setImageResource(com.welnelin.mishifeng.publish.R.drawable.ic_publish_video_menu_del);
                deleteIcon.setBackground(getDrawable(com.welnelin.mishifeng.publish.R.drawable.publish_edit_menu));
                deleteText.setTextColor(Color.parseColor("#D8D8D8"));
            } else {
                deleteIcon.setImageResource(com.welnelin.mishifeng.publish.R.drawable.ic_publish_video_menu_del_disable);
                deleteIcon.setBackground(getDrawable(com.welnelin.mishifeng.publish.R.drawable.publish_edit_menu_disable));
                deleteText.setTextColor(Color.parseColor("#858585"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the volume button while the current editor is muted. Exceptions, such as a
     * missing fragment, are printed and ignored.
     */
    private void updateVolumeButton() {
        try {
            if (editFragment.editView.getEditor().isAudioSilence()) {
                volumeText.setTextColor(getResources().getColor(com.welnelin.mishifeng.publish.R.color.colorPrimary));
                volumeIcon.setImageResource(com.welnelin.mishifeng.publish.R.drawable.ic_publish_video_menu_volume_white);
                volumeIcon.setBackground(getDrawable(com.welnelin.mishifeng.publish.R.drawable.publish_edit_menu_yellow));
            } else {
                volumeText.setTextColor(getResources().getColor(com.welnelin.mishifeng.publish.R.color.white));
                volumeIcon.setImageResource(com.welnelin.mishifeng.publish.R.drawable.ic_publish_video_menu_volume);
                volumeIcon.setBackground(getDrawable(com.welnelin.mishifeng.publish.R.drawable.publish_edit_menu));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the event's media after the existing clips, building each clip's project as
     * loadMedia does.
     */
    @Subscribe
    public void appendPhoto(AppendPhotoEvent event) {
        loadMedia(event.getMediaInfos(), true);
    }

    /**
     * Builds the merge project from each clip's composed output rather than its source. Path and
     * thumbnail come from outputParams entry i, start time and duration from the adapter's media
     * i. Every entry is typed video, so getProjectJsonPath adds them all as video clips in
     * position order.
     */
    private void composeEditedVideos() {
        try {
            List<MediaInfo> projectList = new ArrayList<>();
            for (int i = 0; i < outputParams.size(); i++) {
                AlivcEditOutputParam param = outputParams.get(i);
                MediaInfo preMediaInfo = mediaAdapter.getDataList().get(i);
                MediaInfo info = new MediaInfo();
                info.filePath = param.getOutPutPath();
                info.id = i;
                info.startTime = preMediaInfo.startTime;
                info.duration = preMediaInfo.duration;
                info.thumbnailPath = param.getThumbnailPath();
                info.title = param.getOutPutPath();
                info.mimeType = "video";
                info.type = 3;
                info.width = param.getOutputVideoWidth();
                info.height = param.getOutputVideoHeight();
                projectList.add(info);
            }
            // The scale rate is reset to 1 on the shared videoParam before the merge project is
            // generated.
            videoParam.setScaleRate(1.0f);
            String mProjectJsonPath = getProjectJsonPath(projectList);
            // An empty project path shows a failure toast instead of composing.
            if(!TextUtils.isEmpty(mProjectJsonPath)){
                composeProject(VideoEditActivity.this, mProjectJsonPath);
            }else {
                Timber.d("======视频处理失败");
                ToastUtils.showToast("视频处理失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.d(e);
        }
    }

    /**
     * Drives the compose chain; with 3 clips the messages run -1, 0, 1, 2, then 3 finds no entry
     * and sends -2. Message -1 returns if there are no clips; otherwise it queues 0 and opens the
     * progress dialog. A value n of 0 or more composes clip n into a new temp file.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what >= 0) {
            AlivcEditOutputParam param = outputParams.get(msg.what);
            if (param != null) {
                // Each clip's output gets a unique nanoTime-based name in the edit directory.
                String path = MSFFileUtils.getInstance().getPublishVideoEditDir().getAbsolutePath() + File.separator + "video_" + System.nanoTime();
                param.setOutPutPath(path + "_output_temp.mp4");
                JSONSupportImpl jsonSupport = new JSONSupportImpl();
                // The clip's project file is rewritten before composing: the audio mix volume
                // becomes 0 when the project is silent and 50 otherwise.
                Project project = ProjectUtil.readProject(new File(param.getConfigPath()), jsonSupport);
                project.setAudioMixVolume(project.isSilence() ? 0 : 50);
                ProjectUtil.writeProject(project, new File(param.getConfigPath()), jsonSupport);
                // With one clip its composed output is the final video, so the final callback
                // handles it and no merge step runs.
                if (mediaAdapter.getDataList().size() == 1) {
                    //如果只有一段视频的话则不需要合拼了
                    composer.compose(param.getConfigPath(), param.getOutPutPath(), new MyFinalAliyunIComposeCallBack(VideoEditActivity.this, param.getOutPutPath()));
                } else {
                    // The callback sends n + 1 after 200 ms; the dialog, whose max is the clip
                    // count here, shows n + 1 clips done.
                    composer.compose(param.getConfigPath(), param.getOutPutPath(), new MyAliyunIComposeCallBack(VideoEditActivity.this, msg.what + 1));
                    progressDialog.setProgress(msg.what + 1);
                }
            } else {
                // No entry at this index means every clip has been composed, so the merge step
                // follows.
                handler.sendEmptyMessage(-2);
            }
        } else if (msg.what == -1) {
            if( mediaAdapter.getDataList().isEmpty() ) {
                return true;
            }
            // Message 0 is only queued, so it runs after this call has created the dialog that its
            // branch updates.
            handler.sendEmptyMessage(0);
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, null, "请稍候");
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new OnCancelListener(this));
                // Max is 100 for one clip because the final callback passes percentages; otherwise
                // it counts clips.
                progressDialog.setMax(mediaAdapter.getDataList().size() == 1 ? 100 : mediaAdapter.getDataList().size());
            }
        } else if (msg.what == -2) {
            // The per-clip dialog closes before composeProject opens its own with max 100.
            progressDialog.dismiss();
            composeEditedVideos();
        }
        return false;
    }

    /**
     * Lets the edit view consume back first; only when it does not does the activity go back and
     * finish.
     */
    @Override
    public void onBackPressed() {
        boolean outBack = editFragment != null && editFragment.editView != null && editFragment.editView.onBackPressed();
        if (!outBack) {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Handles menu actions on the current clip. The page buttons hide the bottom menu and open the
     * matching editor tab; onEventClearAnimationFilter shows the menu again.
     */
    @Override
    public void onClick(View v) {
        if (editFragment == null) {
            return;
        }
        if (editFragment.editView.isTranscoding()) {
            FixedToastUtils.show(VideoEditActivity.this, getResources().getString(R.string.alivc_svideo_tip_transcode_no_operate));
            return;
        }
        if (v.getId() == com.welnelin.mishifeng.publish.R.id.ll_cut) {
            menuLayout.setVisibility(View.GONE);
            editFragment.editView.getTabGroup().setCheckedIndex(UIEditorPage.CROP.index());
        } else if (v.getId() == com.welnelin.mishifeng.publish.R.id.ll_time) {
            menuLayout.setVisibility(View.GONE);
            editFragment.editView.getTabGroup().setCheckedIndex(UIEditorPage.TIME.index());
        } else if (v.getId() == com.welnelin.mishifeng.publish.R.id.ll_volume) {
            // Fast repeated taps are ignored so the silence state is not flipped twice.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // Flips silence on the editor and saves the clip's settings, so the compose step sees
            // the change.
            editFragment.editView.getEditor().setAudioSilence(!editFragment.editView.getEditor().isAudioSilence());
            updateVolumeButton();
            outputParams.put(editFragment.pageIndex, editFragment.editView.getAlivcEditOutputParam());
        } else if (v.getId() == com.welnelin.mishifeng.publish.R.id.ll_delete) {
            // A null list or a single clip shows a toast, and nothing is removed.
            if (mediaAdapter.getDataList() == null || mediaAdapter.getDataList().size() <= 1) {
                ToastUtils.showToast("最后一段视频不支持删除操作哦");
                return;
            }
            if (FastClickUtil.isFastClick()) {
                return;
            }
            int removedIndex = mediaAdapter.removeSelected();
            // Only a non-negative returned index updates the params and rebuilds the view.
            if (removedIndex >= 0) {
                outputParams.remove(removedIndex);
                // 按原顺序重新编号剩余的输出参数
                SparseArray<AlivcEditOutputParam> nextOutputParams = new SparseArray<>();
                // SparseArray iterates keys in ascending order, so keys {0, 2} left after removing
                // 1 become {0, 1} with their values in the same order.
                for (int i = 0; i < outputParams.size(); i++) {
                    nextOutputParams.put(nextOutputParams.size(), outputParams.valueAt(i));
                }
                outputParams.clear();
                for (int i = 0; i < nextOutputParams.size(); i++) {
                    outputParams.put(i, nextOutputParams.get(i));
                }
                // The preview is rebuilt on the first clip, and that clip's settings are recorded
                // at its page index.
                editFragment = VideoEditFragment.newInstance(0);
                FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
                ts.add(com.welnelin.mishifeng.publish.R.id.glsurface_view, editFragment);
                ts.commitNowAllowingStateLoss();
                outputParams.put(editFragment.pageIndex, editFragment.editView.getAlivcEditOutputParam());
                updateVolumeButton();
                updateDeleteButton();
            }
        } else if (v.getId() == com.welnelin.mishifeng.publish.R.id.tv_color_filter) {
            menuLayout.setVisibility(View.GONE);
            editFragment.editView.getTabGroup().setCheckedIndex(UIEditorPage.FILTER.index());
        } else if (v.getId() == com.welnelin.mishifeng.publish.R.id.tv_paint) {
            menuLayout.setVisibility(View.GONE);
            editFragment.editView.getTabGroup().setCheckedIndex(UIEditorPage.PAINT.index());
        } else if (v.getId() == com.welnelin.mishifeng.publish.R.id.tv_music) {
            // Music has no action yet beyond a toast.
            ToastUtils.showToast("该功能正在开发中，敬请期待～");
        }
    }

    /**
     * Stores the cropped clip's new duration and file path at the event's index, then shows the
     * recalculated total.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCropVideoResultEvent(CropVideoResultEvent event) {
        mediaAdapter.getDataList().get(event.index).duration = (int) event.duration;
        mediaAdapter.getDataList().get(event.index).filePath = event.filePath;
        mediaAdapter.notifyDataSetChanged();
        durationText.setText(formatDuration(mediaAdapter.recalculateTotalDuration()));
    }

    /**
     * A speed change alters only the clip's duration; the label shows the recalculated total.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeRateEvent(TimeRateEvent event) {
        mediaAdapter.getDataList().get(event.index).duration = (int) event.duration;
        mediaAdapter.notifyDataSetChanged();
        durationText.setText(formatDuration(mediaAdapter.recalculateTotalDuration()));
    }

    /**
     * Unregisters from Dispatcher, releases the composer and drops pending compose-chain messages
     * so none run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dispatcher.getInstance().unRegister(this);
        if (composer != null) {
            composer.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Brings the bottom menu back with an upward animation when an edit page posts
     * ShowBottomMenuBar.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventClearAnimationFilter(ShowBottomMenuBar event) {
        if (event != null) {
            AnimUitls.startAppearAnimY(menuLayout);
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new intent replaces the composer with a freshly initialized one, releasing the old one
     * first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (composer != null) {
            composer.release();
        }
        composer = AliyunComposeFactory.createAliyunVodCompose();
        composer.init(VideoEditActivity.this);
    }

    /**
     * A NotifyEvent of type -215 drops any pending compose messages and closes the editor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event){
        if( event.getEventType() == -215 ){
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * Keeps the saved clip list, output params and videoParam for onResume. The params are kept
     * only when the saved clip list is non-empty, so both fields are set together or not at all.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<MediaInfo> savedMediaInfos = savedInstanceState.getParcelableArrayList("bundle_key_save_medias");
        if (savedMediaInfos != null && savedMediaInfos.size() != 0) {
            savedMedias = savedMediaInfos;
        }
        ArrayList<AlivcEditOutputParam> outputParams = (ArrayList<AlivcEditOutputParam>) savedInstanceState.getSerializable("bundle_key_save_outputParams");
        if (savedMediaInfos != null && savedMediaInfos.size() != 0) {
            savedOutputParams = outputParams;
        }
        videoParam = (AliyunVideoParam) savedInstanceState.getSerializable("bundle_key_save_video_out_params");
    }

    /**
     * After recreation, re-adds the saved clips and params to the new adapter, shows the first
     * clip and refreshes the duration and buttons, mirroring the JSON path in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (savedMedias != null && savedOutputParams != null) {
            for (MediaInfo media : savedMedias) {
                mediaAdapter.addMedia(media);
            }
            for (int i = 0; i < savedOutputParams.size(); i++) {
                outputParams.put(i, savedOutputParams.get(i));
            }
            editFragment = VideoEditFragment.newInstance(0);
            FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
            ts.add(com.welnelin.mishifeng.publish.R.id.glsurface_view, editFragment);
            ts.commitNowAllowingStateLoss();
            mediaAdapter.notifyDataSetChanged();
            updateDuration(mediaAdapter.getTotalDuration(), false);
            RpcEngine.postToMain(()->{
                updateVolumeButton();
                updateDeleteButton();
            });
        }
    }

    /**
     * Saves the clip list, the output params flattened into a list in key order 0..size()-1, and
     * videoParam. The cast requires getDataList to return an ArrayList.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("bundle_key_save_medias", (ArrayList<? extends Parcelable>) mediaAdapter.getDataList());
        ArrayList<AlivcEditOutputParam> savedMediaInfo = new ArrayList<>();
        for (int i = 0; i < outputParams.size(); i++) {
            savedMediaInfo.add(outputParams.get(i));
        }
        outState.putSerializable("bundle_key_save_outputParams", savedMediaInfo);
        outState.putSerializable("bundle_key_save_video_out_params", videoParam);
    }

    /**
     * Clearing here means the restored state is applied only by the first onResume after a
     * restore.
     */
    @Override
    protected void onStop() {
        super.onStop();
        savedMedias = null;
        savedOutputParams = null;
    }

    /**
     * Returns the adapter's own list, not a copy made here.
     */
    public List<MediaInfo> getMediaList() {
        return mediaAdapter.getDataList();
    }

    public AliyunVideoParam getVideoParam() {
        return videoParam;
    }

    /**
     * Swaps the label's icon through UIConfigManager: a play icon when paused, a pause icon while
     * playing.
     */
    public void updatePlayButton(boolean isPlaying) {
        if (!isPlaying) {
            UIConfigManager.setImageResourceConfig(this.durationText, 1, R.attr.playImage, R.mipmap.aliyun_svideo_play);
        } else {
            UIConfigManager.setImageResourceConfig(this.durationText, 1, R.attr.pauseImage, R.mipmap.aliyun_svideo_pause);
        }
    }

    /**
     * Records the total, shows it, and decides whether next is allowed. With bounds 5..60, a total
     * of 3 shows the minimum message, 70 or any transcoded file shows the maximum message, and 30
     * enables next with the range message. The label is activated when a transcoded file exists.
     */
    private void updateDuration(long duration, boolean hadTranscodedFile) {
        currentTime = duration;
        durationText.setText(formatDuration(duration));
        durationText.setActivated(hadTranscodedFile);
        if (duration < minDuration) {
            titleText.setText(String.format("最短需要%s秒哦", minDuration));
            titleText.setTextColor(Color.RED);
            nextStepView.setEnabled(false);
        } else if (hadTranscodedFile || duration > maxDuration) {
            titleText.setText(String.format("最长%s秒，可适当裁剪或变速", maxDuration));
            titleText.setTextColor(Color.RED);
            nextStepView.setEnabled(false);
        } else {
            nextStepView.setEnabled(true);
            titleText.setText(String.format("视频时长需在%s秒～%s秒之间哦", minDuration, maxDuration));
            titleText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Inside RpcEngine.execute, copies each media into a new MediaInfo, sets its duration, imports
     * it into its own single-clip project and prepares its output params. Each clip's adapter and
     * outputParams update is posted to the main thread. A final post shows the first clip and
     * refreshes the duration and delete button.
     */
    private void loadMedia(ArrayList<MediaInfo> medias, boolean append) {
        // One thumbnail path is made per call and shared by every clip in the batch.
        String thumbnailPath = MSFFileUtils.getInstance().getPublishVideoEditDir().getAbsolutePath() + File.separator + "video_" + System.nanoTime() + "_output_thumbnail.jpg";
        RpcEngine.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < medias.size(); i++) {
                    MediaInfo preMediaInfo = medias.get(i);
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfo.addTime = preMediaInfo.addTime;
                    mediaInfo.mimeType = preMediaInfo.mimeType;
                    // A still image gets 3000. A GIF is parsed with NativeParser and becomes a
                    // video only when the value read into frameCount is above 1.
                    if (preMediaInfo.mimeType.startsWith("image")) {
                        if (!preMediaInfo.filePath.endsWith("gif") && !preMediaInfo.filePath.endsWith("GIF")) {
                            mediaInfo.duration = 3000;
                        } else {
                            NativeParser parser = new NativeParser();
                            parser.init(preMediaInfo.filePath);
                            int frameCount;
                            try {
                                frameCount = Integer.parseInt(parser.getValue(4));
                            } catch (Exception e) {
                                ToastUtils.showToastById(com.welnelin.mishifeng.publish.R.string.play_video_error);
                                return;
                            }
                            if (frameCount > 1) {
                                mediaInfo.mimeType = "video";
                                // The animated GIF's duration is the parser's value 3 divided by
                                // 1000, using integer division.
                                mediaInfo.duration = Integer.parseInt(parser.getValue(3)) / 1000;
                            } else {
                                mediaInfo.duration = 3000;
                            }
                        }
                    } else {
                        mediaInfo.duration = preMediaInfo.duration;
                    }
                    mediaInfo.filePath = preMediaInfo.filePath;
                    mediaInfo.id = preMediaInfo.id;
                    mediaInfo.isSquare = preMediaInfo.isSquare;
                    mediaInfo.thumbnailPath = preMediaInfo.thumbnailPath;
                    mediaInfo.title = preMediaInfo.title;
                    mediaInfo.type = preMediaInfo.type;
                    mediaInfo.width = preMediaInfo.width;
                    mediaInfo.height = preMediaInfo.height;

                    // Each clip gets its own project path, stored on the media and used as its
                    // output params' config path.
                    ArrayList<MediaInfo> tempMediaList = new ArrayList<>(0);
                    tempMediaList.add(mediaInfo);
                    mediaInfo.projectUri = getProjectJsonPath(tempMediaList);
                    AlivcEditOutputParam outInfo = new AlivcEditOutputParam();
                    outInfo.setConfigPath(mediaInfo.projectUri);
                    outInfo.setOutputVideoHeight(mediaInfo.height);
                    outInfo.setOutputVideoWidth(mediaInfo.width);
                    // Ratio is width over height, so 1080 by 1920 gives 0.5625; float division by
                    // a zero height gives infinity or NaN instead of throwing.
                    outInfo.setVideoRatio(mediaInfo.width / (float) mediaInfo.height);
                    outInfo.setVideoParam(videoParam);
                    outInfo.setThumbnailPath(thumbnailPath);
                    final int index = i;
                    RpcEngine.postToMain(() -> {
                        mediaAdapter.addMedia(mediaInfo);
                        // A fresh load keys params by loop index. An append keys them by the
                        // adapter's last position right after adding, so with 3 existing clips the
                        // appended ones get keys 3, 4 and so on.
                        if (!append) {
                            outputParams.put(index, outInfo);
                        } else {
                            outputParams.put(mediaAdapter.getDataList().size() - 1, outInfo);
                        }
                    });
                }

                // Runs after every clip has been handled, attaching a fragment on the first clip
                // and updating the duration check.
                RpcEngine.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        editFragment = VideoEditFragment.newInstance(0);
                        FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
                        ts.add(com.welnelin.mishifeng.publish.R.id.glsurface_view, editFragment);
                        ts.commitNowAllowingStateLoss();
                        mediaAdapter.notifyDataSetChanged();
                        updateDuration(mediaAdapter.getTotalDuration(), false);
                        updateDeleteButton();
                    }
                });
            }
        });
    }

    /**
     * Appends S to the number, so 30 becomes "30S".
     */
    private String formatDuration(long duration) {
        return String.format("%sS", duration);
    }

    /**
     * Uses a fresh compose instance, kept as the activity's composer, and a nanoTime-named
     * output. The final callback passes
     * progress straight to the dialog, whose max is 100. A dialog that is already showing is
     * reused.
     */
    private void composeProject(Context context, String projectPath) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, "请稍候");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new OnCancelListener(this));
            progressDialog.setMax(100);
        }
        String videoOutputPathDir = MSFFileUtils.getInstance().getPublishVideoEditDir().getAbsolutePath();
        String videoOutputPath = videoOutputPathDir + File.separator + "video_compose" + System.nanoTime() + "_output_video.mp4";
        AliyunVodCompose aliyunVodCompose = AliyunComposeFactory.createAliyunVodCompose();
        aliyunVodCompose.init(context);
        // The old composer is released and replaced, so cancelling the dialog reaches the compose
        // now running, because OnCancelListener cancels activity.composer.
        if (composer != null) {
            composer.release();
        }
        composer = aliyunVodCompose;
        aliyunVodCompose.compose(projectPath, videoOutputPath, new MyFinalAliyunIComposeCallBack(VideoEditActivity.this, videoOutputPath));
    }

    /**
     * Starts the editor only when inputParam has media. Non-empty string values from bundle are
     * copied as extras first; getString gives null for non-string values, so those are dropped.
     * The typed edit parameters are then written, overwriting any same-named extra, and initData
     * reads them back by the same keys.
     */
    public static void launch(Context context, AlivcEditInputParam inputParam, Bundle bundle) {
        if (inputParam == null || inputParam.getMediaInfos() == null || inputParam.getMediaInfos().size() == 0) {
            return;
        }
        Intent intent = new Intent(context, VideoEditActivity.class);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String _value = bundle.getString(key);
                if (TextUtils.isEmpty(_value)) {
                    continue;
                }
                intent.putExtra(key, _value);
            }
        }
        // 配置编辑参数
        intent.putExtra("mFrame", inputParam.getFrameRate());
        intent.putExtra("mGop", inputParam.getGop());
        intent.putExtra("mBitrate", inputParam.getBitrate());
        intent.putExtra("mRatioMode", inputParam.getRatio());
        intent.putExtra("mVideoQuality", inputParam.getVideoQuality());
        intent.putExtra("mResolutionMode", inputParam.getResolutionMode());
        intent.putExtra("mVideoCodec", inputParam.getVideoCodec());
        intent.putExtra("mCrf", inputParam.getCrf());
        intent.putExtra("mScaleRate", inputParam.getScaleRate());
        intent.putExtra("mScaleMode", inputParam.getScaleMode());
        intent.putExtra("mHasTailAnimation", inputParam.isHasTailAnimation());
        intent.putExtra("canReplaceMusic", inputParam.isCanReplaceMusic());
        intent.putExtra("hasWaterMark", inputParam.isHasWaterMark());
        intent.putParcelableArrayListExtra("mediaInfos", inputParam.getMediaInfos());
        context.startActivity(intent);
    }

    /**
     * Holds the activity weakly so the dialog does not keep a destroyed activity alive.
     */
    private static class OnCancelListener implements DialogInterface.OnCancelListener {

        private WeakReference<VideoEditActivity> activityRef;

        public OnCancelListener(VideoEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            VideoEditActivity activity = activityRef.get();
            if (activity != null) {
                // Next is disabled and re-enabled after 200 ms, then the running compose is
                // cancelled.
                activity.nextStepView.setEnabled(false);
                RpcEngine.postToMainDelayed(()->activity.nextStepView.setEnabled(true),200);
                activity.composer.cancelCompose();
            }
        }
    }

    /**
     * 最终视频合成的回调
     */
    static class MyFinalAliyunIComposeCallBack implements AliyunIComposeCallBack {

        /**
         * Holds the activity weakly; outputPath is the file this compose writes and the one
         * forwarded when it completes.
         */
        WeakReference<VideoEditActivity> activityRef;
        private String outputPath;

        public MyFinalAliyunIComposeCallBack(VideoEditActivity activity, String outputPath) {
            this.activityRef = new WeakReference<>(activity);
            this.outputPath = outputPath;
        }

        /**
         * Shows the error code, closes the dialog and re-enables next so the user can try again.
         */
        @Override
        public void onComposeError(int errorCode) {
            ToastUtils.showToast(String.format("视频合成失败(%s)",errorCode));
            Timber.d("======视频合成失败(%s)",errorCode);
            if (activityRef.get() != null && activityRef.get().progressDialog != null) {
                activityRef.get().progressDialog.dismiss();
                activityRef.get().nextStepView.setEnabled(true);
            }
        }

        @Override
        public void onComposeProgress(int progress) {
            // Progress goes straight to the dialog; both places that use this callback set the
            // dialog's max to 100.
            if (activityRef.get() != null && activityRef.get().progressDialog != null) {
                activityRef.get().progressDialog.setProgress(progress);
            }
        }

        /**
         * Registers the output with the media scanner and packs the path, output params (as a list
         * in key order), clip list and videoParam as JSON. These go under "video" alongside the
         * intent extras; it then navigates to the article route and finishes. Nothing happens if
         * the activity has been collected.
         */
        @Override
        public void onComposeCompleted() {
            if (activityRef.get() == null) return;
            Timber.d("======视频压缩成功, 正在上传");
            if (activityRef.get() != null && activityRef.get().progressDialog != null) {
                activityRef.get().progressDialog.dismiss();
            }
            MediaScannerConnection.scanFile(activityRef.get(), new String[]{outputPath}, new String[]{"*/*"}, null);
            HashMap<String, Object> videoInfo = new HashMap<>();
            videoInfo.put("path", outputPath);
            ArrayList<AlivcEditOutputParam> outputParams = new ArrayList<>();
            for (int i = 0; i < activityRef.get().outputParams.size(); i++) {
                outputParams.add(activityRef.get().outputParams.get(i));
            }
            videoInfo.put("videoOutPutParams", new Gson().toJson(outputParams));
            videoInfo.put("videoMedias", new Gson().toJson(activityRef.get().mediaAdapter.getDataList()));
            videoInfo.put("videoParam", new Gson().toJson(activityRef.get().videoParam));
            // The bundle starts from the intent's extras, so parameters passed to launch travel on
            // to the next screen.
            Bundle bundle = activityRef.get().getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (activityRef.get().getIntent() != null && activityRef.get().getIntent().getExtras() != null) {
                bundle.putAll(activityRef.get().getIntent().getExtras());
            }
            bundle.putString("video", new Gson().toJson(videoInfo));
            JumpService.navigate("/publish/article/", bundle);
            if (activityRef.get().progressDialog != null) {
                activityRef.get().progressDialog.dismiss();
            }
            activityRef.get().finish();
        }
    }

    /**
     * 多个媒体文件时的回调
     */
    static class MyAliyunIComposeCallBack implements AliyunIComposeCallBack {

        /**
         * Index of the next clip to compose; handleMessage passes the current index plus one.
         */
        private int nextIndex;
        WeakReference<VideoEditActivity> activityRef;

        public MyAliyunIComposeCallBack(VideoEditActivity activity, int nextIndex) {
            this.nextIndex = nextIndex;
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Only closes the dialog; no further message is sent, so the chain stops and next stays
         * disabled.
         */
        @Override
        public void onComposeError(int errorCode) {
            if (activityRef.get() != null && activityRef.get().progressDialog != null) {
                activityRef.get().progressDialog.dismiss();
            }
        }

        @Override
        public void onComposeProgress(int progress) {

        }

        /**
         * Queues the next index after 200 ms; an index past the last entry makes handleMessage
         * send -2 and start the merge.
         */
        @Override
        public void onComposeCompleted() {
            Timber.d("onComposeCompleted");
            if (activityRef.get() != null) {
                activityRef.get().handler.sendEmptyMessageDelayed(nextIndex, 200);
            }
        }
    }


}
