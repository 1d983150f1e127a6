/*
 * Holds the user's chosen media clips as a reorderable strip, with an optional header and footer
 * around the media rows. View types are 0 for the header, 1 for the footer and 2 for a media row;
 * getMediaPosition converts an adapter position into a list index. A running totalDuration, in
 * rounded whole seconds, is updated by addMedia, removeSelected and recalculateTotalDuration. The
 * callback receives the new total with a flag that is true when the total exceeds maxDuration.
 * selectedIndex and selectedHolder track the highlighted clip across clicks, removals and drag
 * swaps.
 */
package com.welnelin.mishifeng.video.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.MediaInfo;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.video.utils.MediaImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已选择视频列表
 */
public class SelectedMediaAdapter extends RecyclerView.Adapter<SelectedMediaAdapter.SelectedMediaViewHolder> implements View.OnClickListener {
    /**
     * Sum of per-clip durations, each divided by 1000 and rounded before adding.
     */
    private long totalDuration;
    private List<MediaInfo> mediaList = new ArrayList<>();
    // 记录当前选中的视频index
    private int selectedIndex = 0;
    private SelectedMediaViewHolder selectedHolder;
    private View footerView;
    private View headerView;
    private OnItemViewCallback callback;
    private MediaImageLoader imageLoader;
    /**
     * Limit compared with totalDuration to set the over-limit flag passed to the callback.
     */
    private long maxDuration;

