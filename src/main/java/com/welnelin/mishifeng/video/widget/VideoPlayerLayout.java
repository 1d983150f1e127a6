/*
 * Hosts one full-size VideoListView with its own VideoListAdapter and forwards list data, auth,
 * show/hide and stop calls to it. The list's refresh, load-more and video-change callbacks are
 * relayed to a listener the host sets. Every constructor runs init, so listView and adapter exist
 * before any public method is called.
 */
package com.welnelin.mishifeng.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.mishifeng.video.model.VideoPlayAuth;
import com.welnelin.mishifeng.video.view.adapter.VideoListAdapter;

import java.util.ArrayList;

/**
 * 视频播放器层
 */
public class VideoPlayerLayout extends FrameLayout {

    private VideoListAdapter adapter;
    private VideoListView listView;
    /**
     * Read at callback time, so the host may set it before or after the list starts paging.
     */
    private VideoListView.OnRefreshDataListener refreshListener;
    private String shareQrCode;

    public VideoPlayerLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        initListView(context);
    }

    /**
     * 显示
     */
    public void show() {
        if (listView != null) {
            // Unhiding resumes playback only when VideoConst.enableVideoPreview is set.
            listView.setHidden(false);
        }
    }

    public String getShareQrCode() {
        return shareQrCode;
    }

    /**
     * 获取当前播放项
     *
     * @return
     */
    public VideoItem getVideoItem() {
        if (listView != null) {
            return listView.getItemData();
        }
        return null;
    }

    public void setOnRefreshDataListener(VideoListView.OnRefreshDataListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setShareQrCode(String shareQrCode) {
        this.shareQrCode = shareQrCode;
        if (adapter != null) {
            // The page source is stored in the adapter and every item is rebound, so views already
            // on screen pick up the new value.
            adapter.setPageSource(shareQrCode);
            adapter.notifyDataSetChanged();
        }
    }

    private void initListView(final Context context) {
        // Uses the single-Context constructor, the only one that builds the player and layout.
        listView = new VideoListView(context);
        adapter = new VideoListAdapter(context);
        listView.setListAdapter(adapter);
        listView.setVisibility(VISIBLE);
        listView.setPlayerCount(1);
        // Each callback checks refreshListener for null, so events before the host sets one are
        // dropped.
        listView.setOnRefreshDataListener(new VideoListView.OnRefreshDataListener() {
            @Override
            public void onLoadMore() {
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }

            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }

            }

            @Override
            public void onVideoChanged(int position, String articleId, String videoId) {
                if (refreshListener != null) {
                    refreshListener.onVideoChanged(position, articleId, videoId);
                }
            }
        });
        // -1 is MATCH_PARENT in both dimensions, so the list fills this layout.
        LayoutParams params = new LayoutParams(-1, -1);
        addView(listView, params);
    }

    /**
     * 隐藏并暂停播放
     */
    public void hide() {
        if (listView != null) {
            // Hiding always pauses playback and sets the list's paused flag.
            listView.setHidden(true);
        }
    }

    public VideoPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setVideoList(ArrayList<VideoItem> itemViews, int position, boolean hasMore) {
        // Ends any refresh in progress and replaces the list's data; the position argument is
        // handed on unchanged.
        if (listView != null) listView.setVideoList(itemViews, position, hasMore);
    }

    /**
     * 追加列表
     *
     * @param itemViews
     * @param hasMore
     */
    public void addVideoList(ArrayList<VideoItem> itemViews, boolean hasMore) {
        if (listView != null) listView.addVideoList(itemViews, hasMore);
    }

    /**
     * 更新推荐数据
     *
     * @param article
     */
    public void updateArticle(ArticleDetail article) {
        if (listView != null) listView.updateArticle(article);
    }

    /**
     * 设置视频播放鉴权数据
     *
     * @param videoPlayAuthItems
     */
    public void prepareAuth(ArrayList<VideoPlayAuth.VideoPlayAuthItem> videoPlayAuthItems) {
        // The list accepts the auth only when its video id matches the item currently shown.
        if (listView != null) listView.prepareAuth(videoPlayAuthItems);
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        if (listView != null) {
            // Removes the player view from its item and stops playback; a later page change
            // re-attaches it.
            listView.stop();
        }
    }
}
