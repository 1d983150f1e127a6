/*
 * Runs the screen for writing a food article: title, body, bee rating, tags, location or bound
 * order, and either up to nine photos or one video. onCreate turns intent extras into an
 * ArticleLocal that becomes the view model's editing article, then initView wires the widgets, and
 * initData fills them once config is ready, either straight from onPostCreate or from the config
 * observer. Submitting checks the input, starts the photo upload or the video-cover-then-video
 * upload, and opens home at once; when the upload completes, publishArticle posts a sticky
 * NotifyEvent with the form fields for another subscriber to send. publishType decides which path
 * runs and is switched by loadVideo, initData, onCreate and photo removal. EventBus delivery runs
 * from onStart until onDestroy, and other screens feed photos, covers and finish signals through
 * it.
 */
package com.welnelin.mishifeng.publish.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.qupai.editor.impl.AliyunVodCompose;
import com.aliyun.svideo.editor.publish.ComposeFactory;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.ArticleLocal;
import com.welnelin.mishifeng.common.model.BranchLocation;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.model.Order;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AlbumUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.MSFFileUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.widget.BeeRatingBar;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.RemindPopupWindow;
import com.welnelin.mishifeng.common.widget.gallery.DeletePhotoEvent;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.event.AppendCoverPhotoEvent;
import com.welnelin.mishifeng.publish.event.AppendPhotoEvent;
import com.welnelin.mishifeng.publish.model.ArticleConfig;
import com.welnelin.mishifeng.publish.model.ArticleLimit;
import com.welnelin.mishifeng.publish.model.PicReq;
import com.welnelin.mishifeng.publish.util.ExifUtils;
import com.welnelin.mishifeng.publish.viewmodel.PublishViewModel;
import com.welnelin.mishifeng.publish.widget.AddTagsBackgroundColorSpan;
import com.welnelin.mishifeng.publish.widget.PhotoUploadLayout;
import com.welnelin.mishifeng.video.utils.UploadVideoHandler;
import com.welnelin.vendor.RpcEngine;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 发布文章
 */
@Route(path = "/publish/article/")
public class PublishActivity extends MSFBaseActivity implements View.OnClickListener {
    private View errorLayout;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView uploadTipView;
    private RelativeLayout productBindLayout;
    private TextView productBindTitleView;
    private TextView productBindTipView;
    private TextView productBindNameView;
    private BeeRatingBar ratingBar;
    private TextView textCountView;
    private TextView tagsText;
    private TextView hitTagsText;
    private TextView locationText;
    private FrameLayout locationContainer;
    private View deleteLocationView;
    private PhotoUploadLayout photoUploadLayout;
    private TextView saveLocalView;
    /**
     * Animated mask over the location row; it is visible while no location is chosen and hidden
     * once a branch name is shown.
     */
    private View locationMaskView;

    private String orderType; // 霸王餐是 3
    private RemindPopupWindow remindPopup;
    private ArticleLocal articleLocal;
    private PublishViewModel viewModel;
    private String publishType = "1"; //发布文章类型。 1 文章 2 视频
    private boolean contentChanged;
    private AliyunVodCompose aliyunVodCompose;
    /**
     * Created during construction, so it posts to the main looper; the delayed popup tasks run
     * through it and onDestroy clears them all.
     */
    private Handler handler = new Handler();
    /**
     * Height of the scroll view at its first global layout; it stays 0 until then, and later
     * layouts compare against it to tell when the scroll view has grown back to full height.
     */
    private int scrollHeight;
    /**
     * Local path of the cover image sent with the submit and failure NotifyEvents; loadVideo,
     * submitPublish and the cover upload set it.
     */
    private String coverImagePath;
    private LoadingDialog loadingDialog;

