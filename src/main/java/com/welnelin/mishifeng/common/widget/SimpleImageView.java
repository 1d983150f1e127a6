/*
 * A Fresco drawee view whose loading helpers set the view's size from the image dimensions before
 * attaching a controller for the URL. The height comes from either the screen width or a given
 * width scaled by the image's aspect ratio, or fixed pixel sizes are applied together with
 * decode-time resizing. Each helper can show a placeholder resource and puts it back on failure,
 * logging the error; the return value is the height that was set. getLayoutParams must already be
 * non-null when these helpers run.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.alibaba.android.arouter.utils.TextUtils;
import com.welnelin.android.common.utils.DipUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import timber.log.Timber;

public class SimpleImageView extends SimpleDraweeView {
    public SimpleImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public int loadImage(String url, int origWidth, int origHeight) {
        // Passing 0 as the placeholder means no placeholder resource is shown.
        return loadImageWithPlaceholder(url, origWidth, origHeight, 0);
    }

    public int loadResizedImage(String url, int imageWidth, int imageHeight, int placeholderResid) {
        setImageResource(placeholderResid);
        // An empty URL returns 0 after the placeholder is set, leaving the size and controller
        // unchanged.
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // If either dimension is 0, both become 100 px, and that substituted height is what gets
        // returned.
        if (imageWidth == 0 || imageHeight == 0) {
            imageWidth = 100;
            imageHeight = 100;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = imageHeight;
        layoutParams.width = imageWidth;
        setLayoutParams(layoutParams);
        // The resize options ask the pipeline to decode the image near the view's pixel size
        // rather than at full resolution.
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(layoutParams.width, layoutParams.height))
                .build();
        final DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (placeholderResid != 0) {
                            setImageResource(placeholderResid);
                        }
                        Timber.d("setAnimImageURI Error loading %s", throwable.getMessage());
                    }
                })
                .setUri(url)
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        setController(controller);
        return imageHeight;
    }

    public void setAnimImageURI(String url) {
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .build();
        setController(draweeController);
    }

    public SimpleImageView(Context context) {
        super(context);
    }

    public int loadImageWithPlaceholder(String url, int origWidth, int origHeight, final int placeholderResid) {
        if (placeholderResid != 0) {
            setImageResource(placeholderResid);
        }
        // The height is the display width scaled by the image's height-to-width ratio, so the
        // image fills the screen width.
        int height = scaleHeightToScreen(getContext(), origWidth, origHeight);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        setScaleType(ScaleType.FIT_XY);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (placeholderResid != 0) {
                            setImageResource(placeholderResid);
                        }
                        Timber.d("setAnimImageURI Error loading %s", throwable.getMessage());
                    }
                })
                .setUri(url)
                .setAutoPlayAnimations(true)
                .build();
        setController(draweeController);
        return height;
    }

    public SimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int loadImageWithRatioOverride(String url, int origWidth, int origHeight, int newWidth, final int placeholderResid) {
        if (placeholderResid != 0) {
            setImageResource(placeholderResid);
        }
        int height = scaleHeightToScreen(getContext(), origWidth, origHeight);
        // A positive newWidth replaces the screen width as the target width; otherwise the
        // screen-width height from above is kept.
        if (newWidth > 0) {
            height = scaleDimension(getContext(), newWidth, origWidth, origHeight);
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        setScaleType(ScaleType.FIT_XY);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (placeholderResid != 0) {
                            setImageResource(placeholderResid);
                        }
                        Timber.d("setAnimImageURI Error loading %s", throwable.getMessage());
                    }
                })
                .setUri(url)
                .setAutoPlayAnimations(true)
                .build();
        setController(draweeController);
        return height;
    }

    /**
     * @param context     为空时返回0
     * @param sourceWidth 需要设置的宽
     * @param origWidth   图片的宽
     * @param origHeight  图片的高
     * @return 按图片宽高比换算出的高
     */

    public static int scaleDimension(Context context, int sourceWidth, int origWidth, int origHeight) {
        // A null context or a non-positive dimension returns 0, so callers with unknown image
        // sizes end up with a zero-height view.
        if (context == null || origWidth <= 0 || origHeight <= 0) {
            return 0;
        }
        // Both dimensions are halved by a right shift when the width is above 1; integer
        // truncation slightly alters odd sizes, for example 801x601 becomes 400x300, and a height
        // of 1 becomes 0.
        if (origWidth > 1) {
            origWidth = origWidth >> 1;
            origHeight = origHeight >> 1;
        }
        // The result is sourceWidth times the ratio of the two halved dimensions after each is
        // passed through DipUtil.dpToPx.
        return (int) (sourceWidth * DipUtil.dpToPx(context, origHeight) / DipUtil.dpToPx(context, origWidth));
    }

    public static int scaleHeightToScreen(Context context, int origWidth, int origHeight) {
        if (context == null || origWidth <= 0 || origHeight <= 0) {
            return 0;
        }
        // widthPixels is the current display width in pixels, used here as the target width.
        int editSquareWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (origWidth > 1) {
            origWidth = origWidth >> 1;
            origHeight = origHeight >> 1;
        }
        // The calculation matches scaleDimension, with the display width taking the place of
        // sourceWidth.
        return (int) (editSquareWidth * DipUtil.dpToPx(context, origHeight) / DipUtil.dpToPx(context, origWidth));
    }
}
