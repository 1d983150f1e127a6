/*
 * Shows one page of a photo pager and lets the user place a single watermark image on the photo,
 * then saves a flattened screenshot as a new file. Arguments choose the photo, the page index and
 * edit mode. Edit mode decodes the photo, scales it to screen width and puts it into an
 * OperateView. A one-second poll then waits until that view has a width before placing a
 * watermark. Pages coordinate through EventBus NotifyEvent types and read currentPosition from the
 * hosting ViewOrEditPhotoActivity. Dragging on the visible page posts its position, other pages
 * rescale it, and event -276 triggers capture and save.
 */
package com.welnelin.mishifeng.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.widget.operate.ImageObject;
import com.welnelin.mishifeng.common.widget.operate.OperateUtils;
import com.welnelin.mishifeng.common.widget.operate.OperateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 查看图片、本地图片编辑贴水印，并保存带有水印的截图
public class PhotoViewOrEditFragment extends TrackerFragment implements OperateView.OnMoveListener {

    /**
     * The path that is actually decoded. In edit mode this is the stored original, unwatermarked
     * path when one exists.
     */
    private String photoPath; // 要显示的图片路径
    public PhotoItem photo; // 当前图片
    OperateUtils operateUtils;
    private Bitmap watermarkBitmap;
    private OperateView operateView;
    private ImageObject watermarkObject;
    private LinearLayout mainLayout;
    private int curPosition = 0;
    private boolean isEditInto = false;
    private ImageObject lastWatermarkObject;
    /**
     * Height in pixels of the scaled image and of the OperateView. It is used to rescale watermark
     * y positions between pages whose images differ in height.
     */
    public int imageHeight; // 控件的高度
    public Point watermarkPoint;

    /**
     * -1 means no watermark. setupEditView starts the readiness poll only when this is positive.
     */
    private long watermarkId = -1L;
    private WaterMarkModel watermarkModel;// 当前水印模型

    /**
     * Updated from a -281 event for this page and forwarded in the -291 event.
     */
    public boolean canUse = true; // 水印是否可用
    private ViewOrEditPhotoActivity activity;
    /**
     * Read from the "firstIntoEdit" preference, defaulting to true. While it is true, the ready
     * handler posts -295 instead of loading a watermark, and a -286 event clears it.
     */
    private boolean isFirstEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstEdit = PreferenceUtils.getBoolean("firstIntoEdit", true);

        if (getActivity() != null) {
            operateUtils = new OperateUtils(getActivity());
            activity = (ViewOrEditPhotoActivity) getActivity();
        }
        // EventBus throws when the same subscriber registers twice, hence the check. Both
        // subscriber methods are sticky and take NotifyEvent, so the last sticky NotifyEvent is
        // replayed into both on registration, and each one filters by event type.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }


    /**
     * 动态添加编辑视图
     */
    private void setupEditView() {
        // decodeFile returns null for a missing or unreadable file, and then no edit view is
        // added.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        if (getActivity() == null || bitmap == null) {
            return;
        }

