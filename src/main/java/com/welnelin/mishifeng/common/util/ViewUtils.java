/*
 * Static helpers that draw views into bitmaps, measure or inflate views, and set up a full-screen
 * image browser with a custom overlay. The two capture methods differ in who sets the size.
 * captureBitmap forces a measure and layout at the given size before drawing. captureViewBitmap
 * draws the view at the size its last layout gave it. showImageBrowser binds the back, delete and
 * next-step buttons inside the caller's overlay view, then configures MNImageBrowser with that
 * overlay as its shade view and keeps a "current/total" counter in step with paging.
 */
package com.welnelin.mishifeng.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.imageloadengine.SubsamplingScaleImageEngine;
import com.welnelin.mishifeng.common.model.ArticleLocal;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.widget.gallery.DeleteBottomDialogFragment;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    /**
     * EXACTLY specs plus a layout at (0,0) give even a detached view a definite size before
     * drawing, and the view keeps that layout afterwards. Width and height must be positive,
     * because Bitmap.createBitmap rejects zero or negative sizes.
     */
    public static Bitmap captureBitmap(View view, int width, int height) {
        Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(screenshot);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(c);

        return screenshot;
    }

    /**
     * UNSPECIFIED specs place no limit from a parent, so the result is the view's natural content
     * width.
     */
    public static int measureViewWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    /**
     * Uses the size from the view's last layout, so it must be called after the view has been laid
     * out. Before that its width and height are 0, which Bitmap.createBitmap rejects.
     */
    public static Bitmap captureViewBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * A null root means the root element's layout_ attributes are not turned into LayoutParams, so
     * whoever adds the view to a parent must supply them.
     */
    public static View inflateView(Context context, int layoutResId) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        return mInflater.inflate(layoutResId, null);
    }

    /**
     * The position argument is zero-based, and the counter shows it plus one: position 2 of 5
     * images reads "3/5". isDelete only controls whether the delete icon is visible. isFrom shows
     * the next-step button and also turns on the browser's own indicator through
     * setIndicatorHide(!isFrom).
     */
    @SuppressLint("SetTextI18n")
    public static void showImageBrowser(View view, final TextView tvCurrent, final Context context, int position, View customOverlay, ArrayList<String> imageDatas, boolean isDelete, final List<UploadPhotoItem> uploadPhotos, final List<PhotoItem> photos, boolean isFrom) {
        ImageView img_back = view.findViewById(R.id.iv_back);
        img_back.setOnClickListener(v -> {
            MNImageBrowser.finishImageBrowser();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tvCurrent.setText((position + 1) + "/" + imageDatas.size());
        ImageView img_del = view.findViewById(R.id.iv_delete);
        SuperTextView next_step = view.findViewById(R.id.tv_next_step);
        if (isDelete) {
            img_del.setVisibility(View.VISIBLE);
        } else {
            img_del.setVisibility(View.GONE);
        }
        img_del.setOnClickListener(v -> {
            int uploadId = 0;
            String uploadTag = "";
            if (uploadPhotos != null) {
                // The browser's current page is used as the index, so uploadPhotos and photos must
                // line up one-to-one with imageDatas. uploadPhotos is checked first. If both lists
                // are null, the dialog gets id 0 and an empty tag.
                uploadId = uploadPhotos.get(MNImageBrowser.getCurrentPosition()).getId();
                uploadTag = uploadPhotos.get(MNImageBrowser.getCurrentPosition()).getUri().getPath();
            } else if (photos != null) {
                uploadId = photos.get(MNImageBrowser.getCurrentPosition()).getId();
                uploadTag = photos.get(MNImageBrowser.getCurrentPosition()).getPath();
            }
            DeleteBottomDialogFragment bottomSheetDialogFragment = DeleteBottomDialogFragment.newInstance(uploadId, uploadTag);
            bottomSheetDialogFragment.show(MNImageBrowser.getCurrentActivity().getSupportFragmentManager(), "Custom Bottom Sheet");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        if (isFrom) {
            next_step.setVisibility(View.VISIBLE);
        } else {
            next_step.setVisibility(View.GONE);
        }

        // Builds a new article draft with local id -1 that holds the photos list, then opens the
        // publish route through the login-required navigation.
        next_step.setOnClickListener(v -> {
            ArticleLocal articleLocal = new ArticleLocal();
            articleLocal.setLocalId(-1L);
            articleLocal.setPhoto(photos);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_create_article", articleLocal);
            JumpService.navigateLoginRequired("/publish/article/", bundle, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        MNImageBrowser browser = MNImageBrowser.with(context);
        browser.setCurrentPosition(position);
        //设置图片加载引擎
        browser.setImageEngine(new SubsamplingScaleImageEngine());
        //设置图片集合
        browser.setImageList(imageDatas);
        //设置页面切换效果
        browser.setTransformType(AppConst.defaultTransformType);
        //设置指示器样式
        browser.setIndicatorType(AppConst.indicatorType);
        // 设置屏幕方向
        browser.setScreenOrientationType(AppConst.screenOrientation);
        // 设置自定义布局
        browser.setCustomImageViewLayoutResId(R.layout.common_layout_custom_image_view_big);
        // The overlay holding the back, delete and next-step buttons becomes the browser's shade
        // layer, so the listeners set above act inside the browser screen.
        browser.setCustomShadeView(view);
        // 页面切换时更新指示文字
        browser.setOnPageChangeListener(position1 -> tvCurrent.setText((position1 + 1) + "/" + MNImageBrowser.getImageList().size()));
        browser.setIndicatorHide(!isFrom);
        browser.show(customOverlay);
    }
}
