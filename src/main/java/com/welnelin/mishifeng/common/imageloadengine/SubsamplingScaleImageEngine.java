/*
 * Image engine for the MNImageBrowser viewer. It hides the browser's own ImageView and shows the
 * picture in a Fresco-backed BigImageView found in the page's root view. Strings starting with
 * "http" load as URIs, and anything else loads as a local file path. Before loading, it installs a
 * callback that tunes the subsampling view once the file is fetched, plus a click listener that
 * closes the browser.
 */
package com.welnelin.mishifeng.common.imageloadengine;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welnelin.mishifeng.common.R;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.FrescoImageViewFactory;
import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;

import timber.log.Timber;

public class SubsamplingScaleImageEngine implements ImageEngine {
    @Override
    public void loadImage( Context context,  String imageUrl,  ImageView imageView,  View loadingView,  View rootView) {
        // The ImageView is hidden before any early return, so a missing root view, BigImageView or
        // URL leaves the page with no image shown.
        imageView.setVisibility(View.GONE);
        if(rootView == null){
            return;
        }
        BigImageView bigImageView = rootView.findViewById(R.id.mBigImage);
        //设置ImageView加载出来的样式为Fresco
        if (bigImageView == null) {
            return;
        }
        bigImageView.setImageViewFactory(new FrescoImageViewFactory());

        if(imageUrl == null){
            return;
        }
        Uri finalUri;
        // The case-sensitive prefix also matches "https"; a path like "/sdcard/a.jpg" becomes a
        // file: URI with that path.
        if(imageUrl.startsWith("http")){
            finalUri =  Uri.parse(imageUrl);
        }else {
            finalUri = new Uri.Builder().scheme("file").path(imageUrl).build();
        }

        //加载图片缩放loader
        setupBigImage(bigImageView);

        //SSIV加载图片
        bigImageView.showImage(finalUri);
    }
    /**
     * 设置大图
     */
    private void setupBigImage(BigImageView bigImageView) {
        // Of these callbacks, only onSuccess and onFail do anything; the rest are empty.
        bigImageView.setImageLoaderCallback(new ImageLoader.Callback() {
            @Override
            public void onSuccess(File image) {
                // All tuning is skipped when getSSIV returns null.
                SubsamplingScaleImageView ssiv = bigImageView.getSSIV();
                if (ssiv != null) {

                    //setting infos
                    ssiv.setMinimumDpi(80);
                    // The image follows its EXIF orientation so rotated photos display upright,
                    // and the minimum DPI of 80 limits how far it can be zoomed in.
                    ssiv.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

                    ssiv.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                        @Override
                        public void onReady() {
                        }

                        @Override
                        public void onImageLoaded() {
                            //加载完成后可以手动配置某些事件
                            ssiv.setDoubleTapZoomDpi(80);
                            // Double-tap zoom is set up after the full image loads: a 200 ms
                            // animation that keeps the tapped point fixed, with the
                            // double-tap-and-drag quick scale turned off.
                            ssiv.setDoubleTapZoomDuration(200);
                            ssiv.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_FIXED);
                            ssiv.setQuickScaleEnabled(false);

                        }

                        @Override
                        public void onPreviewLoadError(Exception e) {
                            // This and the two other error callbacks only print the stack trace.
                            e.printStackTrace();

                        }

                        @Override
                        public void onImageLoadError(Exception e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onTileLoadError(Exception e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onPreviewReleased() {

                        }
                    });
                }
            }

            @Override
            public void onFail(Exception error) {
                // Load failures are only logged; the engine shows no error view.
                Timber.e("图片加载失败异常信息是->%s", error.getMessage());
            }

            @Override
            public void onCacheHit(int imageType, File image) {

            }

            @Override
            public void onCacheMiss(int imageType, File image) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish() {

            }
        });

        // A tap on the image closes the whole browser, then records the click for analytics.
        bigImageView.setOnClickListener(v -> {
            MNImageBrowser.finishImageBrowser();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