    public SelectedMediaAdapter(MediaImageLoader imageLoader, long maxDuration) {
        super();
        this.imageLoader = imageLoader;
        this.maxDuration = maxDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Rebuilds the total from scratch rather than adjusting it. Math.round rounds half up, so
     * clips of 2500 and 1499 give 3 + 1 = 4.
     */
    public long recalculateTotalDuration() {
        totalDuration = 0;
        for (MediaInfo mediaInfo : mediaList) {
            int duration = Math.round(mediaInfo.duration / 1000.0f);
            totalDuration += duration;
        }

        if (callback != null) {
            callback.onTotalDurationChanged(totalDuration, totalDuration > maxDuration);
        }
        return totalDuration;
    }

    /**
     * Removes the clip at selectedIndex, subtracts its rounded duration, resets the selection to
     * the first item and refreshes the whole list. Returns the removed index, or -1 when the index
     * is out of range or the entry is null.
     */
    public int removeSelected() {
        if (selectedIndex < mediaList.size() && selectedIndex >= 0) {
            final MediaInfo media = mediaList.get(selectedIndex);
            if (media != null) {
                int removePosition = selectedIndex;
                int duration = Math.round(media.duration / 1000.0f);
                totalDuration = totalDuration - duration;
                mediaList.remove(selectedIndex);
                selectedIndex = 0;
                notifyDataSetChanged();
                if (callback != null) {
                    if (totalDuration > maxDuration) {
                        callback.onTotalDurationChanged(totalDuration, true);
                    } else {
                        callback.onTotalDurationChanged(totalDuration, false);
                    }
                }
                return removePosition;
            }
        }

        return -1;
    }

    public List<MediaInfo> getDataList() {
        return mediaList;
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for each of the header and footer when they are set.
        return mediaList.size() + (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1);
    }

    // 区别不同类型的Item
    @Override
    public int getItemViewType(int position) {
        // With neither header nor footer, every row is a media row.
        if (headerView == null && footerView == null) {
            return 2;
        }

        if (position == 0 && headerView != null) {
            return 0;
        } else if (position == getItemCount() - 1 && footerView != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (callback != null) {
            SelectedMediaViewHolder holder = (SelectedMediaViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // Clicking the already selected row does nothing. selectedIndex stores the adapter
            // position, which matches the mediaList index only while no header view is set.
            if (selectedIndex != position) {
                if (selectedHolder != null) {
                    selectedHolder.setSelected(false);
                }
                holder.setSelected(true);
                selectedIndex = position;
                selectedHolder = holder;
                callback.onMediaSelected(mediaList.get(selectedIndex), selectedIndex);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Does not notify the adapter, so the footer row appears on the next refresh.
     */
    public void setFooterView(View footer) {
        footerView = footer;

    }

    @Override
    public void onBindViewHolder(@NonNull SelectedMediaViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            MediaInfo media = mediaList.get(getMediaPosition(position));
            if (media != null) {
                holder.bind(position, media);
            }
            // Resets a stale index after removals so it does not point past the list.
            if (selectedIndex > mediaList.size()) {
                selectedIndex = 0;
            }

            if (getMediaPosition(position) == selectedIndex) {
                holder.setSelected(true);
                selectedHolder = holder;
            } else {
                holder.setSelected(false);
            }

            // This check runs after the previous one, so its comparison with the raw adapter
            // position decides the final highlight. The two checks agree when there is no header.
            if (selectedIndex == position) {
                holder.setSelected(true);
                selectedHolder = holder;
            } else {
                holder.setSelected(false);
            }

            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);
        } else if (getItemViewType(position) == 1) {
            // The footer gets its own listener because its holder has no bound media for the
            // shared click handler.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onFooterClick();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @NonNull
    @Override
    public SelectedMediaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Header and footer rows reuse the views given to the adapter, and they use the
        // one-argument holder, so bind and setSelected do nothing for them.
        if (headerView != null && viewType == 0) {
            return new SelectedMediaViewHolder(headerView);
        }
        if (footerView != null && viewType == 1) {
            return new SelectedMediaViewHolder(footerView);
        }
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.publish_layout_selected_video_edit_item, viewGroup, false);
        final SimpleDraweeView photoView = itemView.findViewById(R.id.iv_photo);
        final TextView tvDuration = itemView.findViewById(R.id.tv_duration);

        return new SelectedMediaViewHolder(itemView, photoView, tvDuration, imageLoader);
    }

    /**
     * Adds the clip and its rounded duration, but neither notifies the adapter nor calls the
     * callback.
     */
    public void addMedia(MediaInfo media) {
        mediaList.add(media);
        int duration = Math.round(media.duration / 1000.0f);
        totalDuration = totalDuration + duration;
    }

    /**
     * The selection follows the moved item: if the selected clip is dragged from 1 to 3,
     * selectedIndex becomes 3. If a clip is dragged onto the selected slot, the selection moves to
     * the source position. Adapter positions are used directly as mediaList indices here.
     */
    public void swapItems(SelectedMediaViewHolder source, SelectedMediaViewHolder target) {
        int sourcePosition = source.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        if (sourcePosition == selectedIndex) {
            selectedIndex = targetPosition;
        } else if (targetPosition == selectedIndex) {
            selectedIndex = sourcePosition;
        }
        Collections.swap(mediaList, sourcePosition, targetPosition);
        source.updatePosition(targetPosition);
        target.updatePosition(sourcePosition);
        notifyItemMoved(sourcePosition, targetPosition);
    }

    public int getMediaPosition(int position) {
        // With a header present, adapter position 1 is list index 0.
        return headerView != null ? position - 1 : position;
    }

    public void setOnItemViewCallback(OnItemViewCallback callback) {
        this.callback = callback;
    }

    public static class SelectedMediaViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private TextView durationView;
        private CardView cardView;
        private ImageView maskView;

        public SelectedMediaViewHolder(View itemView, SimpleDraweeView photoView, TextView durationView, MediaImageLoader imageLoader) {
            super(itemView);
            this.photoView = photoView;
            this.durationView = durationView;
            cardView = itemView.findViewById(R.id.id_photo);
            maskView = itemView.findViewById(R.id.iv_mask);
        }

        public SelectedMediaViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position, MediaInfo media) {
            if (photoView == null) {
                return;
            }
            if (media != null) {
                try {
                    // Builds a file-scheme URI from the local path so the image view loads the
                    // clip's frame from disk.
                    Uri uri = new Uri.Builder().scheme("file").path(media.filePath).build();
                    photoView.setImageURI(uri);
                    int duration = Math.round(media.duration / 1000.0f);
                    // A duration of 2500 displays as "3s".
                    String durationShow = String.format("%ss", duration);
                    durationView.setText(durationShow);
                } catch (Throwable throwable) {
                    // Loading or formatting errors are caught and printed, so one bad clip does
                    // not break the list.
                    throwable.printStackTrace();
                }
            }
        }

        public void updatePosition(int position) {

        }

        public void setSelected(boolean selected) {
            // Header and footer holders have no card view, so selection changes are ignored for
            // them.
            if (cardView == null) {
                return;
            }
            if (selected) {
                cardView.setCardBackgroundColor(itemView.getContext().getResources().getColor(R.color.colorAccent));
                maskView.setVisibility(View.VISIBLE);
            } else {
                cardView.setCardBackgroundColor(itemView.getContext().getResources().getColor(R.color.transparent));
                maskView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnItemViewCallback {

        void onMediaSelected(MediaInfo media, int position);

        /**
         * depressed is true when totalDuration is greater than maxDuration; equal values count as
         * within the limit.
         */
        void onTotalDurationChanged(long totalDuration, boolean depressed);

        void onFooterClick();

    }
}
