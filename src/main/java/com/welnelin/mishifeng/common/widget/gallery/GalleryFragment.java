/*
 * One pager page that shows a single image, either a local file or an http(s) URL, in a zoomable
 * BigImageView. The path comes from the fragment arguments on first creation and from saved state
 * on recreation. getPath exposes it so the pager adapter can find this page's position. Once the
 * image loads, the inner SubsamplingScaleImageView is set up for zoom and orientation, and the
 * other overrides pass lifecycle and visibility changes to the analytics helper.
 */
package com.welnelin.mishifeng.common.widget.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welnelin.mishifeng.common.R;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;

public class GalleryFragment extends Fragment  {

    /**
     * Null until onCreateView runs; while it is null no image is requested.
     */
    private String path;

    public String getPath() {
        return path;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_gallery_view_pager, container, false);
        if(savedInstanceState != null) {
            // On restore the field is read from saved state only while it is still null, so a path
            // this instance already holds is kept.
            if (path == null && savedInstanceState.containsKey("path")) {
                path = savedInstanceState.getString("path");
            }
        } else {
            // Fresh creation expects arguments with a "path" entry, as the gallery adapter sets.
            path = getArguments().getString("path");
        }

        BigImageView bigImageView = (BigImageView) view.findViewById(R.id.mBigImage);
        bigImageView.setImageLoaderCallback(new ImageLoader.Callback() {
            @Override
            public void onCacheHit(int i, File file) {
            }

            @Override
            public void onCacheMiss(int i, File file) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(File file) {
                // When getSSIV returns null, the zoom and orientation setup is skipped.
                final SubsamplingScaleImageView ssiv = bigImageView.getSSIV();
                if (ssiv != null) {
                    // The minimum dpi limits how far the image can be zoomed in, and EXIF
                    // orientation turns photos the way they were taken.
                    ssiv.setMinimumDpi(80);
                    ssiv.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                    ssiv.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                        @Override
                        public void onReady() {
                        }

                        @Override
                        public void onImageLoaded() {
                            // A double tap zooms to the 80 dpi scale over 200 ms with the tapped
                            // point held in place, and quick scale (double tap then drag) is
                            // turned off.
                            ssiv.setDoubleTapZoomDpi(80);
                            ssiv.setDoubleTapZoomDuration(200);
                            ssiv.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_FIXED);
                            ssiv.setQuickScaleEnabled(false);
                        }

                        @Override
                        public void onPreviewLoadError(Exception e) {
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
            public void onFail(Exception e) {
            }

        });
        if(path != null) {
            // Any path starting with "http", which includes https, is parsed as it is; anything
            // else, such as "/sdcard/a.jpg", becomes a URI with the file scheme and that path.
            Uri uri = path.startsWith("http") ? Uri.parse(path) : new Uri.Builder().scheme("file").path(path).build();
            bigImageView.showImage(uri);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved only while a view exists; if the saved bundle lacks the key, the
        // restore branch in onCreateView leaves path unchanged.
        if(getView() != null){
            outState.putString("path", path);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
