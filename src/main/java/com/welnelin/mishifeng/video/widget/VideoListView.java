/*
 * Shows a vertically paged list of videos and plays the current page with one shared player, whose
 * view is moved into whichever item holder is current. The pager layout manager's callbacks drive
 * everything: a page change may trigger load-more, moves the player view into that page's holder
 * and reports the new video to the refresh listener. The host then answers through prepareAuth,
 * and the prepared video starts only if it is neither paused nor hidden. The player callbacks, the
 * progress handler and pause/resume/stop all share the paused, hidden and currentPosition state.
 * Only the single-Context constructor builds the player and layout; the other constructors call
 * only super.
 */
package com.welnelin.mishifeng.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.video.R;
import com.welnelin.mishifeng.video.VideoConst;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.mishifeng.video.model.VideoPlayAuth;
import com.welnelin.mishifeng.video.view.adapter.VideoListAdapter;
import com.welnelin.mishifeng.video.view.holder.VideoPlayerHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import timber.log.Timber;

/**
 * 简单的视频滚动和播放
 */
public class VideoListView extends FrameLayout {
    private final static String TAG = VideoListView.class.getSimpleName();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View playerView;
    private TextureView textureView;
    private AliyunVodPlayer player;
    private GestureDetector gestureDetector;
    private VideoListAdapter adapter;
    private OnRefreshDataListener refreshListener;
    private PagerLayoutManager layoutManager;
    /**
     * Stays true until setVideoList or addVideoList passes false, after which no further
     * onLoadMore is requested.
     */
    private boolean hasMore = true;
    /**
     * Blocks a second onLoadMore or onRefresh until setVideoList or addVideoList clears it.
     */
    private boolean refreshing = false;
    private int currentPosition; // 当前播放位置
    /**
     * Position whose page was detached while playing, so that selecting that same position again
     * replays it; reset to -1 after a page release.
     */
    private int stoppedPosition;
    private boolean paused = false; // 手动暂停
    /**
     * Starts true, so a video prepared before setHidden(false) is never started by onPrepared.
     */
    private boolean hidden = true; // 全局隐藏状态
    /**
     * Flipped between 1 and 2 by toggleDisplayMode; onPageSelected sets it to 2 before toggling,
     * so each selection lands on 1.
     */
    private int displayMode = 1; // 当前播放模式

    public VideoListView(Context context) {
        super(context);
        initPlayer();
        initLayout(context);
    }

