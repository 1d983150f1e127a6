/*
 * Shows one photo at a time in a zoomable view and records the user's pan and zoom on that Photo.
 * It also offers a static helper that writes a resized, optionally square-cropped JPEG of a photo.
 * The photo to show comes from the activity-scoped PreviewImageViewModel, and each change fetches
 * a decoded image through the Fresco pipeline. A result is dropped if another photo was chosen in
 * the meantime. Decoded image references are kept per photo in loadedReferences, and they are
 * closed when their photo leaves PhotoGirdViewModel's selection or when the view is destroyed.
 * saveResizedBitmap reads the scale and center recorded here to choose its crop.
 */
package com.welnelin.mishifeng.publish.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.common.utils.Screen;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.BundleAwareViewModelFactory;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.model.Photo;
import com.welnelin.mishifeng.publish.viewmodel.PhotoGirdViewModel;
import com.welnelin.mishifeng.publish.viewmodel.PreviewImageViewModel;
import com.facebook.animated.gif.GifImage;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class PhotoPreviewFragment extends Fragment {
    private PublishImageView photoView;
    private PhotoGirdViewModel photoGridViewModel;
    private PreviewImageViewModel previewViewModel;
    ImageView zoomButton;
    /**
     * The photo now shown. The state listener and the zoom button write pan and zoom into it, and
     * async loads compare their photo against it to drop stale results.
     */
    private Photo currentPhoto;
    /**
     * Holds each shown photo's decoded image reference open, so the bitmap handed to the view
     * stays valid while it is displayed.
     */
    HashMap<Photo, CloseableReference> loadedReferences = new HashMap<>();

    /**
     * When isDestroy is false, references for photos still in the selected list are kept and every
     * other reference is closed. When isDestroy is true, all references are closed.
     */
    private void releaseUnusedReferences(boolean isDestroy) {
        for (Map.Entry<Photo, CloseableReference> photoCloseableReferenceEntry : loadedReferences.entrySet()) {
            if (photoGridViewModel.getSelectedPhotos().indexOf(photoCloseableReferenceEntry.getKey()) != -1 && !isDestroy) {
                continue;
            }
            if (photoCloseableReferenceEntry.getValue() != null) {
                photoCloseableReferenceEntry.getValue().close();
            }
        }
    }


    /**
     * 预览图片的大小
     */
    public static Size getPreviewSize() {
        // Each side is at least 1080 by 1920 and grows with a larger screen. A 720x1280 screen
        // gives 1080x1920, and a 1440x3040 screen gives 1440x3040. Used as the decode resize
        // bounds here and in saveResizedBitmap.
        return new Size(Math.max(1080, Screen.getInstance().screenWidth), Math.max(1920, Screen.getInstance().screenHeight));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publish_fragment_photo, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All references are closed when the view goes away.
        releaseUnusedReferences(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view models are scoped to the activity rather than the fragment, so the preview
        // photo and the selection are shared with whatever else in that activity uses them.
        previewViewModel = new ViewModelProvider(getActivity(), new BundleAwareViewModelFactory(savedInstanceState, new ViewModelProvider.NewInstanceFactory())).get(PreviewImageViewModel.class);
        photoGridViewModel = new ViewModelProvider(getActivity(), new BundleAwareViewModelFactory(savedInstanceState, new ViewModelProvider.NewInstanceFactory())).get(PhotoGirdViewModel.class);
        // The observer is bound to the fragment, not to its view. Removing earlier observers first
        // stops a second subscription when the view is recreated while the fragment instance lives
        // on.
        previewViewModel.getPreviewPhoto().removeObservers(PhotoPreviewFragment.this);
        previewViewModel.getPreviewPhoto().observe(PhotoPreviewFragment.this, photo -> {
            showPhoto(photo);
        });
        zoomButton = view.findViewById(R.id.iv_zoom);
        photoView = view.findViewById(R.id.iv_photo);
        photoView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        photoView.setMinimumScaleType(3);
        photoView.setOnImageEventListener(new MyDefaultOnImageEventListener());
        photoView.setDebug(false);
        photoView.setMinimumDpi(30);
        // Each user pan or zoom is stored on currentPhoto and marks it as moved. showPhoto then
        // restores that view the next time this photo is shown, and saveResizedBitmap crops around
        // it.
        photoView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onScaleChanged(float newScale, int origin) {
                currentPhoto.setScale(newScale);
                currentPhoto.setMoveAndScale(true);
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                currentPhoto.setCenterX(newCenter.x);
                currentPhoto.setCenterY(newCenter.y);
                currentPhoto.setMoveAndScale(true);
            }
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);
    }

    private class MyDefaultOnImageEventListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {
        @Override
        public void onImageLoadError(Exception e) {
            super.onImageLoadError(e);
            ToastUtils.showToast("无法加载图片");
            Timber.d("onImageLoadError %s", e.getMessage());
        }
    }

    /**
     * Receives the result of saveResizedBitmap. On success it gets true with the written file's
     * path, size and dimensions; on a failed decode or exception it gets false with null.
     */
    public interface OnPhotoItemListener {
        void onItemProcessed(boolean result, PhotoItem photoItem);
    }

    /**
     * 修改图片大小保存至本地
     */
    public static boolean saveResizedBitmap(final Photo photo, final String path, final OnPhotoItemListener callback, boolean needCrop) {
        // Decodes the file at the photo's path within the preview-size bounds, then writes a JPEG
        // to path and updates the photo's width, height, size and cut path on success. The method
        // returns false on every path, so the outcome reaches the caller only through callback. If
        // building the request throws, only a log line is written and callback is not called.
        int maxWidth = getPreviewSize().getWidth();
        int maxHeight = getPreviewSize().getHeight();
        try {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(new Uri.Builder().scheme("file").path(photo.getPath()).build())
                    .setResizeOptions(new ResizeOptions(maxWidth, maxHeight))
                    .build();
            DataSource<CloseableReference<CloseableImage>> closeableReferenceDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            // CallerThreadExecutor runs the subscriber on whichever thread delivers the result
            // instead of posting to the UI thread, so cropping and the file write happen on that
            // delivering thread.
            closeableReferenceDataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap == null) {
                        if (callback != null) {
                            callback.onItemProcessed(false, null);
                        }
                        return;
                    }

                    try {
                        //是否需要裁剪宽高为screenSize的正方形
                        if (needCrop) {
                            //宽度显示不全
                            if (bitmap.getWidth() * photo.getScale() <= Screen.getInstance().screenWidth && bitmap.getHeight() > bitmap.getWidth()) {
                                // Worked example, with screen width 1080, bitmap 1000x2000, scale
                                // 1 and center (500, 1000): y = 1000 - 540 = 460, width =
                                // min(1000, 1000) = 1000 and height = 1080. The result is a
                                // full-width band around the center.
                                float y = photo.getCenter().y - Screen.getInstance().screenWidth / 2.0f / photo.getScale();
                                float widthWithScale = Screen.getInstance().screenWidth / photo.getScale();
                                bitmap = Bitmap.createBitmap(bitmap, 0, (int) y, Math.min(Math.round(photo.getCenter().x * 2), bitmap.getWidth()), Math.round(widthWithScale));
                            }
                            //高度显示不全
                            else if (bitmap.getHeight() * photo.getScale() <= Screen.getInstance().screenWidth && bitmap.getHeight() < bitmap.getWidth()) {
                                // Worked example, with screen width 1080, bitmap 2000x1000, scale
                                // 1 and center (1000, 500): x = 1000 - 540 = 460, width = 1080 and
                                // height = min(1000, 1000) = 1000.
                                float x = photo.getCenter().x - Screen.getInstance().screenWidth / 2.0f / photo.getScale();
                                float heightWithScale = Screen.getInstance().screenWidth / photo.getScale();
                                bitmap = Bitmap.createBitmap(bitmap, Math.round(x), 0, Math.round(heightWithScale), Math.min(Math.round(photo.getCenter().y * 2), bitmap.getHeight()));
                            }
                            //均显示完全
                            else if (bitmap.getWidth() * photo.getScale() >= Screen.getInstance().screenWidth && bitmap.getHeight() * photo.getScale() >= Screen.getInstance().screenWidth) {
                                // Cuts a square of side screenWidth / scale around the recorded
                                // center. Screen width 1080, scale 2 and center (800, 600) give x
                                // 530, y 330 and side 540.
                                float x = photo.getCenter().x - Screen.getInstance().screenWidth / 2.0f / photo.getScale();
                                float y = photo.getCenter().y - Screen.getInstance().screenWidth / 2.0f / photo.getScale();
                                float w = Screen.getInstance().screenWidth / photo.getScale();
                                float h = Screen.getInstance().screenWidth / photo.getScale();
                                bitmap = Bitmap.createBitmap(bitmap, Math.round(x), Math.round(y), Math.round(w), Math.round(h));
                            }
                            //原图大小
                            else if (Math.max(bitmap.getHeight(), bitmap.getWidth()) < Screen.getInstance().screenWidth) {
                                // An image whose longer side is under the screen width is copied
                                // whole, with no crop.
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                            } else {
                                // No crop rule matches here. The null bitmap makes compress throw,
                                // and the catch below turns that into a false callback.
                                bitmap = null;
                            }
                        }
                        boolean result;
                        File file = new File(path);
                        FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
                        try {
                            //压缩方式
                            result = bitmap.compress(Bitmap.CompressFormat.JPEG,
                                    PhoneUtils.isWeakNetwork(BaseApplication.getInstance()) ? 76 : 80, fos);
                            if (result) {
                                photo.setWidth(bitmap.getWidth());
                                photo.setHeight(bitmap.getHeight());
                                // The size is read back from the file just written, not estimated
                                // from the bitmap.
                                photo.setSize(new File(path).length());
                                photo.setCutPath(path);
                            }
                            Timber.d("saveBitmapToFile  resizedBitmap path: %s  ", path);
                            if (callback != null) {
                                // The callback also fires when compress returned false. In that
                                // case the PhotoItem carries the photo's earlier cut path and
                                // dimensions, which were not updated.
                                callback.onItemProcessed(result, new PhotoItem(photo.getCutPath(), photo.getWidth(), photo.getHeight(), photo.getSize()));
                            }

                        } catch (Exception e) {
                            Timber.d("createBitmap  resizedBitmap error %s ", e.getMessage());
                            if (callback != null) {
                                callback.onItemProcessed(false, null);
                            }
                        } finally {
                            // The stream is closed on each path once it is open; a failure while
                            // closing is caught by the outer catch.
                            fos.close();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onItemProcessed(false, null);
                        }
                    }

                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (callback != null) {
                        callback.onItemProcessed(false, null);
                    }
                    // The data source is closed here only when a failure cause is present.
                    if (dataSource != null && dataSource.getFailureCause() != null) {
                        dataSource.getFailureCause().printStackTrace();
                        dataSource.close();
                    }
                }
            }, CallerThreadExecutor.getInstance());
        } catch (Exception e) {
            Timber.d("saveBitmapToFile error: %s image: %s ", e.getMessage(), photo.getPath());
        }
        return false;
    }

    /**
     * 显示图片
     */
    @SuppressLint("CheckResult")
    private void showPhoto(Photo photo) {
        // A null photo is ignored, and the image already on screen stays.
        if (photo == null) {
            return;
        }
        // Set before the async fetch, so the result handler can tell whether the user has moved to
        // another photo since.
        currentPhoto = photo;
        final int maxWidth = getPreviewSize().getWidth();
        final int maxHeight = getPreviewSize().getHeight();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(new Uri.Builder().scheme("file").path(currentPhoto.getPath()).build())
                .setResizeOptions(new ResizeOptions(maxWidth, maxHeight))
                .build();
        DataSource<CloseableReference<CloseableImage>> closeableReferenceDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        // UiThreadImmediateExecutorService delivers on the main thread, which the view and button
        // calls below need.
        closeableReferenceDataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                // Intermediate results are skipped, and only the final decoded image is used.
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> ref = dataSource.getResult();
                // A result for a photo that is no longer current is closed at once and dropped, so
                // it never enters loadedReferences.
                if (photo != currentPhoto) {
                    CloseableReference.closeSafely(ref);
                    return;
                }
                // Before the new reference is stored, references of photos that left the selection
                // are closed. The new reference then replaces any earlier one for the same photo,
                // and that earlier one is closed unless it is the same object.
                releaseUnusedReferences(false);
                CloseableReference previous = loadedReferences.put(currentPhoto, ref);
                if (previous != null && previous != ref) {
                    previous.close();
                }
                if (ref == null) {
                    return;
                }
                Bitmap bitmap = null;
                //静态图
                if (ref.get() instanceof CloseableBitmap) {
                    CloseableBitmap closeableBitmap = (CloseableBitmap) ref.get();
                    bitmap = closeableBitmap.getUnderlyingBitmap();
                }
                //gif图
                else if (ref.get() instanceof CloseableAnimatedImage && ((CloseableAnimatedImage) ref.get()).getImageResult().getImage() instanceof GifImage) {
                    CloseableAnimatedImage closeableAnimatedImage = (CloseableAnimatedImage) ref.get();
                    GifImage gifImage = (GifImage) closeableAnimatedImage.getImageResult().getImage();
                    if (gifImage != null) {
                        // For a GIF, only the first frame is rendered into a new ARGB_8888 bitmap
                        // at the image's full size.
                        bitmap = Bitmap.createBitmap(ref.get().getWidth(), ref.get().getHeight(), Bitmap.Config.ARGB_8888);
                        gifImage.getFrame(0).renderFrame(ref.get().getWidth(), ref.get().getHeight(), bitmap);
                    }
                }
                if (bitmap == null) {
                    return;
                }
                int maxHeight = bitmap.getHeight();
                int maxWidth = bitmap.getWidth();
                // initScale makes the shorter side fill the screen width. secondScale fits the
                // longer side, but never goes below three quarters of initScale. With screen width
                // 1080 and a 2160x1080 bitmap, initScale is 1080 / 1080 = 1.0 and secondScale is
                // max(0.5, 0.75) = 0.75.
                final float initScale = ((float) Screen.getInstance().screenWidth / Math.min(maxWidth, maxHeight));
                final float secondScale = Math.max((float) Screen.getInstance().screenWidth / Math.max(maxHeight, maxWidth), initScale * 0.75f);
                photoView.setMinScale(secondScale);
                // The bitmap stays valid only while its reference in loadedReferences is open.
                photoView.setImage(ImageSource.cachedBitmap(bitmap));
                PointF center = new PointF(maxWidth / 2f, maxHeight / 2f);
                // A square image gets the same initScale from either side, so the zoom toggle is
                // hidden.
                if (maxWidth == maxHeight) {
                    zoomButton.setVisibility(View.GONE);
                } else {
                    zoomButton.setVisibility(View.VISIBLE);
                }
                // A photo shown for the first time starts at initScale on its center, and those
                // values are stored on it. A photo the user already moved is restored to its
                // recorded scale and center instead.
                if (!currentPhoto.isMoveAndScale()) {
                    photoView.setScaleAndCenter(initScale, center);
                    applyCenterAndScale(center, initScale);
                } else {
                    photoView.setScaleAndCenter(currentPhoto.getScale(), currentPhoto.getCenter());
                }
                // The toggle switches between the two scales and recenters each time. At initScale
                // it goes to secondScale; at any other scale it goes back to initScale.
                zoomButton.setOnClickListener((v) -> {
                    photoView.setScaleAndCenter(currentPhoto.getScale() == initScale ? secondScale : initScale, center);
                    applyCenterAndScale(center, currentPhoto.getScale() == initScale ? secondScale : initScale);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

            }

            /**
             * 图片加载错误
             */
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    /**
     * Records a scale and center set in code on currentPhoto the same way gestures are recorded,
     * so later loads and crops use them.
     */
    private void applyCenterAndScale(PointF center, float scale) {
        currentPhoto.setCenterX(center.x);
        currentPhoto.setCenterY(center.y);
        currentPhoto.setScale(scale);
        currentPhoto.setMoveAndScale(true);
    }

    /**
     * This override and the two below only add SensorsData analytics tracking after the default
     * behavior.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean variable) {
        super.onHiddenChanged(variable);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this,variable);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean varible) {
        super.setUserVisibleHint(varible);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this,varible);
    }
}
