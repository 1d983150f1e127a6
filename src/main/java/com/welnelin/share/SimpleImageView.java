/*
 * Fresco SimpleDraweeView whose constructors all pass straight to the parent. setAnimImageURI
 * builds a new controller for the given URI string with auto-play on, so an animated image starts
 * playing as soon as it has loaded, and installs it on the view in place of any earlier
 * controller.
 */
package com.welnelin.share;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class SimpleImageView extends SimpleDraweeView {
    public SimpleImageView(Context context) {
        super(context);
    }

    public SimpleImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }
    public SimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SimpleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public SimpleImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setAnimImageURI(String uri) {
        // Fresco must already be initialized for the controller builder to be obtained.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        setController(draweeController);
    }
}
