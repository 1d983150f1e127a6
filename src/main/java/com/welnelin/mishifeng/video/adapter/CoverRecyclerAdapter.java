/*
 * Shows one thumbnail per equal time segment of a video file so the user can pick a cover frame.
 * The constructor splits the video's total duration by the item count; each segment's timestamp
 * comes from getFrameTimestamps using a 1-based index. Bitmaps arrive asynchronously from the
 * thumbnail fetcher and are kept in a cache keyed by that index. cacheBitmaps can prefetch every
 * segment, and binding reads the cache before requesting a frame. A click moves the highlight mask
 * to the new item and passes that item's timestamp to the listener.
 */
package com.welnelin.mishifeng.video.adapter;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.video.VideoCoverSelectedActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 视频缩略图封面选择适配器
 */
public class CoverRecyclerAdapter extends RecyclerView.Adapter<CoverRecyclerAdapter.ThumbnailViewHolder> implements View.OnClickListener {

    private OnItemClickListener itemClickListener;

    /**
     * Length of one thumbnail segment, in the fetcher's time unit.
     */
    private long segmentDuration = 0;

    // 记录当前选中的封面
    private int selectedPosition = 0;

    // 保存原始帧位图
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    /**
     * The holder that currently shows the selected mask, so a click can clear it without
     * rebinding.
     */
    private ThumbnailViewHolder selectedHolder;

    // 缩略图提取
    private AliyunIThumbnailFetcher thumbnailFetcher;

    private int thumbnailCount;

    public CoverRecyclerAdapter(VideoCoverSelectedActivity context, int count, String filePath, int frameWidth, int frameHeight) {
        thumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
        // The source is added from 0 with an open end, so the whole file is used and
        // getTotalDuration spans all of it.
        thumbnailFetcher.addVideoSource(filePath, 0, Integer.MAX_VALUE, 0);
        // count must be positive, because a zero count throws ArithmeticException in this long
        // division. For example, a total of 10000 with count 10 gives segments of 1000.
        segmentDuration = thumbnailFetcher.getTotalDuration() / count;
        thumbnailCount = count;
        // 设置参数
        thumbnailFetcher.setParameters(frameWidth, frameHeight, AliyunIThumbnailFetcher.CropMode.Mediate, VideoDisplayMode.FILL, 1);
    }

    /**
     * Shows the cached frame for this position if one exists and is not recycled; otherwise it
     * requests the frame and caches it when it arrives.
     */
    private void loadThumbnail(final ThumbnailViewHolder holder, int position) {
        Bitmap cacheBmp = bitmapCache.get(position + 1);
        if (cacheBmp != null && !cacheBmp.isRecycled()) {
            holder.thumbnailView.setImageBitmap(cacheBmp);
        } else {
            thumbnailFetcher.requestThumbnailImage(getFrameTimestamps(position + 1), new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
                @Override
                public void onThumbnailReady(Bitmap bitmap, long l) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // The result is async and the holder may have been rebound to another
                        // position by then, so the image is only set if it still belongs here; the
                        // cache is filled either way.
                        if (holder.getAdapterPosition() == position) {
                            holder.thumbnailView.setImageBitmap(bitmap);
                        }
                        bitmapCache.put(position + 1, bitmap);
                    }
                }

                @Override
                public void onError(int i) {
                }
            });
        }
    }

    /**
     * Takes the 1-based cache key directly, unlike loadThumbnail, which receives an adapter
     * position.
     */
    private void requestFetchThumbnail(int position) {
        thumbnailFetcher.requestThumbnailImage(getFrameTimestamps(position), new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
            @Override
            public void onThumbnailReady(Bitmap bitmap, long l) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmapCache.put(position, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int i) {
            }
        });
    }

    /**
     * Requests every segment from key 1 to thumbnailCount, the same keys loadThumbnail reads.
     */
    public void cacheBitmaps() {
        for (int position = 1; position < thumbnailCount + 1; position++) {
            requestFetchThumbnail(position);
        }
    }

    @Override
    public int getItemCount() {
        return thumbnailCount;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (itemClickListener != null) {
            ThumbnailViewHolder holder = (ThumbnailViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            if (selectedPosition != position) {
                if (selectedHolder != null && selectedHolder.itemView != null) {
                    selectedHolder.setSelected(false);
                }
                holder.setSelected(true);
                selectedPosition = position;
                selectedHolder = holder;
            }
            // Runs even when the same item is clicked again. Adding 1 converts the adapter
            // position to the segment index, so position 2 with segments of 1000 reports 2500.
            itemClickListener.onItemSelected(getFrameTimestamps(selectedPosition + 1));
        }
        // Reports the click to the analytics tracker whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Frees the fetcher; bitmaps already in the cache stay there.
     */
    public void release() {
        if (thumbnailFetcher != null) {
            thumbnailFetcher.release();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_item_cover_selected, parent, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
        holder.thumbnailView = view.findViewById(R.id.iv_thumbnail);
        holder.maskView = view.findViewById(R.id.iv_mask);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        // Keeps a stale selection from pointing past the list, falling back to the first item.
        if (selectedPosition > getItemCount()) {
            selectedPosition = 0;
        }
        loadThumbnail(holder, position);
        if (selectedPosition == position) {
            holder.setSelected(true);
            // Remembered so the next click can unmark this holder.
            selectedHolder = holder;
        } else {
            holder.setSelected(false);
        }
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Index 0 maps to the start of the video; index n maps to the middle of segment n. With
     * segments of 1000, index 1 gives 500 and index 3 gives 2500.
     */
    private long[] getFrameTimestamps(int position) {
        if (position == 0) {
            return new long[]{0};
        }
        return new long[]{segmentDuration / 2 + (position - 1) * segmentDuration};
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        ImageView maskView;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
        }

        public void setSelected(boolean selected) {
            if (selected) {
                maskView.setBackgroundResource(R.drawable.publish_bg_cover_selected);
            } else {
                maskView.setBackgroundResource(R.drawable.publish_bg_cover_unselected);
            }
        }
    }

    /**
     * Clears the image so a reused view does not briefly show another position's frame.
     */
    @Override
    public void onViewRecycled(@NonNull ThumbnailViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.thumbnailView != null) {
            holder.thumbnailView.setImageBitmap(null);
        }
    }

    public interface OnItemClickListener {
        boolean onItemSelected(long[] timestamps);
    }
}
