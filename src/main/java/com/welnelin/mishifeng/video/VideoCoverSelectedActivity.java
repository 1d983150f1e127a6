/*
 * Lets the user pick a cover frame from an edited video and hands it on to publishing. onCreate
 * parses the output parameters from a JSON intent extra, then initView builds a strip of
 * thumbnails and a frame fetcher over the output video. Tapping a strip item requests that frame,
 * and each decoded bitmap is shown in the large image and stored as its tag, while the previously
 * shown bitmap is recycled. The next button, enabled once a first frame arrives, writes the tagged
 * bitmap to a JPEG, posts a sticky event carrying it and navigates to the article page.
 */
package com.welnelin.mishifeng.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.svideo.editor.bean.AlivcEditOutputParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.util.MSFFileUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.event.AppendCoverPhotoEvent;
import com.welnelin.mishifeng.video.adapter.CoverRecyclerAdapter;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 封面图选择
 */

@Route(path = "/publish/video/cover")
public class VideoCoverSelectedActivity extends BaseActivity {
    private ImageView coverImage;
    private RecyclerView recyclerView;
    private AliyunIThumbnailFetcher thumbnailFetcher;
    private CoverRecyclerAdapter coverAdapter;
    private View nextStepButton;
    /**
     * First element of the parsed list; while it is null, initView returns early and the fetcher
     * and adapter stay null.
     */
    private AlivcEditOutputParam outputParam;

    /**
     * 未完成的缩略图请求数，超过2个时跳过新的请求
     */
    private volatile int pendingThumbnailCount;

    /**
     * Shared by the first-frame request and every tap. Both callbacks decrement the pending
     * counter under the activity lock, with a floor of zero because the first-frame request is
     * never counted.
     */
    private final AliyunIThumbnailFetcher.OnThumbnailCompletion thumbnailCallback = new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
        @Override
        public void onThumbnailReady(Bitmap bitmap, long time) {
            synchronized (VideoCoverSelectedActivity.this){
                pendingThumbnailCount--;
                // 计数不低于0
                if(pendingThumbnailCount<0){
                    pendingThumbnailCount = 0;
                }
            }

            // 跳过已回收的bitmap，并回收之前显示的bitmap
            if (!bitmap.isRecycled()) {
                // The next button only becomes usable after at least one frame has been shown
                // here.
                nextStepButton.setEnabled(true);
                coverImage.setImageBitmap(bitmap);
                // The image view's tag holds the bitmap currently displayed, which the next button
                // reads to save the cover.
                Bitmap oldBitmap = (Bitmap)coverImage.getTag();
                if (oldBitmap != null && oldBitmap != bitmap) {
                    oldBitmap.recycle();
                }
                coverImage.setTag(bitmap);
            }
        }

        @Override
        public void onError(int errorCode) {
            synchronized (VideoCoverSelectedActivity.this){
                pendingThumbnailCount--;
                // 计数不低于0
                if(pendingThumbnailCount<0){
                    pendingThumbnailCount = 0;
                }
            }
        }
    };

    private void initView() {
        if (outputParam == null) {
            return;
        }
        // 初始化视图
        coverImage = findViewById(R.id.cover_image);
        recyclerView = findViewById(R.id.rv_cover);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        coverAdapter = new CoverRecyclerAdapter(this, 25, outputParam.getOutPutPath(), 120, 120);
        // 选中位置时请求对应的帧
        coverAdapter.setOnItemClickListener(positions -> {
            // Only the first selected position is used; it is treated as a time and clamped
            // against the video duration.
            requestThumbnailAt(positions[0]);
            return false;
        });
        recyclerView.setAdapter(coverAdapter);
        coverAdapter.cacheBitmaps();

        thumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
        // Registers the whole output video as the only source.
        thumbnailFetcher.addVideoSource(outputParam.getOutPutPath(),
                0, Integer.MAX_VALUE, 0);
        // Posting to the view defers the fetcher setup and the request for time 0 until after
        // onCreate returns, so the cover starts as the first frame.
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                configureThumbnailFetcher();
                //截取第一帧显示
                thumbnailFetcher.requestThumbnailImage(new long[]{0}, thumbnailCallback);
            }
        });
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setFitsSystemWindows(getWindow(), true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.publish_activity_cover_selecter);

        // 初始化顶部导航条
        findViewById(R.id.btn_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 下一步按钮事件
        nextStepButton = findViewById(R.id.tv_next_step);
        // Stays disabled until the thumbnail callback delivers a frame.
        nextStepButton.setEnabled(false);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下一步：保存选择的封面 发布事件 跳转发布页
                Bitmap bitmap = (Bitmap)coverImage.getTag();
                // With no tagged frame, a tap saves nothing and only the click is tracked.
                if (bitmap != null)  {
                    // nanoTime gives each tap its own file name, so earlier covers are not
                    // overwritten.
                    String savePath = MSFFileUtils.getInstance().getPublishVideoEditDir().getAbsolutePath() +
                            File.separator + "video_" + System.nanoTime() + "_output_cover.jpeg";
                    try {
                        // try-with-resources closes the stream before the file length is read for
                        // the PhotoItem.
                        try (FileOutputStream outputStream = new FileOutputStream(savePath)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        }
                        PhotoItem photo = new PhotoItem(savePath, bitmap.getWidth(), bitmap.getHeight(), new File(savePath).length());
                        // Sticky, so a subscriber that registers later, on the publish page, still
                        // receives the cover.
                        EventBus.getDefault().postSticky(new AppendCoverPhotoEvent(photo));

                        // 跳转到文章发布页
                        JumpService.navigate("/publish/article/", Bundle.EMPTY);
                        VideoCoverSelectedActivity.this.finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 顶部边距
        findViewById(R.id.toolbar).getLayoutParams().height += PhoneUtils.getStatusBarHeight(VideoCoverSelectedActivity.this);

        try {
            String outputParams = getIntent().getStringExtra("videoOutPutParams");
            // The extra must be a JSON array. A missing extra or an empty list fails at get(0),
            // and like any parse error it lands in the catch, leaving the screen without a video.
            ArrayList<AlivcEditOutputParam> results = new Gson().fromJson(outputParams,
                    new TypeToken<ArrayList<AlivcEditOutputParam>>() {}.getType());
            outputParam= results.get(0);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null checks are needed because initView may have returned early.
        if (coverAdapter != null)  {
            coverAdapter.release();
        }
        if (thumbnailFetcher != null)
        {
            thumbnailFetcher.release();
        }
    }

    private void requestThumbnailAt(long position)
    {
        // A position at or past the end is clamped to the duration minus 500; for example, a
        // duration of 10000 and a position of 12000 give 9500.
        if (position >= thumbnailFetcher.getTotalDuration()) {
            position = thumbnailFetcher.getTotalDuration() - 500;
        }
        synchronized (this){
            // Requests are dropped, not queued, once three are pending: the counts 0, 1 and 2 pass
            // and then increment.
            if(pendingThumbnailCount > 2){
                //skip this.
                return;
            }
            pendingThumbnailCount++;
        }
        thumbnailFetcher.requestThumbnailImage(new long[]{position}, thumbnailCallback);
    }

    /**
     * 配置ThumbnailFetcher
     */
    private void configureThumbnailFetcher()
    {
        // Frames come back at the output video's own width and height.
        thumbnailFetcher.setParameters(outputParam.getOutputVideoWidth(), outputParam.getOutputVideoHeight(),
                AliyunIThumbnailFetcher.CropMode.Mediate,
                VideoDisplayMode.FILL, 2);
    }
}
