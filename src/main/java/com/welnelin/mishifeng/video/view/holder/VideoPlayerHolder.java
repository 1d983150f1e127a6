/*
 * Binds one VideoItem into a pager page: bindItem sizes the video container to the screen, loads
 * the thumbnail, hands the item to the control and detail layouts, then runs updateDetail. Player
 * code reaches the container, thumbnail and control bar through the getters and pushes later
 * changes through updateDetail, updatePlayState and updateProgress. bindItem must run first, since
 * updateDetail reads the item it stores.
 */
package com.welnelin.mishifeng.video.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.android.common.utils.Screen;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.video.R;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.mishifeng.video.widget.VideoControlLayout;
import com.welnelin.mishifeng.video.widget.VideoDetailLayout;

public class VideoPlayerHolder extends RecyclerView.ViewHolder {
    private FrameLayout videoContainer;
    private SimpleImageView thumbnailView;
    private VideoControlLayout controlLayout;
    private VideoDetailLayout detailLayout;
    private VideoItem itemData;
    public VideoPlayerHolder(@NonNull View itemView) {
        super(itemView);
        videoContainer = itemView.findViewById(R.id.fl_video_container);
        thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
        controlLayout = itemView.findViewById(R.id.layout_video_control);
        detailLayout = itemView.findViewById(R.id.layout_video_detail);
    }

    public void bindItem(VideoItem item) {
        itemData = item;
        // A height of zero or less is replaced by 100 in the item itself, so the width/height
        // division below has a positive divisor and the thumbnail load gets that height too.
        if (item.getHeight() <= 0) {
            item.setHeight(100);
        }
        float controlHeightDp = 60f;
        int controlHeight = DipUtil.dipToPx(itemView.getContext(), controlHeightDp);
        int videoHeight = DipUtil.getHeightByRatio(9, 16, Screen.getInstance().screenWidth);
        int screenHeightWithStatusBar = Screen.getInstance().screenHeight + Screen.getInstance().statusBarHeight;
        // Stretches the video so that it and the 60 dp bar together fill the screen plus status
        // bar. For example, with a 1920 px ratio height, a 180 px bar and 2280 px in all, 2100 <
        // 2280, so the height becomes 2280 - 180 = 2100.
        if (videoHeight + controlHeight < screenHeightWithStatusBar) {
            videoHeight = screenHeightWithStatusBar - controlHeight;
        }
        // Reached only when the gap is positive but narrower than the bar. The branch above leaves
        // a gap exactly equal to the bar, so the two never both apply. Here the video takes the
        // plain screen height.
        if (screenHeightWithStatusBar > videoHeight && screenHeightWithStatusBar - videoHeight < controlHeight) {
            videoHeight = Screen.getInstance().screenHeight;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
        lp.width = DipUtil.getWidthByRatio(9, 16, videoHeight);
        lp.height = videoHeight;
        // When width divided by height is nonzero, the container spans the full screen width in
        // place of the width getWidthByRatio derived from the height.
        if (item.getWidth() / item.getHeight() != 0) {
            lp.width = Screen.getInstance().screenWidth;
            lp.height = videoHeight;
        }
        videoContainer.setLayoutParams(lp);
        if (!TextUtils.isEmpty(item.getThumbnail())) {
            thumbnailView.loadImage(item.getThumbnail(), item.getWidth(), item.getHeight());
        } else {
            thumbnailView.setImageBitmap(null);
        }
        controlLayout.setItemData(item);
        detailLayout.setItemData(item);
        updateDetail();
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    public void updateDetail() {
        ArticleDetail detail = itemData.getArticleDetail();
        if (detail != null) {
            detailLayout.setItemData(itemData);
            detailLayout.setItemDetail(detail);
            itemData.setRecommend(detail.getRecommend());
        }
        // Runs whether or not details exist, so each bind or detail refresh leaves the panel
        // collapsed.
        detailLayout.collapse();
    }

    public VideoControlLayout getControlLayout() {
        return controlLayout;
    }

    public void updatePlayState(int position, boolean toggle) {
        // While the detail panel is expanded, only its expand button changes; the bar's visibility
        // and playback are left alone.
        if (detailLayout.isExpanded()) {
            detailLayout.setExpandBtnView(true);
        } else {
            if (position == 1) {
                controlLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                controlLayout.setVisibility(View.VISIBLE);
            }
            controlLayout.setVideoStatus(toggle);
        }
    }

    public void updateProgress(long progress, long duration) {
        detailLayout.setPlayProgress(progress, duration);
        controlLayout.updateProgress(progress, duration);
    }

    public void setShareQrCode(String qrCode) {
        if (detailLayout != null) {
            detailLayout.setShareQRCode(qrCode);
        }
    }
}
