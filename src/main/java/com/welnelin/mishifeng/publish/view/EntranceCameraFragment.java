/*
 * Camera screen that takes one still photo, writes it to the publish cache directory, hands it on
 * and closes the host activity. The camera starts when the fragment becomes visible and is
 * destroyed when it is hidden. An overlay ControlView provides 1:1 and 3:4 ratio switching, camera
 * facing, back, and capture on release of the record button. The picture bytes go from
 * onPictureTaken to SavePhotoTask, which writes the file in the background. Its onPostExecute then
 * either posts a sticky NotifyEvent with an upload item (report or feedback arguments) or opens
 * the gallery route with a PhotoItem.
 */
package com.welnelin.mishifeng.publish.view;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.demo.R;
import com.aliyun.demo.recorder.view.control.ControlView;
import com.aliyun.demo.recorder.view.control.ControlViewListener;
import com.aliyun.demo.recorder.view.control.FlashType;
import com.aliyun.video.common.utils.ScreenUtils;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.util.MSFFileUtils;
import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Size;
import com.otaliastudios.cameraview.SizeSelector;
import com.otaliastudios.cameraview.SizeSelectors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class EntranceCameraFragment extends TrackerVisibleFragment {

    /**
     * switchCamera() ignores requests while this is true, and onPictureTaken clears it.
     */
    private boolean capturing;
    private CameraView cameraView;
    private long lastCaptureTime;
    /**
     * While true, onPictureTaken drops the picture it receives.
     */
    private boolean paused;
    private Size pictureSize;

    /**
     * 0 = 3:4 below the title bar, 1 = square below the title bar, 2 = centred 9:16 filling the
     * screen, any other value = 16:9 height. setupControls() starts in mode 1.
     */
    private int aspectMode;

    private boolean isReport;
    private boolean isFeedback;

    /**
     * Each report or feedback upload item gets the next id, starting at 1.
     */
    private AtomicInteger photoIdCounter = new AtomicInteger(0);

    private void switchCamera() {
        if (capturing) return;
        cameraView.toggleFacing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cameraView must be assigned before setupControls(), because setupControls() calls
        // setAspectMode(), which resizes it.
        View content = inflater.inflate(com.welnelin.mishifeng.publish.R.layout.publish_fragment_camera, container, false);
        cameraView = content.findViewById(com.welnelin.mishifeng.publish.R.id.camera);
        setupControls((FrameLayout) content);
        return content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both flags stay false without arguments, which routes photos to the gallery screen.
        if (getArguments() != null) {
            isReport = getArguments().getBoolean("isReport", false);
            isFeedback = getArguments().getBoolean("isFeedback", false);
        }
    }

    @Override
    public void trackVisibility(boolean isVisibleToUser) {
        // Becoming visible binds the camera to this fragment's lifecycle, adds the picture
        // listener and starts the preview. Becoming hidden destroys it. Failures in either are
        // only printed.
        super.trackVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            cameraView.setLifecycleOwner(this);
            cameraView.addCameraListener(new CameraListener() {
                @Override
                public void onPictureTaken(@NonNull byte[] jpeg) {
                    EntranceCameraFragment.this.onPictureTaken(jpeg);
                }

                @Override
                public void onVideoTaken(@NonNull File video) {
                    super.onVideoTaken(video);
                }

                @Override
                public void onCameraOpened(@NonNull CameraOptions options) {
                }
            });
            try {
                cameraView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                cameraView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onPictureTaken(@NonNull byte[] jpeg) {
        // Cleared first, so camera switching works again even when the picture is dropped.
        capturing = false;
        long callbackTime = System.currentTimeMillis();
        if (paused) return;
        if (lastCaptureTime == 0) lastCaptureTime = callbackTime - 300L;
        // The size is read from the camera when none is cached and cleared after use, so the next
        // capture reads it again after a ratio change.
        if (pictureSize == null) pictureSize = cameraView.getPictureSize();
        // pictureSize.getWidth() and pictureSize.getHeight() fill Image's width and height, in that order.
        new SavePhotoTask().execute(new Image(jpeg, pictureSize.getWidth(), pictureSize.getHeight()));
        lastCaptureTime = 0;
        pictureSize = null;
    }

    /**
     * Stores the mode even without a view and, once the view exists, sizes the preview from the
     * real screen width. With width 1080, mode 0 gives height 1440, mode 1 gives 1080 and any
     * unknown mode gives 1920.
     */
    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;

        if (cameraView == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
        int width = ScreenUtils.getRealWidth(getContext());
        int height;
        switch (aspectMode) {
            case 0:
                height = 4 * width / 3;
                layoutParams.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.alivc_record_title_height), 0, 0);
                break;
            case 1:
                height = width;
                layoutParams.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.alivc_record_title_height), 0, 0);
                break;
            case 2:
                height = ScreenUtils.getRealHeight(getContext());
                // Mode 2 with a 1080x1800 screen: 0.6 ≥ 0.5625, so the width stays 1080 and the
                // height becomes 1920. With 1080x2340: 0.46 < 0.5625, so the height stays 2340 and
                // the width becomes 2340*9/16 = 1316 in integer division.
                if (1f * width / height >= 9f / 16f) {
                    layoutParams.width = width;
                    height = width * 16 / 9;
                } else {
                    layoutParams.width = height * 9 / 16;
                }
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, 0, 0, 0);
                break;
            default:
                height = 16 * width / 9;
                break;
        }
        layoutParams.height = height;
        cameraView.setLayoutParams(layoutParams);

        //设置拍摄尺寸
        SizeSelector widthStrategy = SizeSelectors.minWidth(width);
        SizeSelector heightStrategy = SizeSelectors.minHeight(height);

        // Square mode asks for an exact 1:1 picture, and every other mode asks for an exact 3:4
        // one, since the tolerance is 0.
        SizeSelector ratioStrategy;
        if (aspectMode == 1) {
            ratioStrategy = SizeSelectors.aspectRatio(AspectRatio.of(1, 1), 0);
        } else {
            ratioStrategy = SizeSelectors.aspectRatio(AspectRatio.of(3, 4), 0);
        }

        SizeSelector sizeSelector = SizeSelectors.and(ratioStrategy, SizeSelectors.and(widthStrategy, heightStrategy)); // Try to match both constraints

        // When no size meets the ratio, the largest available size is used.
        sizeSelector = SizeSelectors.or(sizeSelector, ratioStrategy, SizeSelectors.max()); // If none is found, fall back to the aspect ratio alone

        //设置拍摄图片的尺寸
        cameraView.setPictureSize(sizeSelector);
    }

    private void setupControls(@NonNull FrameLayout parent) {
        final ControlView controlView = new ControlView(getContext());
        // The filter panel is hidden, and the label and mode both start at 1:1 so they agree.
        controlView.getLlFilterEffect().setVisibility(View.GONE);
        controlView.updateAliyunSwitchRation("1:1");
        aspectMode = 1;
        setAspectMode(aspectMode);
        controlView.setControlViewListener(new ControlViewListener() {

            @Override
            public void onReadyRecordClick(boolean recordReady) {
            }

            @Override
            public void onFilterEffectClick() {

            }

            // Toggles between mode 1 (square) and mode 0 (3:4). Any other mode goes to square.
            @Override
            public void onCameraRation() {
                int mode;
                if (aspectMode == 1) {
                    mode = 0;
                    controlView.updateAliyunSwitchRation("3:4");
                } else {
                    mode = 1;
                    controlView.updateAliyunSwitchRation("1:1");
                }
                setAspectMode(mode);
            }

            @Override
            public void onBeautyFaceClick() {

            }

            @Override
            public void onDeleteClick() {

            }

            @Override
            public void onNextClick() {

            }

            @Override
            public void onCameraSwitch() {
                switchCamera();
            }

            @Override
            public void onLightSwitch(FlashType flashType) {

            }

            @Override
            public void onBackClick() {
                // Back closes the host activity, not just this fragment.
                getActivity().finish();
            }

            @Override
            public void onRateSelect(float selectedRate) {

            }

            @Override
            public void onMusicClick() {

            }

            @Override
            public void onGifEffectClick() {

            }

            @Override
            public void onStartRecordClick() {
            }

            @Override
            public void onStartRecordUp() {
                // The shot is taken when the record button is released, and the bytes arrive
                // through the listener's onPictureTaken.
                cameraView.capturePicture();
            }

            @Override
            public void onStopRecordClick() {

            }
        });
        addViewToLayout(parent, controlView);
    }

    private void addViewToLayout(@NonNull FrameLayout parent, @NonNull View child) {
        // -1 is MATCH_PARENT for both sides, so the controls cover the whole camera layout.
        parent.addView(child, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * doInBackground writes the file off the main thread, and onPostExecute routes the result on
     * the main thread.
     */
    class SavePhotoTask extends AsyncTask<Image, String, Image> {

        @Override
        protected Image doInBackground(Image... image) {
            // The nanoTime suffix gives each capture its own file name, and any file already at
            // that path is deleted first.
            String path = MSFFileUtils.getInstance().getPublishCacheDir().getAbsolutePath() + File.separator + "take_" + System.nanoTime() + ".jpeg";
            image[0].file = new File(path);
            if (image[0].file.exists()) image[0].file.delete();
            // On an IOException any partial file is deleted and null is returned, so no path is
            // handed on.
            try {
                FileOutputStream fos = new FileOutputStream(image[0].file.getPath());
                // The camera's JPEG bytes are written unchanged, without decoding or resizing.
                fos.write(image[0].data);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                image[0].file.delete();
                return null;
            }
            return image[0];
        }

        @Override
        protected void onPostExecute(Image image) {
            super.onPostExecute(image);
            if (image == null) return;
            // Report and feedback post the same one-item list and differ only in the event code. A
            // sticky post keeps the event for subscribers that register later.
            if (isReport) {
                List<UploadPhotoItem> list = new ArrayList<>();
                UploadPhotoItem item = new UploadPhotoItem(Uri.parse(image.file.getAbsolutePath()), 1);
                item.setId(photoIdCounter.incrementAndGet());
                list.add(item);
                EventBus.getDefault().postSticky(new NotifyEvent(-253, "images", list));
            } else if (isFeedback) {
                List<UploadPhotoItem> list = new ArrayList<>();
                UploadPhotoItem item = new UploadPhotoItem(Uri.parse(image.file.getAbsolutePath()), 1);
                item.setId(photoIdCounter.incrementAndGet());
                list.add(item);
                EventBus.getDefault().postSticky(new NotifyEvent(-254, "images", list));
            } else {
                ArrayList<PhotoItem> items = new ArrayList<>();
                // PhotoItem carries the path, the picture width and height, and the file length in
                // bytes.
                items.add(new PhotoItem(image.file.getPath(), image.width, image.height, image.file.length()));
                Bundle bundle;
                // The fragment's own arguments are reused as the bundle when present, so the other
                // arguments go on to the gallery route along with the photo list.
                if (getArguments() != null) {
                    bundle = getArguments();
                } else {
                    bundle = new Bundle();
                }
                bundle.putSerializable("gallery_list", items);
                if (getArguments() != null) {
                    bundle.putBoolean("isAppend", getArguments().getBoolean("isAppend"));
                }
                JumpService.navigate("/common/view-or-edit-gallery", bundle);
            }
            // The activity is finished once a saved photo is handed on, if the fragment is still attached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Carries one capture from onPictureTaken through SavePhotoTask. file is empty until
     * doInBackground sets it.
     */
    class Image {
        public byte[] data;
        public int width;
        public int height;
        public File file;

        public Image(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }
}
