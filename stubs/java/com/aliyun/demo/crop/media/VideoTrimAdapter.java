/*
 * Stand-in for the crop module of the Aliyun short-video demo (com.aliyun.demo.crop), which no
 * registry serves: only the members the app calls. The strip of frames under the crop bar: eight
 * frames spread over the video (or over maxDuration when that is shorter), each as wide as an
 * eighth of the bar.
 */
package com.aliyun.demo.crop.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.svideo.base.widget.VideoSliceSeekBar;

public class VideoTrimAdapter extends BaseAdapter {
    private static final int FRAMES = 8;

    private final Context context;
    private final long span;
    private final FrameExtractor10 extractor;
    private final VideoSliceSeekBar seekBar;

    public VideoTrimAdapter(Context context, long duration, int maxDuration, FrameExtractor10 extractor,
                            VideoSliceSeekBar seekBar) {
        this.context = context;
        this.span = Math.min(duration, maxDuration);
        this.extractor = extractor;
        this.seekBar = seekBar;
    }

    @Override
    public int getCount() {
        return FRAMES;
    }

    @Override
    public Object getItem(int position) {
        return position * span / FRAMES;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int width = Math.max(seekBar.getWidth(), context.getResources().getDisplayMetrics().widthPixels) / FRAMES;
        view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap frame = extractor.getFrameAt((Long) getItem(position));
        view.setImageBitmap(frame);
        return view;
    }
}
