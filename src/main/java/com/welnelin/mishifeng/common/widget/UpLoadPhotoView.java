/*
 * Shows picked photos in a three-column grid followed by an "add" placeholder tile, capped at
 * maxImageCount. alreadySelectImages is the list the adapter renders, and additions and removals
 * end in refreshAdapterData, which re-appends the placeholder when there is room and notifies the
 * adapter. Tapping the placeholder asks for storage permissions and opens the picker route with
 * the slots left; tapping a failed item retries its upload; tapping any other item opens the image
 * browser. uploadAll sends every real photo and calls the listener once the uploaded count equals
 * the selected count.
 */
package com.welnelin.mishifeng.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.adapter.UploadImageAdapter;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.widget.gallery.GalleryImage;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UpLoadPhotoView extends FrameLayout {

    // 最大图片数量
    private int maxImageCount = 9;
    // 适配器
    private UploadImageAdapter imageAdapter;
    /**
     * Assigned only when the image browser is opened; removeImage writes the "current/total"
     * counter into it, so it needs the browser to have been shown first.
     */
    private TextView titleView;
    // 图片列表
    private List<UploadPhotoItem> images = new ArrayList<>();
    // 已选择的图片列表
    private List<UploadPhotoItem> alreadySelectImages = new ArrayList<>();
    /**
     * Any item whose URI path contains this string is treated as the add tile, both for tap
     * handling and when collecting photos to upload or preview.
     */
    private String placeholderTag = "common_publish_upload";
    /**
     * A single shared instance, so contains and remove find it by identity; refreshAdapterData
     * appends it after the photos.
     */
    private UploadPhotoItem placeholderItem;

    private Uri placeholderUri;
    //已上传图片
    private List<UploadPhotoItem> uploadedImages = new ArrayList<>();
    /**
     * Supplies item ids; here only the placeholder takes one, so it gets id 1.
     */
    private AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * upv_type 1 sets isReport and 2 sets isFeedback; both flags are forwarded to the picker
     * route.
     */
    private int type;
    private boolean isReport;
    private boolean isFeedback;

    public UploadListener getUploadListener() {
        return uploadListener;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * May be null; every call site checks it before firing onUploadComplete.
     */
    private UploadListener uploadListener;
    private RecyclerView recyclerView;
    /**
     * Cast to Activity for the permission request, so the view must be created with an Activity
     * context.
     */
    private Context context;

    public UpLoadPhotoView(Context context) {
        this(context, null);
    }

    public UpLoadPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpLoadPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("SetTextI18n")
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.UpLoadPhotoView);
        // The default of 9 is overridden only when the attribute is present in XML.
        if (array.hasValue(R.styleable.UpLoadPhotoView_upv_maxImageCount)) {
            maxImageCount = array.getInt(R.styleable.UpLoadPhotoView_upv_maxImageCount, 9);
        }
        type = array.getInt(R.styleable.UpLoadPhotoView_upv_type,0);
        if (type == 1){
            isReport = true;
        }
        if (type == 2){
            isFeedback = true;
        }
        placeholderUri = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(R.drawable.ic_common_publish_upload) + '/'
                + context.getResources().getResourceTypeName(R.drawable.ic_common_publish_upload) + '/' +
                context.getResources().getResourceEntryName(R.drawable.ic_common_publish_upload));
        placeholderItem = new UploadPhotoItem();
        placeholderItem.setId(idCounter.incrementAndGet());
        placeholderItem.setUri(placeholderUri);
        // The styled attributes are all read before this point, so the TypedArray can be released
        // here.
        array.recycle();
        View view = LayoutInflater.from(context).inflate(R.layout.common_upload_image_view, this, true);
        recyclerView = view.findViewById(R.id.recycler_image);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares this list instance, so changes to alreadySelectImages appear after a
        // notify call.
        imageAdapter = new UploadImageAdapter(R.layout.upload_image_item, alreadySelectImages);
        // Taps on the delete icon go to the child-click listener below instead of the item-click
        // listener.
        imageAdapter.addChildClickViewIds(R.id.img_delete);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // The placeholder branch requires a non-failed item whose path contains the tag;
            // status 3 marks a failed upload.
            if (alreadySelectImages.get(position).getUploadStatus() != 3 && alreadySelectImages.get(position).getUri().getPath() != null && alreadySelectImages.get(position).getUri().getPath().contains(placeholderTag)) {
                PermissionManager.Builder builder = PermissionManager.with((Activity) context);
                builder.setListener((allGranted, deniedPermissions, grantResults, requestCode) -> {
                    if (allGranted) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("isReport",isReport);
                        bundle1.putBoolean("isFeedback",isFeedback);
                        // The list size still counts the placeholder, hence the +1; e.g. max 9
                        // with 4 photos plus placeholder gives 9 - 5 + 1 = 5 slots.
                        bundle1.putInt("maxImageCount",maxImageCount - alreadySelectImages.size() + 1);
                        JumpService.navigate("/publish/entrance", bundle1);
                    } else {
                        AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
                        builder3.setMessage("需要开启获取相册权限才能添加图片");
                        builder3.setPositiveButton("去开启", (dialog, which) -> {
                            PermissionManager.openAppSettings(context);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        builder3.setNegativeButton("取消", null);
                        builder3.show();
                    }
                });
                builder.setPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
                builder.request();
            } else if (alreadySelectImages.get(position).getUploadStatus() == 3) {
                // 重新上传
                uploadImage(position);
            } else {
                // The tapped position is passed unchanged while the placeholder is skipped from
                // the lists; this lines up because the placeholder always sits after the photos.
                Bundle bundle = new Bundle();
                bundle.putInt("gallery_position", position);
                ArrayList<GalleryImage> urls = new ArrayList<>();
                ArrayList<String> paths = new ArrayList<>();
                for (UploadPhotoItem item : alreadySelectImages) {
                    if (item.getUri().getPath().contains(placeholderTag)) {
                        continue;
                    }
                    urls.add(new GalleryImage(item.getId(), item.getUri().getPath()));
                    paths.add(item.getUri().getPath());
                }
                bundle.putSerializable("gallery_list", urls);
                View inflateView = ViewUtils.inflateView(context, R.layout.common_layout_custom_cover_view);
                titleView = inflateView.findViewById(R.id.tv_title);
                // The title view is kept so removeImage can update the page counter while the
                // browser is open.
                ViewUtils.showImageBrowser(inflateView, titleView, context, position, this, paths, true, alreadySelectImages, null, false);
            }
        });
        imageAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            // Removes the item from both the shown and the uploaded lists, then refreshAdapterData
            // puts the placeholder back if a slot opened.
            UploadPhotoItem removed = alreadySelectImages.remove(position);
            boolean wasUploaded = uploadedImages.remove(removed);
            adapter.notifyItemRemoved(position);
            refreshAdapterData();
            // Deleting an item that was not uploaded can finish a round: e.g. 3 selected, 2
            // uploaded and the third deleted leaves 2 == 2, so the listener fires.
            if (!wasUploaded && !uploadedImages.isEmpty() && uploadedImages.size() == getSelectedImagesNum() && uploadListener != null) {
                uploadListener.onUploadComplete(uploadedImages);
            }
        });
        // Right after init this makes images the same list as alreadySelectImages and adds the
        // placeholder, so the view starts with only the add tile.
        setImages(alreadySelectImages);
    }

    /**
     * 刷新数据
     */
    private void refreshAdapterData() {
        // The placeholder is appended when there are fewer items than the maximum and it is not
        // already present; e.g. max 9 with 8 photos gives 9 tiles, and 9 photos show none.
        if ((alreadySelectImages.size() == 0 || alreadySelectImages.size() < maxImageCount) && (!alreadySelectImages.contains(placeholderItem))) {
            alreadySelectImages.add(placeholderItem);
        }
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    public void uploadAll() {
        // Each round counts its own uploads, so a repeated submit completes once, at its last one.
        uploadedImages.clear();
        for (int i = 0; i < alreadySelectImages.size(); i++) {
            // The placeholder is skipped, so only real photo files are uploaded.
            if (alreadySelectImages.get(i).getUri().getPath().contains(placeholderTag)) {
                continue;
            }
            final int index = i;
            // Each upload is asynchronous and its callback reads the item at the index captured
            // here, so the list order must stay the same until the reply arrives.
            HttpUtils.uploadFile(null, new File(alreadySelectImages.get(index).getUri().getPath()), 2, (success, message, code, data) -> {
                if (!success) {
                    // Status 3 marks a failure; tapping that item later retries it through
                    // uploadImage.
                    alreadySelectImages.get(index).setUploadStatus(3);
                } else {
                    if (data != null) {
                        alreadySelectImages.get(index).setUploadStatus(4);
                        alreadySelectImages.get(index).setKey(data.optString("key"));
                        alreadySelectImages.get(index).setHash(data.optString("hash"));
                        alreadySelectImages.get(index).setWidth(data.optInt("w"));
                        alreadySelectImages.get(index).setHeight(data.optInt("h"));
                        alreadySelectImages.get(index).setSize(data.optInt("size"));
                        alreadySelectImages.get(index).setName(data.optString("name"));
                        // The contains check keeps an item from being counted twice.
                        if (!uploadedImages.contains(alreadySelectImages.get(index))) {
                            uploadedImages.add(alreadySelectImages.get(index));
                        }
                        // The round completes only when every selected photo, placeholder
                        // excluded, has uploaded; while any upload fails, the listener is not
                        // called until a retry succeeds.
                        if (uploadedImages.size() == getSelectedImagesNum() && uploadListener != null) {
                            uploadListener.onUploadComplete(uploadedImages);
                        }
                    } else {
                        alreadySelectImages.get(index).setUploadStatus(3);
                    }
                }
                // The row is redrawn after success and after failure, so its status indicator
                // updates.
                imageAdapter.notifyItemChanged(index);
            });
        }
    }

    /**
     * Returns the live list, placeholder included when present, so callers see and affect what the
     * grid shows.
     */
    public List<UploadPhotoItem> getAlreadySelectImages() {
        return alreadySelectImages;
    }

    public List<UploadPhotoItem> getImages() {
        return images;
    }

    public int getMaxImageCount() {
        return maxImageCount;
    }

    public int getSelectedImagesNum() {
        // Excludes the placeholder, e.g. 4 photos plus placeholder give 4.
        return alreadySelectImages.contains(placeholderItem) ? alreadySelectImages.size() - 1 : alreadySelectImages.size();
    }

    public void setImages(List<UploadPhotoItem> images) {
        // Clears the list passed on the previous call, which right after init is
        // alreadySelectImages itself, before adopting the new one.
        this.images.clear();
        this.images = images;
        if (alreadySelectImages.contains(placeholderItem)) {
            alreadySelectImages.remove(placeholderItem);
        }
        // All or nothing: with max 9, 7 selected and 3 new, the total of 10 exceeds 9, so none are
        // added.
        if (images.size() + alreadySelectImages.size() <= maxImageCount) {
            alreadySelectImages.addAll(images);
        }
        refreshAdapterData();
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    /**
     * Retries one failed item: on success it stores the server metadata, counts the item as
     * uploaded and runs the same completion check as uploadAll.
     */
    private void uploadImage(int position) {
        HttpUtils.uploadFile(null, new File(alreadySelectImages.get(position).getUri().getPath()), 2, (success, message, code, data) -> {
            if (!success) {
                alreadySelectImages.get(position).setUploadStatus(3);
            } else {
                if (data != null) {
                    alreadySelectImages.get(position).setUploadStatus(4);
                    alreadySelectImages.get(position).setKey(data.optString("key"));
                    alreadySelectImages.get(position).setHash(data.optString("hash"));
                    alreadySelectImages.get(position).setWidth(data.optInt("w"));
                    alreadySelectImages.get(position).setHeight(data.optInt("h"));
                    alreadySelectImages.get(position).setSize(data.optInt("size"));
                    alreadySelectImages.get(position).setName(data.optString("name"));
                    uploadedImages.add(alreadySelectImages.get(position));
                    if (uploadedImages.size() == getSelectedImagesNum() && uploadListener != null) {
                        uploadListener.onUploadComplete(uploadedImages);
                    }
                } else {
                    alreadySelectImages.get(position).setUploadStatus(3);
                }
                imageAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * After clearing, refreshAdapterData adds the placeholder back, so an add tile remains.
     */
    public void clearImages() {
        images.clear();
        alreadySelectImages.clear();
        refreshAdapterData();
    }

    @SuppressLint("SetTextI18n")
    public void removeImage(int index) {
        alreadySelectImages.remove(index);
        imageAdapter.notifyItemRemoved(index);
        if (MNImageBrowser.getImageList().size() > 1) {
            MNImageBrowser.removeImage(index);
            titleView.setText(MNImageBrowser.getCurrentPosition() + 1 + "/" + MNImageBrowser.getImageList().size());
        } else if (MNImageBrowser.getImageList().size() == 1) {
            MNImageBrowser.removeImage(index);
            MNImageBrowser.finishImageBrowser();
        }
        refreshAdapterData();
    }

    /**
     * Receives the view's own uploaded list, which later rounds and deletions change.
     */
    public interface UploadListener {
        void onUploadComplete(List<UploadPhotoItem> images);
    }
}
