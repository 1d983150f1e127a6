/*
 * Grid cell for a photo or video with a thumbnail, a numbered check badge, an optional duration
 * label and a selection mask. Taps are forwarded to the listener with the photo stored by
 * setPhoto. The adapter drives the display through setCheckNumber, setDuration and
 * updateSelectionMask. The last of these stores inSelectionMode, and while it is true both click
 * handlers only record the click for tracking. setPhoto has to run before any click, because both
 * handlers pass the stored photo.
 */
package com.welnelin.mishifeng.publish.view.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.model.Photo;
import com.welnelin.mishifeng.publish.view.OnPhotoSelectListenter;
import com.welnelin.mishifeng.publish.widget.SquareSimpleDraweeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    private final SquareSimpleDraweeView thumbnail;
    private final TextView checkView;
    private final TextView durationView;
    private final View checkMask;
    private boolean inSelectionMode;
    /**
     * Null until setPhoto is called; this is the value passed to the listener on each tap.
     */
    private Photo photo;

    public PhotoViewHolder(View itemView, OnPhotoSelectListenter listenter) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.medium_thumbnail);
        checkView = itemView.findViewById(R.id.medium_check);
        checkMask = itemView.findViewById(R.id.medium_check_mask);
        durationView = itemView.findViewById(R.id.draft_duration);

        // A tap on the cell body reports onPhotoUnselected, and a tap on the check badge reports
        // onPhotoSelected.
        itemView.setOnClickListener(v -> {
            if (inSelectionMode) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listenter.onPhotoUnselected(photo);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        checkView.setOnClickListener((v) -> {
            if (inSelectionMode) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            listenter.onPhotoSelected(photo);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
    }

    /**
     * Divides the value by 1000 and rounds to whole seconds, then formats it as m:ss. For example,
     * 95400 gives 95 s, shown as 1:35. Zero returns early and leaves the text unchanged.
     */
    private void onMetaDataUpdate(TextView durationView, int width) {
        if (width == 0) {
            return;
        }
        int seconds = Math.round(width / 1000f);
        int min = seconds / 60;
        int second = seconds % 60;

        String minStr = String.format("%d:%02d", min, second);
        durationView.setText(minStr);
    }

    public SquareSimpleDraweeView getThumbnail() {
        return thumbnail;
    }

    public void setCheckNumber(int index) {
        // The index is zero-based and shown plus one, so 0 displays as 1; a negative index shows
        // the unselected background with no text.
        if (index >= 0) {
            checkView.setText(String.valueOf(index + 1));
            checkView.setBackgroundResource(R.drawable.ic_publish_bg_photo_selected);
        } else {
            checkView.setBackgroundResource(R.drawable.ic_publish_bg_photo_unselected);
            checkView.setText("");
        }
    }

    public void setDuration(int duration) {
        // The raw number is set first and replaced by the m:ss text when non-zero; when zero the
        // label is hidden.
        durationView.setText(String.valueOf(duration));
        if (duration == 0) {
            durationView.setVisibility(View.GONE);
        } else {
            durationView.setVisibility(View.VISIBLE);
            onMetaDataUpdate(durationView, duration);
        }
    }

    public void updateSelectionMask(boolean currentSelected, boolean inSelectionMode) {
        this.inSelectionMode = inSelectionMode;
        // In selection mode the mask is a fully opaque white overlay on every cell. Otherwise it
        // shows at 0.2 alpha only on selected cells.
        if (inSelectionMode) {
            checkMask.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.white_alpha_80));
            checkMask.setVisibility(View.VISIBLE);
            checkMask.setAlpha(1);
        } else {
            checkMask.setVisibility(currentSelected ? View.VISIBLE : View.GONE);
            checkMask.setAlpha((float) 0.2);
        }
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }
}