    /**
     * Set when the config request fails; refreshDraftState then always hides the save button and
     * returns false, so back press discards the draft without asking.
     */
    private boolean loadFailed = false;
    /**
     * Copies the editing article into the widgets and hooks the rating listener; it runs after a
     * successful config load and from onPostCreate. Any throwable is caught and printed, so a
     * failure part way leaves the widgets partly filled.
     */
    private void initData() {
        try {
            if (viewModel.getEditingArticle() == null) {
                return;
            }
            if (!TextUtils.isEmpty(viewModel.getEditingArticle().getTitle())) {
                titleEdit.setText(viewModel.getEditingArticle().getTitle());
            }
            if (!TextUtils.isEmpty(viewModel.getEditingArticle().getContent())) {
                contentEdit.setText(viewModel.getEditingArticle().getContent());
            }
            // The stored rating is divided by 10 before it is shown, so a stored 40 shows as 4
            // bees.
            ratingBar.updateRating(viewModel.getEditingArticle().getRating() / 10);
            // The rating listener is attached only here, so until initData has run a rating change
            // does not refresh the save button.
            ratingBar.setOnBeeRatingBarChangedListener(rating -> refreshDraftState());
            refreshTags();
            refreshLocation();
            setupLimitTips();
            refreshOrder();
            // An article that already has a server video id switches to video mode, with one
            // placeholder item that has no local path and uses the remote video cover as its
            // picture; the grid limit drops to one.
            if (!TextUtils.isEmpty(viewModel.getEditingArticle().getVideoId())){
                publishType = "2";
                PhotoItem photoItem = new PhotoItem(null, 0,0,0);
                photoItem.setId(0);
                photoItem.setMimeType("video");
                photoItem.setPic(viewModel.getEditingArticle().getVideoPic());
                List<PhotoItem> photoItemList   = new ArrayList<>();
                photoItemList.add(photoItem);
                viewModel.getEditingArticle().setPhoto(photoItemList);
                photoUploadLayout.setMaxLength(1);
            }
            // EXIF is read for every item before filtering, then items with neither a remote
            // picture nor an existing local file are dropped and the grid shows what remains.
            if (viewModel.getEditingArticle().getPhoto()!=null){
                for (int i = 0; i < viewModel.getEditingArticle().getPhoto().size(); i++) {
                    ExifUtils.readExif(viewModel.getEditingArticle().getPhoto().get(i),null);
                }
                removeInvalidPhotos(viewModel.getEditingArticle().getPhoto());
                viewModel.getEditingArticle().setPhoto(viewModel.getEditingArticle().getPhoto());
                photoUploadLayout.replacePhotoList(viewModel.getEditingArticle().getPhoto());
            }
            refreshDraftState();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Keeps an item when its remote pic is non-empty, or when its local path is non-empty and the
     * file exists; otherwise it removes the item through the iterator so the list can change
     * during the loop. For example, [pic "a"], [path to a missing file], [path to an existing
     * file] leaves the first and third. An exception is only logged, which can leave the list
     * partly filtered.
     */
    private void removeInvalidPhotos(List<PhotoItem> list) {
        try {
            Iterator<PhotoItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                PhotoItem item = iterator.next();
                if (!TextUtils.isEmpty(item.getPic()) || (!TextUtils.isEmpty(item.getPath()) && new File(item.getPath()).exists())) continue;
                iterator.remove();
            }
        } catch (Exception e) {
            Timber.d("clearInvalidFile  error message %s", e.getMessage());
        }
    }

    /**
     * Needs photoUploadLayout and viewModel to be assigned already, because it reads both;
     * onCreate calls it last for that reason.
     */
    private void initView() {
        findViewById(R.id.btn_nav_back).setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        View nextStep = findViewById(R.id.tv_next_step);
        nextStep.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted tap, kept per listener; taps within 1000 ms of it are only
            // tracked and ignored. A tap at 5000 is accepted, one at 5600 is ignored, and one at
            // 6100 is accepted because 6100 - 5000 = 1100.
            long lastClickTime = 0;
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                submitPublish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        saveLocalView = findViewById(R.id.tv_save_local);
        saveLocalView.setOnClickListener(v -> {
            // The confirm dialog appears only when something has been entered; saving through it
            // also finishes the activity, because saveDraft calls finish.
            if (refreshDraftState()) {
                Tracker.trackEventValue("c_save_draft", "");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认保存文章至草稿箱吗？");
                builder.setPositiveButton("保存", (dialogInterface, i) -> {
                    ToastUtils.showToast("已保存草稿");
                    Tracker.trackEventValue("c_save_confirm", "");
                    saveDraft();
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                });
                builder.setNegativeButton("取消", (dialogInterface, i) -> {
                    Tracker.trackEventValue("C_SAVE_CANCEL", "");
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                });
                builder.show();
            } else {
                ToastUtils.showToast("请选择照片或输入标题");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Caps each picked item at 10 * 1024 * 1024 = 10485760 bytes.
        photoUploadLayout.setMaxItemSize(10 * 1024 * 1024);
        photoUploadLayout.setOnFileUploadListener(new PhotoUploadLayout.OnFileUploadListener() {
            @Override
            public void onUploadStart(int type) {
                Timber.e("file upload start: %s", type);
            }

            @Override
            public void onUploadProgress(int process, int all) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("process", process);
                extras.put("all", all);
                EventBus.getDefault().post(new NotifyEvent(-268, extras));
            }

            @Override
            public void onUploadFailed(PhotoItem photoItem) {
                // On a failed item it logs the item, rereads its EXIF, shows a toast and posts a
                // -270 event with the cover path and the view model, matching the failure events
                // of the video path.
                Timber.e("file upload failed: %s", new Gson().toJson(photoItem));
                ExifUtils.readExif(photoItem,null);
                ToastUtils.showToast("上传失败，请重试。");
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("coverImg", coverImagePath);
                extras.put("viewModel", viewModel);
                EventBus.getDefault().post(new NotifyEvent(-270, extras));
            }

            @Override
            public void onUploadFinished(ArrayList<PhotoItem> list) {
                Timber.e("file upload completed");
                if (AppConst.isDebug) {
                    Timber.d("files: %s", new Gson().toJson(list));
                }
                if (list != null && !list.isEmpty()) {
                    ArrayList<PicReq> files = new ArrayList<>();
                    for (PhotoItem item : list) {
                        if (TextUtils.isEmpty(item.getUrl())) {
                            Timber.e("file url is empty");
                        } else {
                            PicReq pic = new PicReq(item.getUrl(), item.getWidth(),item.getHeight());
                            files.add(pic);
                        }
                    }
                    publishArticle(files,null);
                } else {
                    Timber.e("files is empty");
                    ToastUtils.showToast("请添加至少一张照片");
                }
            }

            @Override
            public void onPhotoAdded(PhotoItem item) {

            }

            @Override
            public void onPhotoRemoved(PhotoItem item) {
                if (item != null) {
                    // The local file of the removed item is deleted through RpcEngine.execute
                    // rather than inline in this callback.
                    RpcEngine.execute(() -> MSFFileUtils.deleteFile(item.getPath()));
                }
                // Video mode holds only one item, so removing any item returns to article mode and
                // drops the video path and id, and the grid takes nine photos again.
                if ("2".equals(publishType)){
                    publishType = "1";
                    videoPath = "";
                    viewModel.getEditingArticle().setVideoId(null);
                    photoUploadLayout.setMaxLength(9);
                }
                contentChanged = true;
                refreshDraftState();
            }

            @Override
            public void onPhotoListChanged(ArrayList<PhotoItem> list) {
                // The tip text follows the list state; in video mode only the text changes and its
                // visibility is left as it was.
                if (list.isEmpty()){
                    uploadTipView.setText("分享你的美食体验吧！");
                    uploadTipView.setVisibility(View.VISIBLE);
                } else {
                    if (publishType != "2"){
                        uploadTipView.setText("长按图片，可以移动图片顺序");
                        uploadTipView.setVisibility(View.VISIBLE);
                    } else {
                        uploadTipView.setText("点击下方视频可预览编辑视频");
                    }
                }
                // Sorts the list in place by PhotoItem's natural order, then stores that same list
                // in both articleLocal and the editing article so the two stay in step.
                Collections.sort(list);
                articleLocal.setPhoto(list);
                viewModel.getEditingArticle().setPhoto(list);
                contentChanged = true;
                refreshDraftState();

            }
        });
        productBindTitleView = findViewById(R.id.tv_product_bind_title);
        productBindTipView   = findViewById(R.id.tv_product_bind_tip);
        productBindNameView  = findViewById(R.id.tv_product_bind_name);
        productBindLayout    = findViewById(R.id.rl_product_bind);
        productBindLayout.setOnClickListener(this);
        uploadTipView = findViewById(R.id.tv_upload_tip_top);
        titleEdit = findViewById(R.id.et_title);
        contentEdit = findViewById(R.id.et_content);
        textCountView = findViewById(R.id.tv_text_count);
        ratingBar = findViewById(R.id.rating_bar);
        tagsText = findViewById(R.id.tv_tags);
        hitTagsText = findViewById(R.id.tv_hit_tags);
        View tagsView = findViewById(R.id.rl_tags);
        locationText = findViewById(R.id.tv_location);
        locationContainer = findViewById(R.id.fl_location);
        deleteLocationView = findViewById(R.id.ll_delete_location);
        errorLayout = findViewById(R.id.layout_error);

        tagsView.setOnClickListener(this);
        locationText.setOnClickListener(this);
        locationContainer.setOnClickListener(this);
        deleteLocationView.setOnClickListener(this);

        final NestedScrollView scrollView = (NestedScrollView)findViewById(R.id.scrollview);

        // Watchers on the bound product name and the location text keep the save button in step
        // when resetLocation or refreshOrder rewrite those texts.
        productBindNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshDraftState();
            }
        });
        locationText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshDraftState();
            }
        });

        // 记录各视图初始位置，滚动视图恢复高度时复位
        photoUploadLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Positions are recorded only after the tip view has been placed below the top, so an
            // early layout pass with zero tops does not overwrite them.
            if(uploadTipView.getTop()>0){
                uploadTipTopY = uploadTipView.getTop();
                uploadLayoutTop = photoUploadLayout.getTop();
                productBindTop  = productBindLayout.getTop();
            }

            // The first pass only records the scroll height. Later passes that find the scroll
            // view at least that tall put the three views back at their recorded tops and scroll
            // to the top, undoing the manual offsets applied by the scroll listener below.
            if(scrollHeight==0){
                scrollHeight = scrollView.getHeight();
            }else if (scrollHeight <= scrollView.getHeight()) {
                scrollView.post(() -> {
                    uploadTipView.layout(uploadTipView.getLeft(), uploadTipTopY, uploadTipView.getRight(), uploadTipView.getBottom());
                    photoUploadLayout.layout(photoUploadLayout.getLeft(), uploadLayoutTop, photoUploadLayout.getRight(), photoUploadLayout.getBottom());
                    productBindLayout.layout(productBindLayout.getLeft(), productBindTop, productBindLayout.getRight(), productBindLayout.getBottom());
                    scrollView.scrollTo(0,0);
                });
            }
        });
        photoUploadLayout.setzIndexView(scrollView);
        // Moves the top edges of the three views by hand by the scroll offset, leaving the bottoms
        // where they are: a recorded top of 300 with scrollY 120 gives a top of 180.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            uploadTipView.layout(uploadTipView.getLeft(), uploadTipTopY-scrollY, uploadTipView.getRight(), uploadTipView.getBottom());
            photoUploadLayout.layout(photoUploadLayout.getLeft(), uploadLayoutTop-scrollY, photoUploadLayout.getRight(), photoUploadLayout.getBottom());
            productBindLayout.layout(productBindLayout.getLeft(), productBindTop-scrollY, productBindLayout.getRight(), productBindLayout.getBottom());
        });
        locationMaskView = findViewById(R.id.tv_location_mask);

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Makes the whole title bold again after every edit, so newly typed text is bold
                // as well.
                if (s.length() > 0) {
                    StyleSpan spanColor = new StyleSpan(Typeface.BOLD);
                    s.setSpan(spanColor, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentChanged = true;
                refreshDraftState();
            }
        });

        // The location delete button starts visible only when no order id came in with the launch,
        // since a bound order locks the location.
        deleteLocationView.setVisibility(TextUtils.isEmpty(viewModel.getOrderId()) ? View.VISIBLE : View.GONE);
        remindPopup = new RemindPopupWindow(this, "分享店铺造福吃货吧！", R.drawable.ic_publish_remind);
        if(publishType == "2"){
            uploadTipView.setText("点击下方视频可预览编辑视频");
        }
    }
    /**
     * Top positions captured by the global layout listener and used as the base for the scroll
     * offsets.
     */
    private int uploadTipTopY;
    private int uploadLayoutTop;
    private int productBindTop;

    private String videoPath;//视频地址

    /**
     * Checks in order that there is at least one photo, a title of 5 to 25 characters, a body of
     * at least the configured minimum, and a rating of at least 1; the first failing check shows a
     * toast and stops. With a minimum of 50 and a 38-character body, the toast asks for 12 more
     * characters.
     */
    private void submitPublish() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        if (photoUploadLayout != null && photoUploadLayout.getPhotoList().size() == 0) {
            ToastUtils.showToast("请至少选择一张图片");
            return;
        }
        if (title.length() < 5) {
            ToastUtils.showToast("标题太短啦！至少写5个字吧！");
            return;
        }
        if (title.length() > 25) {
            ToastUtils.showToast("标题太长啦！最多写25个字哟！");
            return;
        }
        if (content.length() < viewModel.getArticleLimit().getMin()) {
            int num = viewModel.getArticleLimit().getMin() - content.length();
            ToastUtils.showToast(String.format("加油再写%s个字就能发布啦~", num));
            return;
        }
        if (ratingBar.getRating() < 1) {
            ToastUtils.showToast("请选择推荐指数！");
            return;
        }
        // Copies title, body and rating into articleLocal and makes it the editing article again,
        // so later reads of the editing article come from articleLocal.
        if (articleLocal != null) {
            if (title != null){
                articleLocal.setTitle(title);
            }
            if (content != null){
                articleLocal.setContent(content);
            }
            articleLocal.setRating(ratingBar.getRating());
            viewModel.setEditingArticle(articleLocal);
        }
        // The publishing flag is set before any upload starts; the exit-dialog paths clear it.
        AppConst.isPublishing = true;
        // Photo mode takes the first photo's path as the cover, posts -265 with it and the view
        // model, and starts the grid upload; onUploadFinished then calls publishArticle.
        if ("1".equals(publishType)) {
            if(!photoUploadLayout.getPhotoList().isEmpty()){
                coverImagePath = photoUploadLayout.getPhotoList().get(0).path;
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("coverImg", coverImagePath);
                extras.put("viewModel", viewModel);
                EventBus.getDefault().post(new NotifyEvent(-265, extras));
                photoUploadLayout.startUpload();
            }
        } else if ("2".equals(publishType)){
            // A video already on the server is published straight away with its id and no
            // pictures, then home opens and the method returns, skipping every upload.
            if(!TextUtils.isEmpty(viewModel.getEditingArticle().getVideoId())){
                coverImagePath = viewModel.getEditingArticle().getVideoPic();
                EventBus.getDefault().post(new NotifyEvent(-265, "coverImg",coverImagePath));
                runOnUiThread(() -> {
                    publishArticle(null,viewModel.getEditingArticle().getVideoId());
                });
                JumpService.openHome();
                return;
            }
            // For a local video with a cover file, the cover is uploaded first via HttpUtils with
            // type 2. On success, the cover item takes key, hash, size and name from the response
            // and keeps its old width and height when w or h is missing; then the video upload
            // starts on the UI thread with that cover as the only picture. On failure, or on any
            // throwable while reading the response, the item is marked with state 3, a toast shows
            // and -270 is posted.
            PhotoItem photoItem =  photoUploadLayout.getVideoItem();
            if (photoItem != null && photoItem.getVideoCoverItem() != null && !TextUtils.isEmpty(photoItem.getVideoCoverItem().getPath())){
                runOnUiThread(() -> photoUploadLayout.refreshItem(photoItem.updateState(1)));
                coverImagePath = photoItem.getVideoCoverItem().path;
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("coverImg", coverImagePath);
                extras.put("viewModel", viewModel);
                EventBus.getDefault().post(new NotifyEvent(-265, extras));
                HttpUtils.uploadFile(null, new File(photoItem.getVideoCoverItem().path), 2, (success, message, code, json) -> {
                    if (!success) {
                        runOnUiThread(() -> photoUploadLayout.refreshItem(photoItem.updateState(3)));
                        ToastUtils.showToast("视频封面上传失败，请重试。");
                        HashMap<String, Object> failExtras = new HashMap<>();
                        failExtras.put("coverImg", coverImagePath);
                        failExtras.put("viewModel", viewModel);
                        EventBus.getDefault().post(new NotifyEvent(-270, failExtras));
                        return;
                    }
                    try {
                        photoItem.getVideoCoverItem().url = json.optString("key");
                        photoItem.getVideoCoverItem().hash = json.optString("hash");
                        photoItem.getVideoCoverItem().width = json.optInt("w", photoItem.getVideoCoverItem().width);
                        photoItem.getVideoCoverItem().height = json.optInt("h", photoItem.getVideoCoverItem().height);
                        photoItem.getVideoCoverItem().size = json.optInt("size");
                        photoItem.getVideoCoverItem().name = json.optString("name");
                        runOnUiThread(() -> photoUploadLayout.refreshItem(photoItem.getVideoCoverItem().updateState(2)));
                        ArrayList<PicReq> picList = new ArrayList<>();
                        picList.add(new PicReq(photoItem.getVideoCoverItem().getUrl(), photoItem.getVideoCoverItem().getWidth(),photoItem.getVideoCoverItem().getHeight()));
                        HashMap<String, Object> progressExtras = new HashMap<>();
                        progressExtras.put("process", 1);
                        progressExtras.put("all", 10);
                        EventBus.getDefault().post(new NotifyEvent(-268, progressExtras));
                        runOnUiThread(() -> uploadVideoThenPublish(picList,title));
                    } catch (Throwable throwable) {
                        ToastUtils.showToast("视频封面上传失败，请重试。");
                        HashMap<String, Object> failExtras = new HashMap<>();
                        failExtras.put("coverImg", coverImagePath);
                        failExtras.put("viewModel", viewModel);
                        EventBus.getDefault().post(new NotifyEvent(-270, failExtras));
                    }
                });
            }else{
                // Without a cover file, the video is uploaded with no picture list, and the -265
                // event carries whatever cover path loadVideo left.
                EventBus.getDefault().post(new NotifyEvent(-265, "coverImg", coverImagePath));
                runOnUiThread(() -> uploadVideoThenPublish(null,title));
            }
        }
        // Home opens as soon as the uploads have started, without waiting for them; results still
        // arrive through the callbacks above, and the -269 event later finishes this activity.
        JumpService.openHome();
    }
    

    /**
     * A branch name shows the location and stops the mask animation. Otherwise, when there is no
     * location or its id is 0, the delete button hides and the reminder popup is offered. A
     * location with a non-zero id but no name changes nothing.
     */
    private void refreshLocation() {
        BranchLocation location = viewModel.getEditingArticle().getLocation();
        if (location != null && !TextUtils.isEmpty(location.getBranchName())) {
            locationText.setText(location.getBranchName());
            deleteLocationView.setVisibility(View.VISIBLE);
            locationMaskView.setVisibility(View.INVISIBLE);
            locationMaskView.clearAnimation();
        } else if (location == null || location.getId() == 0) {
            deleteLocationView.setVisibility(View.GONE);
            showRemindPopup();
        }
    }

    /**
     * Fills a JSON template of three tips and parses it into TipsBean objects. The keys are the
     * min, middle and max limits; the first two texts hold the honey rewards and the third repeats
     * max. Each value keeps an "x" placeholder that updateTextCount replaces. With min 50 and
     * publish_honey 2, the first tip has key 50 and reads as "再写x个字，获得2g蜂蜜". The limits go in
     * unquoted, so the keys parse as JSON numbers.
     */
    private void setupLimitTips() {
        try {
            String json = "[{\"key\":%s,\"value\":\"再写<span style=\\\"color: #151515\\\">x<\\/span>个字，获得<span style=\\\"color: #FDE044\\\">%sg<\\/span>蜂蜜\"},{\"key\":%s,\"value\":\"再写<span style=\\\"color: #151515\\\">x<\\/span>个字，有机会上精选得<span style=\\\"color: #FDE044\\\">%sg<\\/span>蜂蜜\"},{\"key\":%s,\"value\":\"已写<span style=\\\"color: #151515\\\">x<\\/span>个字，最多可写<span style=\\\"color: #FDE044\\\">%s<\\/span><\\/span>个字\"}]";
            json = String.format(json,
                    viewModel.getArticleLimit().getMin(), viewModel.getArticleLimit().getPublish_honey(),
                    viewModel.getArticleLimit().getMiddle(), viewModel.getArticleLimit().getRecommend_honey(),
                    viewModel.getArticleLimit().getMax(), viewModel.getArticleLimit().getMax());
            viewModel.getArticleLimit().setTips(new Gson().fromJson(json, new TypeToken<ArrayList<ArticleLimit.TipsBean>>() {
            }.getType()));
            // A max of zero or below falls back to a 1000-character cap on the body.
            int limit = viewModel.getArticleLimit().getMax();
            if (limit <= 0) {
                limit = 1000;
            }
            InputFilter maxFilter = new InputFilter.LengthFilter(limit);
            InputFilter[] filters = contentEdit.getFilters();
            if (filters != null) {
                // Grows the existing filter array by one and puts the length filter last, so
                // filters already on the field are kept.
                filters = Arrays.copyOf(filters, filters.length + 1);
                filters[filters.length - 1] = maxFilter;
            } else {
                filters = new InputFilter[]{maxFilter};
            }
            contentEdit.setFilters(filters);
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updateTextCount(editable);
                    contentChanged = true;
                    refreshDraftState();
                }
            });
            // Shows the counter for text already in the body, since the watcher only fires on
            // later edits.
            updateTextCount(contentEdit.getText());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * With a bound order whose id is above 0, the product row shows the item name and the branch
     * name fills the location. Tapping the name clears location and order, and the second
     * refreshOrder call then lands in the unbound branch. Without an order the bind prompt returns
     * and the location text resets to its placeholder.
     */
    private void refreshOrder() {
        if (viewModel.getEditingArticle().getOrder() != null && viewModel.getEditingArticle().getOrder().getId() > 0) {
            if (viewModel.getEditingArticle().getOrder().getSourceType() == 3 ){
                orderType = "3";
                // This source type replaces any existing tags with the single tag below, and
                // refreshTags shows it at once.
                Tags tags = new Tags();
                List<Tags> tagsList = new ArrayList<Tags>();
                tags.setName("霸王餐");
                tagsList.add(tags);
                viewModel.getEditingArticle().setTags(tagsList);
                refreshTags();
            }
            productBindTitleView.setVisibility(View.GONE);
            productBindTipView.setText("");
            productBindNameView.setVisibility(View.VISIBLE);
            productBindNameView.setText(viewModel.getEditingArticle().getOrder().getItemName());
            productBindNameView.setOnClickListener((view)->{
                resetLocation();
                refreshOrder();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            if (!viewModel.getEditingArticle().getOrder().getBranchName().isEmpty()) {
                deleteLocationView.setVisibility(View.VISIBLE);
                locationText.setText(viewModel.getEditingArticle().getOrder().getBranchName());
            }
        } else {
            productBindTitleView.setVisibility(View.VISIBLE);
            productBindNameView.setVisibility(View.GONE);
            deleteLocationView.setVisibility(View.GONE);
            locationText.setText("美食坐标");
            productBindTipView.setText(getResources().getString(R.string.publish_bind_product));
        }
    }

    /**
     * With no tags it shows "+标签 " with the colored background on its first three characters,
     * "+标签", plus a hint. Otherwise it joins the names with ", " and trims the trailing separator:
     * tags A and B build "A, B, " (length 6), cut to "A, B".
     */
    private void refreshTags() {
        List<Tags> tags = viewModel.getEditingArticle().getTags();
        if (tags == null || tags.isEmpty()) {
            SpannableString tagsTitle = new SpannableString("+标签 ");
            tagsTitle.setSpan(new AddTagsBackgroundColorSpan(Color.parseColor("#FDE044")), 0,
                    3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tagsText.setText(tagsTitle);
            hitTagsText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            hitTagsText.setText("添加话题标签可以获得更多曝光哦~");
        } else {
            StringBuilder builder = new StringBuilder();
            for (Tags tag : tags) {
                builder.append(tag.getName());
                builder.append(", ");
            }
            // The guard keeps a builder of exactly ", ", from one tag with an empty name,
            // untrimmed.
            if (builder.length() > 2) {
                builder.setLength(builder.length() - 2);
            }
            tagsText.setTextColor(Color.rgb(35, 24, 21));
            tagsText.setText(builder.toString());
            hitTagsText.setText("");
            hitTagsText.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_main_left_arrow, 0);
        }
    }

    /**
     * The widget values must go into the editing article before saveLocalDraft runs, so the draft
     * stores what is on screen; the activity then finishes.
     */
    private void saveDraft() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        int rating = ratingBar.getRating();
        viewModel.getEditingArticle().setTitle(title);
        viewModel.getEditingArticle().setContent(content);
        viewModel.getEditingArticle().setRating(rating);
        viewModel.saveLocalDraft();
        finish();
    }

    /**
     * Returns true and shows the save button when any of photos, title, body, location, bound
     * product, rating or tags is present. The location counts as set whenever its text differs
     * from the placeholder "美食坐标". The save button, the back press and the text watchers all rely
     * on this result.
     */
    private boolean refreshDraftState() {
        if(loadFailed){
            saveLocalView.setVisibility(View.GONE);
            return false;
        }
        boolean hasPhoto = !(viewModel.getEditingArticle().getPhoto()==null || viewModel.getEditingArticle().getPhoto().isEmpty());
        boolean hasTitle = !TextUtils.isEmpty(titleEdit.getText().toString());
        boolean hasContent = !TextUtils.isEmpty(contentEdit.getText().toString());
        boolean hasLocation = !locationText.getText().toString().equals("美食坐标");
        boolean hasOrder = !TextUtils.isEmpty(productBindNameView.getText().toString());
        boolean hasStar = ratingBar.getRating() > 0;
        boolean hasTags = viewModel.getEditingArticle().getTags() != null && viewModel.getEditingArticle().getTags().size() > 0;
        if (!hasPhoto && !hasTitle && !hasContent && !hasLocation && !hasOrder && !hasStar && !hasTags) {
            saveLocalView.setVisibility(View.GONE);
            return false;
        } else {
            saveLocalView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Starts the mask animation, then after 50 ms shows the popup above the location text if that
     * view is still attached to a window, and dismisses it 5000 ms later. Because the popup is
     * then nulled and only initView creates it, each later call does nothing.
     */
    private void showRemindPopup() {
        if (remindPopup != null && !remindPopup.isShowing()) {
            locationMaskView.setVisibility(View.VISIBLE);
            locationMaskView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.main_anim_fresh));
            handler.postDelayed(() -> {
                if (locationText == null || locationText.getWindowToken() == null) {
                    return;
                }
                remindPopup.showAboveView(locationText);
                handler.postDelayed(() -> {
                    if (remindPopup != null) {
                        remindPopup.dismiss();
                        remindPopup = null;
                    }
                }, 5000);
            }, 50);
        }
    }

    /**
     * Sticky, so photos posted before onStart registers the subscriber still arrive. Only -284
     * events are handled and removed, which stops them from being delivered again; every
     * NotifyEvent subscriber here sees all NotifyEvents and filters by type.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void addPhoto(NotifyEvent event) {
        if (event.getEventType() == -284) {
            if(event.getExtras().get("photos")!=null){
                ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) event.getExtras().get("photos");
                photoUploadLayout.mergePhotoList(photos);
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void appendCoverPhoto(AppendCoverPhotoEvent event) {
        // Gives the video cover to the grid and removes the sticky event so a later registration
        // does not apply it twice.
        photoUploadLayout.setVideoCover(event.getCoverPhoto());
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void appendPhoto(AppendPhotoEvent event) {
        // Replaces the whole grid with the event's items and then drops the sticky event.
        photoUploadLayout.replacePhotoList(event.getPhotoItems());
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void editPhoto(NotifyEvent event) {
        // A -283 event replaces the grid's list through setPhotoList, where -284 merges through
        // mergePhotoList.
        if (event.getEventType() == -283) {
            if(event.getExtras().get("photos")!=null){
                ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) event.getExtras().get("photos");
                photoUploadLayout.setPhotoList(photos);
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainPublishFinished(NotifyEvent event) {
        // A -269 event finishes this screen; this is how it closes after submitPublish has opened
        // home.
        if (event.getEventType() == -269) {
            Timber.e("销毁发布页");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the photo grid first. The request codes then match those sent from
        // onClick: 4 is the order list, 2 is tags and 3 is location.
        super.onActivityResult(requestCode, resultCode, data);
        if (photoUploadLayout != null){
            photoUploadLayout.handleActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 4:
            if (data == null) {
                return;
            }
            viewModel.setOrderId(data.getStringExtra("order_id"));
            viewModel.setActivityId(data.getStringExtra("activity_id"));
            Order order = new Order();
            // The order id from the result is parsed as an integer to build the Order that
            // refreshOrder shows.
            order.setId(Integer.parseInt(viewModel.getOrderId()));
            order.setItemName(data.getStringExtra("item_name"));
            order.setBranchName(data.getStringExtra("branch_name"));
            viewModel.getEditingArticle().setOrder(order);
            refreshOrder();
            break;
            case 2:
            if (data == null) {
                return;
            }
            ArrayList<Tags> tags = data.getParcelableArrayListExtra("tags");
            if (tags != null) {
                // Tags are written to both the editing article and articleLocal, because
                // submitPublish makes articleLocal the editing article again.
                viewModel.getEditingArticle().setTags(tags);
                if (articleLocal != null){
                    articleLocal.setTags(tags);
                }
                refreshTags();
                refreshDraftState();
            }
            break;
            case 3:
            if (data == null) {
                return;
            }
            Tracker.trackEventValue("c_add_lcation", "");
            BranchLocation branchLocation = (BranchLocation) data.getSerializableExtra("location");
            if (branchLocation != null) {
                viewModel.getEditingArticle().setLocation(branchLocation);
                locationText.setText(branchLocation.getBranchName());
                deleteLocationView.setVisibility(View.VISIBLE);
                locationMaskView.setVisibility(View.INVISIBLE);
                locationMaskView.clearAnimation();
            } else {
                locationText.setText("美食坐标");
                deleteLocationView.setVisibility(View.GONE);
                locationMaskView.setVisibility(View.VISIBLE);
                locationMaskView.setAnimation(AnimationUtils.loadAnimation(PublishActivity.this, R.anim.main_anim_fresh));
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super. With content, a bottom dialog offers discard (posts -215, finishes
        // and clears the publishing flag), cancel (closes the dialog) or save (saveDraft, then the
        // same steps as discard). With nothing entered, the local draft of the editing article is
        // removed and the screen finishes.
        if (refreshDraftState()) {
            View view = ViewUtils.inflateView(this, R.layout.publish_exit_hint_dialog_layout);
            View optionCancelView = view.findViewById(R.id.tv_option_cancel);
            View optionSaveView = view.findViewById(R.id.li_save);
            View optionCancelEditView = view.findViewById(R.id.tv_option_cancel_edit);

            AlertDialog.Builder builder = new AlertDialog.Builder(PublishActivity.this, R.style.alert_dialog);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
            optionCancelEditView.setOnClickListener(v -> {
                EventBus.getDefault().post(new NotifyEvent(-215));
                finish();
                AppConst.isPublishing = false;
                Tracker.trackEventValue("c_quit_not_save", "");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            optionCancelView.setOnClickListener(v -> {
                alertDialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            optionSaveView.setOnClickListener(v -> {
                saveDraft();
                EventBus.getDefault().post(new NotifyEvent(-215));
                finish();
                AppConst.isPublishing = false;
                Tracker.trackEventValue("c_quit_save", "");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

        } else {
            viewModel.removeLocalDraft(viewModel.getEditingArticle());
            finish();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Location changes are refused while the bound product name is visible, since the order
        // supplies the location. Deleting the location also clears the order and returns the
        // product row to its unbound state.
        int id = view.getId();
        if (id == R.id.rl_product_bind) {
            JumpService.navigateForResult(PublishActivity.this, 4,
                    "/main//order_list", Bundle.EMPTY);
        } else if (id == R.id.rl_tags) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("tags", (Serializable) viewModel.getEditingArticle().getTags());
            // orderType is passed to the tags screen, so a free-meal order tag can be handled
            // there.
            bundle.putString("orderType",orderType);
            JumpService.navigateForResult(PublishActivity.this, 2,
                    "/publish/tags", bundle);
        } else if (id == R.id.ll_delete_location){
            if(productBindNameView.getVisibility() == View.VISIBLE){
                ToastUtils.showToast("请先删除上面的关联套餐，再修改地址");
            } else {
                resetLocation();
                refreshOrder();
            }
        } else if (id == R.id.tv_location || id == R.id.fl_location) {
            if(productBindNameView.getVisibility() == View.VISIBLE){
                ToastUtils.showToast("请先删除上面的关联套餐，再修改地址");
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("location", viewModel.getEditingArticle().getLocation());
                JumpService.navigateForResult(PublishActivity.this, 3,
                        "/publish/location", bundle);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout and photoUploadLayout come first, the view model and its
        // observer next, then the intent parsing, and initView last, because it reads the order id
        // and publishType set above.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_activity_publish);
        aliyunVodCompose = ComposeFactory.INSTANCE.getAliyunVodCompose();
        aliyunVodCompose.init(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
        photoUploadLayout = findViewById(R.id.upload_layout);
        photoUploadLayout.setDeleteAreaButton(findViewById(R.id.btn_delete));
        loadingDialog = LoadingDialog.create(this);
        viewModel = new ViewModelProvider(this).get(PublishViewModel.class);
        // A null resource only dismisses the loading dialog, and any status other than LOADING
        // dismisses it too. An error shows a toast, drops the popup, sets loadFailed and turns the
        // error layout into a close button.
        viewModel.getConfigResult().observe(this, resource -> {
            if(resource == null) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();;
                }
                return ;
            } else if(resource.status != Resource.Status.LOADING){
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();;
                }
            }
            switch (resource.status) {
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    if (remindPopup != null) {
                        remindPopup.dismiss();
                        remindPopup = null;
                    }
                    loadFailed = true;
                    if(errorLayout!=null){
                        errorLayout.setVisibility(View.VISIBLE);
                        errorLayout.setOnClickListener(v -> {
                            finish();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        });
                    }
                    break;
                case SUCCESS:
                    // On success, a branch with an id above 0 becomes the location, and word
                    // limits rebuild the tips. An article with a title replaces the editing
                    // article but keeps the current article id; its location comes from the config
                    // branch or from the article's own branch fields. A config order then
                    // overrides, and initData redraws everything.
                    ArticleConfig config = (ArticleConfig)resource.data;
                    if (config != null) {
                        if (config.getBranch()!=null && config.getBranch().getId() > 0) {
                            viewModel.getEditingArticle().setLocation(config.getBranch());
                        }
                        if (config.getWords()!=null) {
                            viewModel.setArticleLimit(config.getWords());
                            setupLimitTips();
                        }
                        if (config.getArticle()!= null && !TextUtils.isEmpty(config.getArticle().getTitle())) {
                            if (config.getBranch() == null || config.getBranch().getId() <= 0) {
                                BranchLocation branchLocation = new BranchLocation();
                                branchLocation.setId(config.getArticle().getBranch_id());
                                branchLocation.setBranchTmpId((config.getArticle().getBranch_tmp_id()));
                                branchLocation.setBranchName(config.getArticle().getBranch_name());
                                branchLocation.setAddress(config.getArticle().getAddress());
                                config.getArticle().setLocation(branchLocation);
                            } else {
                                config.getArticle().setLocation(config.getBranch());
                            }
                            config.getArticle().setArticleId(viewModel.getEditingArticle().getArticleId());
                            viewModel.setEditingArticle(config.getArticle());
                        }
                        if(config.getOrder() != null){ // 如果存在原始数据订单，优先使用
                            viewModel.getEditingArticle().setOrder(config.getOrder());
                        }
                        initData();
                    }
                    break;
                default:
                    break;
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // A launch without a passed article gets a new one with local id -1, which
            // onPostResume treats as not a saved local draft.
            articleLocal = (ArticleLocal)intent.getSerializableExtra("key_create_article");
            if (articleLocal == null) {
                articleLocal = new ArticleLocal();
                articleLocal.setLocalId(-1);
            }
            if(intent.getStringExtra("article_id")!=null){
                articleLocal.setArticleId(intent.getStringExtra("article_id"));
            }

            String video_id = intent.getStringExtra("video_id");
            if(video_id != null && !TextUtils.isEmpty(video_id)){
                articleLocal.setVideoId(video_id);
            }
            if (intent.getStringExtra("branch_id")!=null) {
                String branchId = intent.getStringExtra("branch_id");
                BranchLocation location = new BranchLocation();
                try {
                    // A branch id that does not parse leaves the location's id at its default,
                    // while the location is still attached.
                    location.setId(Integer.parseInt(branchId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                articleLocal.setLocation(location);
            }
            viewModel.setEditingArticle(articleLocal);
            // A video extra switches to video mode through loadVideo without refreshing the grid,
            // since initData fills it later. Otherwise a draft whose first item is a video
            // restores video mode from that item's path.
            String videoStr = intent.getStringExtra("video");
            if(!TextUtils.isEmpty(videoStr)){
                loadVideo(videoStr,false);
            }else if (articleLocal.getPhoto() != null && !articleLocal.getPhoto().isEmpty() && "video".equals(articleLocal.getPhoto().get(0).getMimeType()) ){
                PhotoItem photoItem = articleLocal.getPhoto().get(0);
                publishType = "2";
                videoPath = photoItem.getPath();
                photoUploadLayout.setMaxLength(1);
            }

            viewModel.setOrderId(intent.getStringExtra("order_id"));
            viewModel.setActivityId(intent.getStringExtra("activity_id"));
            try{
                Tags tag = new Tags();
                List<Tags> tags = new ArrayList<Tags>();
                // When tag_id is missing or not numeric, parseInt throws NumberFormatException,
                // and the catch leaves the editing article's tags untouched.
                tag.setId(Integer.parseInt(intent.getStringExtra("tag_id")));
                tag.setName(intent.getStringExtra("tag_title"));
                tags.add(tag);
                viewModel.getEditingArticle().setTags(tags);
            }catch(Exception e) {
                e.printStackTrace();
            }
            // An order stored in the draft takes precedence over the order id from the intent.
            if(viewModel.getEditingArticle().getOrder() != null && viewModel.getEditingArticle().getOrder().getId() > 0){
                viewModel.setOrderId(String.valueOf(viewModel.getEditingArticle().getOrder().getId()));
            }
        } else {
            articleLocal = new ArticleLocal();
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters here rather than in onStop, so events still arrive while the screen is
        // stopped, for example while returning from a picker.
        EventBus.getDefault().unregister(this);
        if(loadingDialog!=null){
            loadingDialog.dismissSafely();
        }
        if (handler != null) {
            // Removing every callback stops a pending popup show or dismiss from running after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (remindPopup != null) {
            remindPopup.dismiss();
            remindPopup = null;
        }

        Tracker.trackEventValue("c_quit_edit", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeletePhotoEvent event) {
        // Only a confirmed delete removes the item by id and posts -215.
        if (event.isDeleted()) {
            photoUploadLayout.removePhoto(event.getId());
            EventBus.getDefault().post(new NotifyEvent(-215));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new video replaces the grid at once with flush set to true. Otherwise only the first
        // photo of the passed article is appended.
        String videoStr = intent.getStringExtra("video");
        if(!TextUtils.isEmpty(videoStr)){
            loadVideo(videoStr,true);
            return;
        }
        ArticleLocal newArticle = (ArticleLocal) intent.getSerializableExtra("key_create_article");
        if (newArticle != null && newArticle.getPhoto() != null && !newArticle.getPhoto().isEmpty()) {
            photoUploadLayout.addPhoto(newArticle.getPhoto().get(0));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When loadConfigIfValid returns true, the widgets are filled right away; otherwise
        // initData waits for the config observer.
        if(viewModel.loadConfigIfValid()){
            initData();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Location refresh runs only for a new article with no server id, or for a saved local
        // draft with a local id above 0. For example, local id -1 with article id "123" skips it.
        if(TextUtils.isEmpty(viewModel.getEditingArticle().getArticleId()) || viewModel.getEditingArticle().getLocalId()>0){
            refreshLocation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded because onStart runs again after every stop, while unregistration happens only
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sticky with the default thread mode, so it runs on the posting thread. It removes the -207
     * event first, then requests camera permission and hands the AlbumUtils to the grid.
     */
    @Subscribe(sticky = true)
    public void showCamera(NotifyEvent event) {
        if(event.getEventType() == -207){
            EventBus.getDefault().removeStickyEvent(event);
            AlbumUtils albumUtils = new AlbumUtils();
            albumUtils.requestCameraPermission(this);
            if (photoUploadLayout != null){
                photoUploadLayout.setmAlbumUtils(albumUtils);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appendPhoto(NotifyEvent event) {
        // Same permission and AlbumUtils hand-off as showCamera, but for a non-sticky -208 event
        // delivered on the main thread.
        if(event.getEventType() == -208) {
            AlbumUtils albumUtils = new AlbumUtils();
            albumUtils.requestCameraPermission(this);
            if (photoUploadLayout != null){
                photoUploadLayout.setmAlbumUtils(albumUtils);
            }
        }
    }
    /**
     * Clears location, order, order id and activity id together, then restores the placeholder and
     * the mask animation. Emptying the product name fires its watcher, which refreshes the save
     * button.
     */
    public void resetLocation() {
        viewModel.getEditingArticle().setLocation(null);
        viewModel.getEditingArticle().setOrder(null);
        viewModel.setOrderId((String) null);
        viewModel.setActivityId((String) null);
        locationText.setText("美食坐标");
        deleteLocationView.setVisibility(View.GONE);
        locationMaskView.setVisibility(View.VISIBLE);
        productBindNameView.setText("");
        locationMaskView.setAnimation(AnimationUtils.loadAnimation(PublishActivity.this, R.anim.main_anim_fresh));
    }

    /**
     * Parses the video JSON for path, output params, media list and complete params, builds a
     * single video item with id 0, and caps the grid at one. The cover is the item's cover path
     * when present, otherwise the video path. Output width and height come from AliyunVideoParam
     * parsed from videoParam. A throwable at any step sets publishType back to "1".
     */
    private void loadVideo(String videoStr, boolean flush) {
        publishType = !TextUtils.isEmpty(videoStr) ? "2" : "1";
        if("2".equals(publishType)){
            try{
                JSONObject jsonObject =  new JSONObject(videoStr);
                videoPath = jsonObject.optString("path");
                PhotoItem photoItem = new PhotoItem(videoPath, 0, 0, 0);
                photoItem.setId(0);
                photoItem.setMimeType("video");
                photoItem.setVideoOutPutParams(jsonObject.optString("videoOutPutParams"));
                photoItem.setVideoMedias(jsonObject.optString("videoMedias"));
                photoItem.setVideoOutPutCompleteParam(jsonObject.optString("videoParam"));
                coverImagePath = photoItem.getVideoCoverItem() != null && !TextUtils.isEmpty(photoItem.getVideoCoverItem().getPath()) ? photoItem.getVideoCoverItem().getPath() : photoItem.path;
                List<PhotoItem> photoItemList = new ArrayList<>();
                photoItemList.add(photoItem);
                viewModel.getEditingArticle().setPhoto(photoItemList);
                photoUploadLayout.setMaxLength(1);
                AliyunVideoParam outPutParams = new Gson().fromJson(photoItem.getVideoOutPutCompleteParam(), AliyunVideoParam.class);
                viewModel.getEditingArticle().setVideoWidth(String.valueOf(outPutParams.getOutputWidth()));
                viewModel.getEditingArticle().setVideoHeight(String.valueOf(outPutParams.getOutputHeight()));
                // With flush the grid is replaced now; without it the grid is left for initData to
                // fill from the editing article.
                if(flush){
                    photoUploadLayout.replacePhotoList(viewModel.getEditingArticle().getPhoto());
                }
            }catch(Throwable throwable){
                throwable.printStackTrace();
                publishType = "1";
            }
        }
    }

    /**
     * Only gathers the request fields and posts them as a sticky -267 event, so a subscriber that
     * registers later still receives them; no request is sent here. Empty tags go as the literal
     * "[]", and pic_list is left out when there are no pictures.
     */
    private void publishArticle(ArrayList<PicReq> picList, String videoId){
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("title", titleEdit.getText().toString());
        extras.put("content", contentEdit.getText().toString());
        extras.put("star", ratingBar.getRating());
        if (picList != null && !picList.isEmpty()) {
            extras.put("pic_list", new Gson().toJson(picList));
        }
        if (!TextUtils.isEmpty(videoId)){
            extras.put("video_id", videoId);
            // Video size is sent only when the width was set, which loadVideo does from the output
            // params.
            if(viewModel.getEditingArticle().getVideoWidth() != null){
                extras.put("video_width", viewModel.getEditingArticle().getVideoWidth());
                extras.put("video_height", viewModel.getEditingArticle().getVideoHeight());
            }
        }
        if (viewModel.getEditingArticle().getTags() != null && !viewModel.getEditingArticle().getTags().isEmpty()) {
            extras.put("tag_list", new Gson().toJson(viewModel.getEditingArticle().getTags()));
        } else {
            extras.put("tag_list", "[]");
        }
        BranchLocation location = viewModel.getEditingArticle().getLocation();
        if (location!= null) {
            // When the location's unknown field is non-empty, its latitude, longitude and zone are
            // replaced from the selected city, if there is one, before they are sent.
            if(!TextUtils.isEmpty(location.getUnknown())) {
                City city = LocateUtils.getSelectedCity();
                if(city != null){
                    location.setLat(city.getLatitude());
                    location.setLng(city.getLongitude());
                    location.setZoneId(city.getZoneId());

                }
            }
            extras.put("branch_id", String.valueOf(location.getId()));
            extras.put("branch_tmp_id", String.valueOf(location.getBranchTmpId()));
            extras.put("branch_lng", String.valueOf(location.getLng()));
            extras.put("branch_lat", String.valueOf(location.getLat()));
            extras.put("branch_zone_id", String.valueOf(location.getZoneId()));
            extras.put("address", location .getAddress());
        }
        // Zone and coordinates of the article itself are sent only when editing an existing
        // article, identified by a non-empty article id.
        if (!TextUtils.isEmpty(viewModel.getEditingArticle().getArticleId())) {
            if(viewModel.getEditingArticle().getZone_id() != null){
                extras.put("zone_id", viewModel.getEditingArticle().getZone_id());
            }
            if(viewModel.getEditingArticle().getLng() != null){
                extras.put("lng", viewModel.getEditingArticle().getLng());
            }
            if(viewModel.getEditingArticle().getLat() != null){
                extras.put("lat", viewModel.getEditingArticle().getLat());
            }
            extras.put("article_id", viewModel.getEditingArticle().getArticleId());
        }
        if (!TextUtils.isEmpty(viewModel.getOrderId())) {
            extras.put("order_id", viewModel.getOrderId());
        }
        if (!TextUtils.isEmpty(viewModel.getActivityId())){
            extras.put("activity_id", viewModel.getActivityId());
        }
        extras.put("viewModel", viewModel);
        EventBus.getDefault().postSticky(new NotifyEvent(-267, extras));
    }

    /**
     * Uploads the file at videoPath under the given title. On success, onVideoSynced posts
     * progress 6 of 10 and publishes with the new video id and the cover pictures; on failure a
     * -270 event is posted and the error message is shown as message(code).
     */
    private void uploadVideoThenPublish(ArrayList<PicReq> picList, String title){
        UploadVideoHandler uploadVideoHandler = new UploadVideoHandler();
        uploadVideoHandler.setOnVideoUploadedListener(new UploadVideoHandler.OnVideoUploadedListener() {
            DecimalFormat decimalFormat = new DecimalFormat("00.00%");

            @Override
            public void onUploadStateChanged(int state) {
                if (state == 0) {
                    ToastUtils.showToast("获取上传凭证...");
                } else {
                    ToastUtils.showToast("视频上传中...");
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("process", 1);
                    extras.put("all", 10);
                    EventBus.getDefault().post(new NotifyEvent(-268, extras));
                }
            }

            @Override
            public void onUploadFailed(String s, String s1) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("coverImg", coverImagePath);
                extras.put("viewModel", viewModel);
                EventBus.getDefault().post(new NotifyEvent(-270, extras));
                ToastUtils.showToast(String.format("%s(%s)", s1, s));
            }

            @Override
            public void onUploadProgress(long l, long l1) {
                // Shows the uploaded fraction as a percentage: 512 of 2048 gives 0.25, shown as
                // "25.00%", and 0.05 shows as "05.00%". Because l1 is converted to double first, a
                // zero total gives NaN or infinity instead of throwing.
                loadingDialog.setMessage(decimalFormat.format((double) l / l1));
            }

            @Override
            public void onVideoSynced(String videoId) {
                ToastUtils.showToast("视频上传成功");
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("process", 6);
                extras.put("all", 10);
                EventBus.getDefault().post(new NotifyEvent(-268, extras));
                publishArticle(picList, videoId);
            }
        });
        Timber.e("视频路径是->%s",videoPath);
        runOnUiThread(() -> uploadVideoHandler.uploadVideo(this,title,new File(videoPath)));

    }

    /**
     * Picks the first tip whose key is at least the body length. The first two tips show the
     * characters still needed, and the third shows the count so far; every "x" in the tip's HTML
     * is replaced by that number. With keys 50, 200 and 1000, a length of 30 shows 20 remaining,
     * 120 shows 80, and 500 shows "已写500个字". A length above every key leaves the counter
     * unchanged.
     */
    private void updateTextCount(Editable editable) {
        int length = editable.toString().length();
        String text;
        for (int i = 0; i < viewModel.getArticleLimit().getTips().size(); i++) {
            if (length <= viewModel.getArticleLimit().getTips().get(i).getKey()) {
                if (i == 0 || i == 1) {
                    text = String.valueOf(viewModel.getArticleLimit().getTips().get(i).getKey() - length);
                } else if (i == 2) {
                    text = String.valueOf(length);
                } else {
                    text = "";
                }
                textCountView.setText(Html.fromHtml(viewModel.getArticleLimit().getTips().get(i).getValue().replaceAll("x", text)));
                break;
            }
        }
        refreshDraftState();
    }

}