    /**
     * Skipped when the holder isn't laid out or the duration is not yet known (<= 0), so the
     * holder never receives a zero or negative total.
     */
    private void setProgress(int position) {
        VideoPlayerHolder holder = (VideoPlayerHolder) recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null) {
            if (player.getDuration() <= 0) return;
            holder.updateProgress(player.getCurrentPosition(), player.getDuration());
        }
    }

    /**
     * 获取当前播放项
     *
     * @return
     */
    public VideoItem getItemData() {
        // Yields null when currentPosition is negative or past the adapter's last item.
        return getItem(currentPosition);
    }

    /**
     * 获取播放器实例
     *
     * @return
     */
    public AliyunVodPlayer getMediaPlayer() {
        return player;
    }

    /**
     * 释放播放器
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player created in initPlayer once the view leaves the window.
        player.release();
    }

    /**
     * Hiding always pauses, which also sets paused so a later onPrepared will not start playback;
     * showing resumes only when VideoConst.enableVideoPreview is set.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (hidden) {
            // 隐藏时暂停播放
            pause();
        } else {
            if (VideoConst.enableVideoPreview) {
                resume();
            }
        }
    }

    /**
     * Must be called before any paging callback or getItem, because those read adapter directly.
     */
    public void setListAdapter(VideoListAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    /**
     * 进行分页设置
     *
     * @param listener
     */
    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        refreshListener = listener;
    }

    private void initPlayer() {
        playerView = View.inflate(getContext(), R.layout.video_layout_player, null);
        textureView = playerView.findViewById(R.id.tv_video_container);
        // Until a frame is drawn, the page's black shows through, not an empty (transparent) texture.
        textureView.setOpaque(false);

        // 单击切换显示模式
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps are acted on only while the view is actually visible, but they are consumed
                // either way.
                if (isShown()) {
                    toggleDisplayMode(true);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector see the rest of the gesture;
                // without it onSingleTapConfirmed would never fire.
                return true;
            }
        });

        // 触摸事件交给手势识别
        playerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the detector's result, so taps on the player view are consumed here
                // rather than passed on to the list.
                return gestureDetector.onTouchEvent(event);
            }
        });


        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                // A new Surface is wrapped each time the texture becomes available, for example
                // when playerView is re-added after stop removed it.
                Surface surface = new Surface(surfaceTexture);
                // Covers a surface that arrives before the player field has been assigned.
                if (null != player) {
                    player.setSurface(surface);
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });


        player = new AliyunVodPlayer(getContext());

        // 播放器缓存设置
        String dir = new File(getContext().getCacheDir(), "ali_vod_cache").getPath();
        // Cached playback data is kept under the app cache directory in ali_vod_cache.
        player.setPlayingCache(true, dir, 3600, 300);

        // 不自动播放
        player.setAutoPlay(false);

        //循环播放
        player.setCirclePlay(true);

        // 关闭调试日志
        if (!AppConst.isDebug) {
            player.disableNativeLog();
        }

        player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // 未手动暂停且处于显示状态时才播放
                if (!paused) {
                    if (!hidden) {
                        player.start();
                    }
                }
            }
        });

        // Runs on the first rendered frame. It hides the cover of the item at currentPosition
        // (playing=true), starts the progress loop and sends an exposure event; a second event is
        // sent only when the item has a non-zero activity id.
        player.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // 隐藏封面
                setCoverVisible(currentPosition, true);
                handler.sendEmptyMessage(1);
                // Each getItemData call reads currentPosition at the moment it runs, so the event
                // reports whichever item is current when the frame arrives.
                Tracker.trackEventMap("ex_video", new HashMap<String, Object>() {{
                    put("videoId", getItemData().getVideoId());
                    put("videoLength", String.valueOf(player.getDuration() / 1000));
                }});

                // 关联商品埋点
                if (getItemData().getActivityId() != 0) {
                    Tracker.trackEventMap("ex_good", new HashMap<String, Object>() {{
                        put("videoId", getItemData().getVideoId());
                        put("goodId", String.valueOf(getItemData().getActivityId()));
                    }});
                }
            }
        });
        player.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                // Any completed seek clears paused and restarts playback, even if the player was
                // paused before the seek.
                resume();
            }
        });

        player.setOnStoppedListner(new IAliyunVodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {

            }
        });
        player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int i, int code, String msg) {
                Timber.tag(TAG).d("鉴权过期%s", msg);
                // Shows the message followed by both codes, e.g. msg "x", i 4, code 500 gives
                // "x(4)500".
                ToastUtils.showToast(String.format(Locale.getDefault(), "%s(%s)%s", msg, i, code));
            }
        });
        player.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Pending progress messages are cleared before the reset, so the loop does not
                // poll a player that has been reset.
                handler.removeCallbacksAndMessages(null);
                player.reset();
            }
        });

    }

    /**
     * 宿主可以调用此方法重新播放
     */
    public void resume() {
        paused = false;
        // The message is handled after this method returns, so start() has already run; if the
        // player is still not playing, the loop ends at its first check.
        handler.sendEmptyMessage(1);
        player.start();
    }

    /**
     * 停止播放并移除播放视图
     */
    public void stop() {
        // Detaches the player view from its holder, stops playback, drops the surface and cancels
        // progress updates.
        ViewParent viewParent = playerView.getParent();
        if (viewParent != null && viewParent instanceof FrameLayout) {
            ((FrameLayout) viewParent).removeView(playerView);
        }
        player.stop();
        player.setSurface(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 切换视频到对应的视频项下
     *
     * @param position
     */
    private void switchToPosition(int position) {
        // Negative positions are ignored.
        if (position < 0) return;
        if (position > adapter.getItemCount()) return;
        // A new page clears any manual pause, so the next prepared video can start.
        paused = false;
        // 释放播放视图
        ViewParent viewParent = playerView.getParent();
        // playerView can have only one parent, so it is taken out of the previous holder's
        // container before being added to the new one.
        if (viewParent != null && viewParent instanceof FrameLayout) {
            ((FrameLayout) viewParent).removeView(playerView);
        }
        // 填充至当前布局
        VideoPlayerHolder holder = (VideoPlayerHolder) recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null) {
            // Index 0 places the player beneath any views already in the container.
            holder.getVideoContainer().addView(playerView, 0);
        }

        VideoItem videoItem = getItem(position);
        if (videoItem == null) return;
        // Reports the item's id and video id; if the item is missing, the player view has still
        // been moved.
        refreshListener.onVideoChanged(position, videoItem.getId(), videoItem.getVideoId());
    }

    private void initLayout(final Context context) {
        View.inflate(context, R.layout.video_layout_video_list, this);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // Pull-to-refresh gestures are off; onRefresh runs only if something re-enables the layout
        // or triggers it.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(Color.YELLOW, Color.GREEN, Color.BLUE, Color.RED);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    // refreshing is set only when a listener exists to clear it later through
                    // setVideoList.
                    refreshing = true;
                    refreshListener.onRefresh();
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        layoutManager = new PagerLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                // Paging by drag is allowed only when VideoConst.enableVideoEdit is set; otherwise
                // vertical scrolling is blocked.
                if (VideoConst.enableVideoEdit) {
                    return super.canScrollVertically();
                }
                return false;
            }
        };
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOnViewPagerListener(new PagerLayoutManager.OnViewPagerListener() {
            /**
             * 初始化完成，定位到当前项
             */
            @Override
            public void onPageRelease() {
                Timber.d("===onInitComplete mCurrentPosition %s", currentPosition);
                // The first visible position becomes current unless none is visible (-1).
                int positionComplete = layoutManager.findFirstVisibleItemPosition();
                if (positionComplete != -1) {
                    currentPosition = positionComplete;
                }
                // Load-more fires when fewer than 5 items remain: with 20 items, position 16 gives
                // 4 and triggers, position 15 gives 5 and does not.
                if (adapter.getItemCount() - positionComplete < 5 && !refreshing && hasMore) {
                    refreshing = true;
                    if (refreshListener != null) {
                        refreshListener.onLoadMore();
                    }
                }
                switchToPosition(currentPosition);
                // Clears the stopped marker so that only a later detach of the playing page sets
                // it again.
                stoppedPosition = -1;
                Timber.d("===onInitComplete mCurrentPosition %s", currentPosition);
            }

            @Override
            public void onPageAttached(boolean init, int position) {
                // Only a detach of the playing page stops playback. It records stoppedPosition, so
                // selecting this position again replays it, and brings the cover back.
                if (currentPosition == position) {
                    // 设置停止标识和停止播放
                    stoppedPosition = position;
                    stop();
                    setCoverVisible(position, false);
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                if (currentPosition == position && isBottom) {
                    // Shows the end-of-list toast when the last item is re-selected at the bottom
                    // and no more pages exist.
                    if (adapter.getItemCount() == currentPosition + 1 && !hasMore) {
                        ToastUtils.showToast("已经是最后一个了");
                    }
                }

                // Acts on a different page, or on the page that was stopped; re-selecting the page
                // that is still playing does nothing.
                if (currentPosition != position || stoppedPosition == position) {
                    if (adapter.getItemCount() - position < 5 && !refreshing && hasMore) {
                        refreshing = true;
                        if (refreshListener != null) {
                            refreshListener.onLoadMore();
                        }
                    }
                    switchToPosition(position);
                    currentPosition = position;
                    // Setting 2 before the toggle makes the non-manual toggle land on mode 1.
                    displayMode = 2;
                    toggleDisplayMode(false);
                }
            }
        });
    }

    public VideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Marks the pause as manual, so onPrepared won't start playback and only resume or a page
        // change clears it.
        paused = true;
        handler.removeCallbacksAndMessages(null);
        player.pause();
    }

    /**
     * 第一页设置
     *
     * @param itemViews
     * @param position
     * @param hasMore
     */
    public void setVideoList(final ArrayList<VideoItem> itemViews, int position, boolean hasMore) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Clears refreshing, so load-more can fire again, before the adapter data is replaced.
        refreshing = false;
        this.hasMore = hasMore;
        adapter.setData(itemViews);
    }

    public VideoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 分页追加
     *
     * @param itemViews
     * @param hasMore
     */
    public void addVideoList(final ArrayList<VideoItem> itemViews, boolean hasMore) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        refreshing = false;
        this.hasMore = hasMore;

        // An empty page still updates hasMore and refreshing, so an empty last page with hasMore
        // false stops further load-more requests.
        if (itemViews == null || itemViews.isEmpty()) {
            return;
        }
        if (adapter != null) adapter.addData(itemViews);
    }

    public void setPlayListener(onPlayListener playListener) {
    }

    /**
     * 更新推荐数据
     *
     * @param article
     */
    public void updateArticle(ArticleDetail article) {
        if (article == null) return;
        if (adapter != null) adapter.updateArticleDetail(article);
        // The adapter holds the new article, but the holder on screen is already bound, so it is
        // refreshed directly.
        VideoPlayerHolder holder = (VideoPlayerHolder) recyclerView.findViewHolderForLayoutPosition(currentPosition);
        if (holder != null) {
            holder.updateDetail();
        }
    }

    /**
     * 设置视频播放鉴权数据
     *
     * @param videoPlayAuthItems
     */
    public void prepareAuth(ArrayList<VideoPlayAuth.VideoPlayAuthItem> videoPlayAuthItems) {
        // Only the first entry is used. It is applied only when it has a play auth and its video
        // id equals the current item's; anything else is ignored.
        if (videoPlayAuthItems == null || videoPlayAuthItems.isEmpty()) return;
        VideoPlayAuth.VideoPlayAuthItem playerAuth = videoPlayAuthItems.get(0);
        if (playerAuth == null) return;
        if (!TextUtils.isEmpty(playerAuth.getPlayAuth())) {
            VideoItem videoItem = getItemData();
            if (!TextUtils.isEmpty(playerAuth.getVideoId()) && videoItem != null && playerAuth.getVideoId().equals(videoItem.getVideoId())) {
                AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();

                String vid = playerAuth.getVideoId();
                String playAuth = playerAuth.getPlayAuth();
                aliyunPlayAuthBuilder.setVid(vid);
                aliyunPlayAuthBuilder.setPlayAuth(playAuth);
                aliyunPlayAuthBuilder.setQuality("SD");
                AliyunPlayAuth auth = aliyunPlayAuthBuilder.build();
                // Prepares asynchronously in SD quality; onPrepared then decides whether to start.
                player.prepareAsync(auth);
            }

        }
    }

    /**
     * 获取对应项目
     *
     * @param position
     * @return
     */
    public VideoItem getItem(int position) {
        if (position < 0) return null;
        if (position >= adapter.getItemCount()) return null;
        // The cast assumes the adapter's data list holds VideoItem entries.
        return (VideoItem) adapter.getDataList().get(position);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * 设置各模式显示
     */
    private void toggleDisplayMode(boolean manul) {
        VideoPlayerHolder holder = (VideoPlayerHolder) recyclerView.findViewHolderForLayoutPosition(currentPosition);
        if (holder != null) {
            // When VideoConst.enableVideoEdit is off, the holder's details are only refreshed and
            // the mode is left unchanged.
            if (!VideoConst.enableVideoEdit) {
                holder.updateDetail();
                return;
            }
            if (displayMode == 1) {
                displayMode = 2;
            } else {
                displayMode = 1;
            }
            // manul tells the holder whether a user tap caused the change.
            holder.updatePlayState(displayMode, manul);
        }
    }

    public void setPlayerCount(int count) {
    }

    /**
     * 设置封面显示
     */
    private void setCoverVisible(int position, boolean playing) {
        VideoPlayerHolder holder = (VideoPlayerHolder) recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null) {
            // playing=true hides the thumbnail; false shows it over the stopped player.
            holder.getThumbnailView().setVisibility(playing ? GONE : VISIBLE);
            if (holder.getControlLayout() != null) {
                // Also gives the control layout a reference back to this view when it has one.
                holder.getControlLayout().setVideoListView(this);
            }
        }
    }

    /**
     * 播放中定时刷新进度
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 re-posts itself every 50 ms while playing and ends on its own once
            // isPlaying is false; pause, stop and completion also clear it.
            if (msg.what == 1) { // 刷新进度
                if (!player.isPlaying()) return true;
                setProgress(currentPosition);
                handler.sendEmptyMessageDelayed(1, 50);
            }
            return true;
        }
    });

    public interface onPlayListener {

    }

    /**
     * Implemented by the host to supply data pages and to react to video changes by calling
     * prepareAuth.
     */
    public interface OnRefreshDataListener {
        /**
         * 加载更多
         */
        void onLoadMore();

        /**
         * 刷新
         */
        void onRefresh();

        /**
         * 当前视频切换
         *
         * @param position
         * @param articleId
         * @param videoId
         */
        void onVideoChanged(int position, String articleId, String videoId);
    }
}