        screenWidth = PhoneUtils.getScreenWidth((Context) getActivity());
        // Example: a 3000x4000 photo on a 1080 px wide screen gives 4000*1080/3000 = 1440 px.
        // Multiplying before dividing keeps integer precision.
        imageHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();
        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, imageHeight, false);
        operateView = new OperateView(getActivity(), bitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, imageHeight);
        operateView.setLayoutParams(params);
        operateView.setMoveListener(this);
        mainLayout.addView(operateView);
        operateView.setMultiAdd(false); // 不支持多个水印

        // The OperateView has no width until it is laid out, so a background task posts message 1
        // every second until the main-thread handler sees a non-zero width.
        if (watermarkId > 0) {
            refreshExecutor = Executors.newSingleThreadScheduledExecutor();
            refreshExecutor.scheduleAtFixedRate(() -> {
                        Message message = new Message();
                        message.what = 1;
                        refreshHandler.sendMessage(message);
                    }
                    , 1, 1, TimeUnit.SECONDS);
        }
    }

    private int screenWidth;

    private ScheduledExecutorService refreshExecutor;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Zero width means layout has not happened yet, so the poll keeps running.
                    // Once the width is set, the poll is stopped so this branch runs only once.
                    if (operateView.getWidth() != 0) {
                        if (refreshExecutor != null) {
                            refreshExecutor.shutdownNow();
                            refreshExecutor = null;
                        }
                        // After the first edit, the remembered watermark id is loaded. On a first
                        // edit only page 0 posts -295, carrying its image height.
                        if(!isFirstEdit){
                            loadWatermark(watermarkId);
                        }else {
                            if (curPosition == 0) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("y", imageHeight);
                                EventBus.getDefault().post(new NotifyEvent(-295, map));
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a poll that may still be running so it cannot post to the handler after the
        // fragment is gone.
        if (refreshExecutor != null) {
            refreshExecutor.shutdownNow();
            refreshExecutor = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 截屏
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onNext(NotifyEvent event) {
        // BACKGROUND delivery moves main-thread posts onto a background thread, which can then
        // block on capture.get() while the UI thread draws. On a first edit, watermark id 1 is
        // loaded before the capture.
        if (event.getEventType() == -276) {
            if(isFirstEdit){
                watermarkId = 1;
                loadWatermark(watermarkId);
            }

            if (photo == null || getActivity()==null || operateView==null) {
                return;
            }

            // finishEdit runs on the UI thread before the capture, so a selected watermark's frame
            // and handles are not saved with the photo.
            FutureTask<Bitmap> capture = new FutureTask<>(() -> {
                operateView.finishEdit();
                return ViewUtils.captureViewBitmap(operateView);
            });
            // The capture runs on the UI thread, and get() waits for it. Any failure inside the
            // task is wrapped and rethrown as an IllegalStateException.
            getActivity().runOnUiThread(capture);
            Bitmap bitmap;
            try {
                bitmap = capture.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Checked again after the wait, because the activity may have started finishing during
            // the capture.
            if (getActivity().isFinishing()){
                return;
            }
            // 原图片进行编辑之后，重新设置path
            String fileName = "msf_wm_" + PhoneUtils.md5(PhoneUtils.getDeviceId2(getActivity())
                    + "_"
                    + System.currentTimeMillis())
                    + ".png";
            // The file name is "msf_wm_" plus an MD5 of the device id and the current time, which
            // gives a new name on each save. The name set below drops the four-character ".png"
            // suffix.
            String savedPath = BitmapUtils.saveBitmap(fileName, bitmap, getActivity());
            // The original path is recorded only while no watermark point exists, that is on the
            // first save, so later saves never replace it with an already watermarked file.
            if (photo.getWMPoint() == null) {
                photo.setWaterPath(photo.path); // 保存最原始的photoPath
            }
            if (watermarkObject != null) {
                // The origin is stored in this page's scaled pixels, along with the current
                // watermark model.
                watermarkPoint = watermarkObject.getOrigin();
                photo.setWMPoint(new PhotoItem.Watermark(watermarkPoint.x, watermarkPoint.y, watermarkModel));
            }
            photo.setPath(savedPath);
            photo.setName(fileName.substring(0,fileName.length()-4));
            HashMap<String, Object> map = new HashMap<>();
            map.put("photo", photo);
            // Event -282 hands the updated photo, with its new path, name and watermark point, to
            // subscribers.
            EventBus.getDefault().post(new NotifyEvent(-282, map));
        }
    }

    /**
     * Runs on the main thread and dispatches by event type. Several branches use the activity and
     * the OperateView, so they expect the fragment to be attached and in edit mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onWatermarkEvent(NotifyEvent event) {

        if (event.getEventType() == -277) {

            // 非当前页时，同步水印位置
            if (activity.currentPosition != curPosition) {
                // Only pages other than the visible one follow a -277 event, because the visible
                // page is the one being dragged. The event must carry mRealHeight, which is
                // unboxed without a null check.
                if(event.getExtras().get("watermarkId") != null){
                    long id = (long) event.getExtras().get("watermarkId");
                    loadWatermark(id);
                }
                if (watermarkObject == null) {
                    return;
                }

                // Remembers the current object so -287 can put it back.
                lastWatermarkObject = watermarkObject;
                Point point = (Point) event.getExtras().get("position");
                watermarkPoint = watermarkObject.getOrigin();
                int mRealHeight = (Integer) event.getExtras().get("mRealHeight");
                if (point != null) {
                    // x is copied and y is rescaled by the ratio of image heights. Example: y 300
                    // on a 1440 px image becomes 300*1080/1440 = 225 on a 1080 px image.
                    Point point1 = new Point(point.x, point.y * imageHeight / mRealHeight);
                    watermarkObject.setPosition(point1);
                    operateView.requestLayout();
                }
            }
        } else if (event.getEventType() == -279) {
            // Event -279 builds the edit view for watermark id 1, which starts the readiness poll.
            watermarkId = 1;
            setupEditView();

        }else if (event.getEventType() == -286) {
            // Event -286 leaves first-edit mode and loads watermark id 1 directly.
            isFirstEdit = false;
            watermarkId = 1;
            loadWatermark(watermarkId);

        }else if (event.getEventType() == -281) {

            if(event.getExtras().get("id") !=null){
                watermarkId = (long) event.getExtras().get("id");
                int fromPosition = (int) event.getExtras().get("curPosition");
                // With applyWatermarkToAll set, every page loads the chosen watermark. Otherwise
                // only the page whose index matches curPosition loads it and then posts -291. That
                // event carries the id, the image height, the watermark position (null if no
                // object was created) and the usable flag.
                if(AppConst.applyWatermarkToAll){
                    int selectPosition = (int) event.getExtras().get("selectedWatermarkPosition");
                    loadWatermark(watermarkId);
                }else {
                    if(fromPosition == curPosition){
                        int selectPosition = (int) event.getExtras().get("selectedWatermarkPosition");
                        loadWatermark(watermarkId);
                        canUse = (boolean) event.getExtras().get("isCanUse");
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("watermarkId", watermarkId);
                        map.put("mRealHeight", imageHeight);
                        map.put("position", watermarkObject != null ? watermarkObject.getPosition() : null);
                        map.put("isCanUse", canUse);
                        EventBus.getDefault().post(new NotifyEvent(-291, map));
                    }
                }
            }
        }else if(event.getEventType() == -287){
            // On pages other than the visible one, -287 swaps the synced watermark back for the
            // object remembered in the last -277 event.
            if (activity.currentPosition != curPosition) {
                operateView.removeItem(watermarkObject);
                operateView.addItem(lastWatermarkObject);
            }
        }
    }

    /**
     * 加载水印
     */
    private void loadWatermark(long watermarkId) {
        // Decodes the watermark file for this id and searches the JSON model list stored under
        // "watermarkModels". Each model whose id matches, when the bitmap decoded, yields a new
        // image object placed 12 dp from the corner and added to the view. watermarkObject then
        // refers to the latest one. Event -280 is posted even when nothing was loaded.
        if(getActivity() !=null && !getActivity().isFinishing()){
            Gson gson = new Gson();
            watermarkBitmap = BitmapFactory.decodeFile(BitmapUtils.getWatermarkPath(getActivity(), watermarkId));
            String json = PreferenceUtils.getString("watermarkModels","");
            // Gson returns null for an empty string, which is why null is checked next.
            List<WaterMarkModel> watermarkModels = gson.fromJson(json,new TypeToken<List<WaterMarkModel>>(){}.getType());
            if(watermarkModels != null && !watermarkModels.isEmpty()){
                for (int i = 0;i< watermarkModels.size();i++){
                    if(watermarkModels.get(i).getId() == watermarkId){
                        watermarkModel = watermarkModels.get(i);
                        if (watermarkBitmap != null) {
                            watermarkObject = operateUtils.createImageObject(watermarkBitmap, operateView, 4, PhoneUtils.dp2px(getContext(), 12.0F), PhoneUtils.dp2px(getContext(), 12.0F), watermarkModel);
                            // When the page was opened for re-editing, the saved point replaces
                            // the default 12 dp placement.
                            if (isEditInto && photo.getWMPoint() != null) {
                                Point point = new Point();
                                point.set(photo.getWMPoint().getX(), photo.getWMPoint().getY());
                                watermarkObject.setPosition(point);
                            }
                            operateView.addItem(watermarkObject);
                        }
                    }
                }
            }
        }

        EventBus.getDefault().post(new NotifyEvent(-280));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_or_edit_photo_layout, container, false);
        mainLayout = view.findViewById(R.id.mainLayout);
        // Without arguments or a photo, the layout stays empty and no edit view is built.
        if (getArguments() != null) {
            curPosition = getArguments().getInt("curPosition");
            isEditInto = getArguments().getBoolean("isEditInto", false);
            if (getArguments().getSerializable("photo") != null) {
                photo = (PhotoItem) getArguments().getSerializable("photo");
                if (photo == null)
                    return view;

                if (!isEditInto) {
                    photoPath = photo.path;
                } else {
                    // Re-editing starts from the original image recorded by the first save, when
                    // there is one, and restores the previous watermark id so the poll can reload
                    // it.
                    if (photo.getWaterPath() != null && !photo.getWaterPath().isEmpty()) {
                        photoPath = photo.getWaterPath();
                    } else {
                        photoPath = photo.getPath();
                    }

                    if(photo.getWMPoint() !=null){
                        watermarkId = photo.getWMPoint().getModel().getId(); // 之前的watermarkId
                    }

                    // Needs mainLayout, which was assigned above, because the OperateView is added
                    // to it.
                    setupEditView();
                }

            }
        }

        return view;
    }

    /**
     * Called by OperateView as the watermark moves. Only the visible page posts, and the posts are
     * sticky so a page that registers later still receives the last position. -290 is always
     * posted, while -277 reaches the other pages only when applyWatermarkToAll is set.
     */
    @Override
    public void onMove(Point point) {
        if(getActivity()!=null){
            HashMap<String, Object> map = new HashMap<>();
            map.put("position", point);
            map.put("mRealHeight", imageHeight);
            map.put("curPosition", curPosition);
            if(curPosition == activity.currentPosition){
                EventBus.getDefault().postSticky(new NotifyEvent(-290, map));
            }

            if(AppConst.applyWatermarkToAll){
                if(curPosition == activity.currentPosition){
                    EventBus.getDefault().postSticky(new NotifyEvent(-277, map));
                }
            }
        }

    }
}
