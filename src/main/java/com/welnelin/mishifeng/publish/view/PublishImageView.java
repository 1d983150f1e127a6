/*
 * A thin subclass of SubsamplingScaleImageView that adds only the two usual constructors, so all
 * panning, zooming and tiled decoding come from the library class.
 */
package com.welnelin.mishifeng.publish.view;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * The pan-and-zoom picture of the album's square preview (PhotoPreviewFragment), which frames the
 * photo that will be cut.
 */
public class PublishImageView extends SubsamplingScaleImageView {

    public PublishImageView(Context context) {
        super(context);
    }

    public PublishImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
