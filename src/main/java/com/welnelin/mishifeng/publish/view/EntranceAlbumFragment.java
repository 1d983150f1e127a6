/*
 * Lets the user pick images and videos from the device's media store, preview the current pick in
 * a square area, and hand the selection to the next screen. onViewCreated builds two
 * activity-scoped view models, registers on EventBus and posts load events to itself. Their
 * handlers start two cursor loaders: id 1 groups media into albums for the pop-up, and id 2 fills
 * the grid, optionally limited to an album chosen through AlbumSelectedEvent. Grid taps go through
 * onPhotoSelected and onPhotoUnselected, which check the file, update the shared selected list and
 * set the preview photo, whose observer swaps an image or video preview child fragment. The
 * next-step button either hands the media to the video editor or an append listener, or saves
 * resized copies of the selected images off the main thread and then forwards them once every save
 * has reported back.
 */
package com.welnelin.mishifeng.publish.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.base.MediaInfo;
import com.aliyun.svideo.editor.bean.AlivcEditInputParam;
import com.aliyun.video.common.utils.ScreenUtils;
import com.welnelin.android.arch.platform.executor.TaskExecutors;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.ArticleLocal;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.model.UploadPhotoItem;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.FastClickUtils;
import com.welnelin.mishifeng.common.util.MSFFileUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.BundleAwareViewModelFactory;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.event.AlbumSelectedEvent;
import com.welnelin.mishifeng.publish.event.AppendPhotoEvent;
import com.welnelin.mishifeng.publish.event.LoadAlbumEvent;
import com.welnelin.mishifeng.publish.event.LoadPhotoEvent;
import com.welnelin.mishifeng.publish.model.Photo;
import com.welnelin.mishifeng.publish.view.adapter.AlbumAdapter;
import com.welnelin.mishifeng.publish.view.adapter.PhotoAdapter;
import com.welnelin.mishifeng.publish.viewmodel.PhotoGirdViewModel;
import com.welnelin.mishifeng.publish.viewmodel.PreviewImageViewModel;
import com.welnelin.mishifeng.publish.widget.AlbumPopUpWindow;
import com.welnelin.mishifeng.video.LittleVideoParamConfig;
import com.welnelin.mishifeng.video.VideoEditActivity;
import com.welnelin.mishifeng.video.VideoPreviewFragment;
import com.welnelin.vendor.RpcEngine;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Acts as its own loader callbacks and as the grid adapter's select listener; the listener is
 * wired in initView and the loaders are started by the load-event handlers below.
 */
public class EntranceAlbumFragment extends TrackerVisibleFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnPhotoSelectListenter {
    private AlbumPopUpWindow albumPopUpWindow;
    private AlbumAdapter albumAdapter;
    private RecyclerView photoGrid;
    private PreviewImageViewModel previewImageViewModel;
    private PhotoGirdViewModel photoGirdViewModel;
    public View btnNavBack;
    public TextView tvTitle;
    public TextView tvAlbumTitle;
    public TextView tvArticleLocal;
    public ImageView ivTitleArrow;
    public TextView tvNextStep;
    private LoadingDialog loadingDialog;
    public boolean isOnlyImage;
    public boolean isReport;
    public boolean isFeedback;

    /**
     * Read in onViewCreated from the photo key, falling back to the video key, and left at -1 when
     * neither is given. Only a positive value caps the selection in onPhotoSelected and routes
     * saved images to openGalleryAppend.
     */
    private int appendMaxCount = 0; //  >0 append
    /**
     * 过滤视频时长：ms
     */
    private long minVideoDuration = 2 * 1000;
    /**
     * Upper bound of the video duration filter; together with the 2000 ms lower bound, a video
     * passes only when strictly longer than two seconds.
     */
    private long maxVideoDuration = Integer.MAX_VALUE;
    /**
     * Source of ids for UploadPhotoItem; it is incremented once per saved image, so ids keep
     * rising across repeated next-step clicks within the same fragment instance.
     */
    private AtomicInteger uploadItemId = new AtomicInteger(0);

    /**
     * 最多可选数量
     */
    private static int maxImageCount = 9;

    /**
     * Builds a new pop-up on every call, gives the album adapter the current selection, and hides
     * the back and next buttons while the pop-up is up.
     */
    private void showAlbumPopUp(final View view) {
        tvNextStep.setVisibility(View.GONE);
        btnNavBack.setVisibility(View.GONE);
        albumPopUpWindow = new AlbumPopUpWindow(getContext(), albumAdapter);
        albumAdapter.setPhotos(photoGirdViewModel.getSelectedPhotos());
        // On dismiss, the hidden buttons come back and the title arrow points down again.
        albumPopUpWindow.setOnDismissListener(() -> {
            tvNextStep.setVisibility(View.VISIBLE);
            btnNavBack.setVisibility(View.VISIBLE);
            ivTitleArrow.setImageResource(R.drawable.ic_down_arrow);
        });
        if (albumPopUpWindow.isShowing()) {
            albumPopUpWindow.dismiss();
        } else {
            albumPopUpWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            ivTitleArrow.setImageResource(R.drawable.ic_up_arrow);
        }
    }

    /**
     * Must run after both view models exist, because the span lookup, header, footer and listener
     * all go through photoGirdViewModel's adapter; onViewCreated calls it only after obtaining
     * them.
     */
    private void initView(View parent) {
        View toolbar = parent.findViewById(R.id.toolbar);
        btnNavBack = parent.findViewById(R.id.btn_nav_back);
        tvTitle = parent.findViewById(R.id.tv_title);
        ivTitleArrow = parent.findViewById(R.id.iv_title_arrow);
        tvNextStep = parent.findViewById(R.id.tv_next_step);
        // Stays disabled until something is selected; onPhotoSelected, trackVisibility and state
        // restore turn it on.
        tvNextStep.setEnabled(false);
        tvNextStep.setOnClickListener((v) -> {
            if (loadingDialog != null) {
                loadingDialog.showSafely();
            }
            // Video and append cases are handled entirely by tryLaunchEditor, which finishes the
            // activity; only when it returns false are the images saved below.
            if (tryLaunchEditor()) {
                loadingDialog.dismissSafely();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Saving runs on the network executor so resizing and the sleeps stay off the main
            // thread; every UI change goes back through RpcEngine.postToMain or the main thread
            // executor.
            TaskExecutors.getInstance().getNetworkExecutor().execute(() -> {
                try {
                    SystemClock.sleep(300);

                    int count = photoGirdViewModel.getSelectedPhotos().size();
                    // Counts outstanding save callbacks. It starts at the selection size and drops
                    // once per callback whether or not that save succeeded, so with three photos
                    // the final step runs after the third callback even if one failed, forwarding
                    // only two items.
                    AtomicInteger needTransCodeCount = new AtomicInteger(count);
                    ArrayList<PhotoItem> photoItems = new ArrayList<>(); // 选中的图片
                    List<UploadPhotoItem> uploadMediaItems = new ArrayList<>(); // 选中的媒体文件
                    for (int i = 0; i < count; i++) {
                        SystemClock.sleep(50);
                        Photo previewPhoto = photoGirdViewModel.getSelectedPhotos().get(i);
                        // A photo not yet marked move-and-scale stops the whole run with a wait
                        // toast. Photos already passed to saveResizedBitmap still report back, but
                        // the counter cannot reach zero, so nothing is forwarded.
                        if (!previewPhoto.isMoveAndScale()) {
                            RpcEngine.postToMain(() -> {
                                if (loadingDialog != null) {
                                    loadingDialog.dismissSafely();
                                }
                                ToastUtils.showToast("请等待...");
                            });
                            return;
                        }

                        // The nanoTime suffix gives each output file its own name inside the
                        // publish cache directory.
                        String saveFile = MSFFileUtils.getInstance().getPublishCacheDir().getAbsolutePath() + File.separator + "cut_" + System.nanoTime() + ".jpeg";
                        boolean isImage = !isFeedback && !isReport;

                        PhotoPreviewFragment.saveResizedBitmap(previewPhoto, saveFile, (success, item) -> {
                            if (success) {
                                photoItems.add(item);
                                UploadPhotoItem itemNew = new UploadPhotoItem(Uri.parse(item.path), 1);
                                itemNew.setId(uploadItemId.incrementAndGet());
                                uploadMediaItems.add(itemNew);
                            }

                            // Only the callback that brings the counter to zero finishes the flow,
                            // and it does so on the main thread.
                            if (needTransCodeCount.decrementAndGet() <= 0) {
                                TaskExecutors.getInstance().getMainThreadExecutor().execute(() -> {
                                    // When the fragment is no longer attached, everything is
                                    // skipped, including dismissing the dialog.
                                    if (getActivity() != null && loadingDialog != null) {
                                        // Report and feedback deliver the upload items as a sticky
                                        // NotifyEvent, -253 for report and -254 for feedback, so a
                                        // subscriber registering later still gets it, then close
                                        // this activity. Other flows open the gallery, in append
                                        // mode when appendMaxCount is positive.
                                        if (isReport || isFeedback) {
                                            if (isReport) {
                                                NotifyEvent notifyEvent = new NotifyEvent(-253, "images", uploadMediaItems);
                                                EventBus.getDefault().postSticky(notifyEvent);
                                            } else if (isFeedback) {
                                                NotifyEvent notifyEvent = new NotifyEvent(-254, "images", uploadMediaItems);
                                                EventBus.getDefault().postSticky(notifyEvent);
                                            }
                                            getActivity().finish();
                                        } else {
                                            if (appendMaxCount > 0) {
                                                openGalleryAppend(photoItems);
                                            } else {
                                                openGallery(photoItems);
                                            }
                                        }

                                        loadingDialog.dismissSafely();
                                    }
                                });
                            }
                        }, isImage);
                    }

                } catch (Exception e) {
                    // Failures here are only logged.
                    Timber.d("savePhotoToFile is error %s", e.getMessage());
                }

            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        tvTitle.setText(getString(R.string.publish_tip_all_album));
        // The title opens the album pop-up anchored to the toolbar; the arrow next to it just
        // forwards to this click.
        tvTitle.setOnClickListener((view) -> {
            showAlbumPopUp(toolbar);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        parent.findViewById(R.id.iv_title_arrow).setOnClickListener((view) -> {
            tvTitle.performClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Dismisses an open pop-up first, then closes the host activity.
        btnNavBack.setOnClickListener((v) -> {
            if (albumPopUpWindow != null && albumPopUpWindow.isShowing()) {
                albumPopUpWindow.dismiss();
            }
            getActivity().finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Four columns: items of view type 2 take one cell, and every other type, such as the
        // header and footer, spans the full row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = photoGirdViewModel.getPhotoAdapter().getItemViewType(position);
                return type == 2 ? 1 : layoutManager.getSpanCount();
            }
        });
        photoGrid = parent.findViewById(R.id.photo_grid);
        photoGrid.setLayoutManager(layoutManager);
        //header view
        View header = LayoutInflater.from(getContext()).inflate(R.layout.publish_photo_header_view, photoGrid, false);
        tvAlbumTitle = header.findViewById(R.id.tv_album_title);
        tvArticleLocal = header.findViewById(R.id.tv_article_local);
        LinearLayout draftLayout = header.findViewById(R.id.li_draft_box);
        // isReport and isFeedback are already set at this point because onViewCreated reads the
        // arguments before calling initView.
        if (isReport || isFeedback) {
            draftLayout.setVisibility(View.GONE);
        }
        tvArticleLocal.setOnClickListener((view) -> {
            JumpService.navigate("/publish/local", Bundle.EMPTY);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        photoGirdViewModel.getPhotoAdapter().setHeaderView(header);
        //footer view
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.publish_photo_footer_view, photoGrid, false);
        photoGirdViewModel.getPhotoAdapter().setFooterView(footer);

        photoGrid.setAdapter(photoGirdViewModel.getPhotoAdapter());
        // Grid taps come back to this fragment through OnPhotoSelectListenter.
        photoGirdViewModel.getPhotoAdapter().setOnPhotoSelectListener(this);

        loadingDialog = LoadingDialog.create(getContext());
    }

    /**
     * Returns true when it has fully handled the click and finished the activity, and false at
     * once without video permission or in image-only mode. Any selected item whose media type is
     * not 1 counts as video. With key_append_video_max_count in the arguments, the selection is
     * posted as AppendPhotoEvent whether or not it holds video. Otherwise a selection without
     * video returns false so the caller saves images, and one with video opens the video editor
     * with the fragment's arguments.
     */
    private boolean tryLaunchEditor() {
        boolean videoAvatar = AccountUtils.getUserConfig().getVideo().isPermission();
        if (!videoAvatar || isOnlyImage) {
            return false;
        }
        boolean hasVideo = false;
        for (Photo p : photoGirdViewModel.getSelectedPhotos()) {
            if (p.getMediaType() == 1) {
                continue;
            }
            p.getDuration();
            hasVideo = true;
        }

        int append = getArguments().getInt("key_append_video_max_count", -1);
        if (!hasVideo || append != -1) {
            if (append != -1) {
                AppendPhotoEvent ev = new AppendPhotoEvent();
                ev.setMediaInfos(toMediaInfos(photoGirdViewModel.getSelectedPhotos()));
                EventBus.getDefault().post(ev);
                getActivity().finish();
                return true;
            }

            return false;
        }
        Bundle params = getArguments();
        // Editor settings: ratio 3, 25 frames per second and a GOP of 125 frames, which is five
        // seconds at that rate, bitrate 0 and scale rate 1.0, with scale mode and quality taken
        // from LittleVideoParamConfig.
        AlivcEditInputParam inputParams = new AlivcEditInputParam.Builder()
                .setRatio(3)
                .setScaleMode(LittleVideoParamConfig.Editor.SCALE_MODE)
                .setVideoQuality(LittleVideoParamConfig.Editor.VIDEO_QUALITY)
                .setFrameRate(25)
                .setGop(125)
                .setBitrate(0)
                .setScaleRate(1.0F)
                .build();

        inputParams.setMediaInfos(toMediaInfos(photoGirdViewModel.getSelectedPhotos()));
        VideoEditActivity.launch(getContext(), inputParams, params);
        getActivity().finish();

        return true;
    }

    /**
     * Converts the selection in order and drops items with non-positive width or height, so the
     * result can be shorter than the input. Every kept entry gets startTime 0 and isSquare true.
     */
    private ArrayList<MediaInfo> toMediaInfos(ArrayList<Photo> photos) {
        ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            MediaInfo mediaInfo = new MediaInfo();
            //过滤掉宽高为0的视频
            if (photos.get(i).getHeight() > 0 && photos.get(i).getWidth() > 0) {
                mediaInfo.addTime = (photos.get(i).getAddTime());
                mediaInfo.filePath = photos.get(i).getPath();
                mediaInfo.mimeType = photos.get(i).getMimeType();
                mediaInfo.title = photos.get(i).getTitle();
                mediaInfo.startTime = 0;
                mediaInfo.duration = photos.get(i).getDuration();
                mediaInfo.id = photos.get(i).getId();
                mediaInfo.type = photos.get(i).getMediaType();
                mediaInfo.width = photos.get(i).getWidth();
                mediaInfo.height = photos.get(i).getHeight();
                mediaInfo.type = photos.get(i).getMediaType();
                mediaInfo.isSquare = true;
                mediaInfos.add(mediaInfo);
            }
        }

        return mediaInfos;
    }

    /**
     * Writes into the fragment's own argument bundle when there is one, so the added keys stay on
     * those arguments. Report and feedback wrap the items in an ArticleLocal with local id -1 and
     * go to the article route that requires login; other flows pass them as gallery_list to the
     * gallery route.
     */
    private void openGallery(ArrayList<PhotoItem> photoItems) {
        Bundle bundle;
        if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = new Bundle();
        }
        if (isFeedback || isReport) {
            ArticleLocal articleLocal = new ArticleLocal();
            articleLocal.setLocalId(-1);
            articleLocal.setPhoto(photoItems);
            bundle.putSerializable("key_create_article", articleLocal);
            JumpService.navigateLoginRequired("/publish/article/", bundle, true);
        } else {
            bundle.putSerializable("gallery_list", photoItems);
            JumpService.navigate("/common/view-or-edit-gallery", bundle);
        }
    }

    /**
     * Prunes the shared selection of entries whose file is gone or whose stored size is not
     * positive, removing through the iterator so the list can shrink during the loop. If the
     * preview was among the removed entries, the last remaining selected item becomes the preview;
     * if none remain, the preview is left unchanged. Called on each grid load, before the new
     * cursor is swapped in.
     */
    private void removeInvalidPhotos() {
        try {
            Iterator<Photo> itr = photoGirdViewModel.getSelectedPhotos().iterator();
            boolean clearPreview = false;
            while (itr.hasNext()) {
                Photo p = itr.next();
                File file = new File(p.getPath());
                // 删除文件不存在或宽高为0的
                if (!file.exists() || p.getWidth() <= 0 || p.getHeight() <= 0) {
                    if (p.equals(previewImageViewModel.getPreviewPhoto().getValue())) {
                        clearPreview = true;
                    }
                    itr.remove();
                }
            }
            if (clearPreview && !photoGirdViewModel.getSelectedPhotos().isEmpty()) {
                previewImageViewModel.setPreviewPhoto(photoGirdViewModel.getSelectedPhotos().get(photoGirdViewModel.getSelectedPhotos().size() - 1));
            }
        } catch (Exception e) {
            Timber.e("clearInvalidFile  error message %s", e.getMessage());
        }
    }

    /**
     * Returns true only when the current preview is a valid image (type 1) that is not yet marked
     * move-and-scale and whose file exists, showing a toast in that case; callers then ignore the
     * tap. No preview or an invalid one gives false. checkPhotoValid may fill in the preview's
     * missing width and height on the way.
     */
    public boolean isPhotoLoading() {
        Photo photo = previewImageViewModel.getPreviewPhoto().getValue();
        if (photo != null && !checkPhotoValid(photo)) {
            return false;
        }
        if (photo != null && photo.getMediaType() == 1 && !photo.isMoveAndScale()) {
            File file = new File(photo.getPath());
            if (file.exists()) {
                ToastUtils.showToast("正在加载文件~");
                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void onAlbumSelectedEvent(AlbumSelectedEvent event) {
        // After the pop-up closes, a step delayed by 200 ms updates both titles and restarts
        // loader 2 with the bucket id under BUCKET_ID. restartLoader drops the previous grid
        // query, so the grid reloads limited to that album.
        albumPopUpWindow.dismiss();
        RpcEngine.postToMainDelayed(() -> {
            tvTitle.setText(event.getAlbumName());
            tvAlbumTitle.setText(event.getAlbumName());
            Bundle bundle = new Bundle();
            bundle.putString("BUCKET_ID", event.getBucketId());
            LoaderManager.getInstance(EntranceAlbumFragment.this).restartLoader(2, bundle, EntranceAlbumFragment.this);

        }, 200);
    }

    /**
     * Any id other than 1 or 2 yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        // Without both storage permissions, a bare loader is returned, which loads no rows.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return new Loader<>(getContext());
        }
        // Images (media_type 1) always pass; since AND binds tighter than OR, other rows need one
        // of the seven listed MIME types and a duration strictly between the bounds. Every row
        // also needs a path that does not match the publish cache pattern, which keeps the files
        // saved by the next-step flow out of the grid. Each argument array therefore lists the
        // seven MIME types and then the cache pattern.
        String videoSelectionSql = "(media_type=1 OR " + String.format(Locale.CHINA,
                "%1$s IN (?, ?, ? ,?,?,?,?) AND %2$s > %3$d AND %2$s < %4$d",
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Video.Media.DURATION,
                minVideoDuration,
                maxVideoDuration) + " ) and (_data NOT LIKE ?  )  ";
        // Album query: the selection also keeps rows whose size is above the bound or unknown,
        // then ends in a GROUP BY clause, so rows are aggregated and count() gives album_count per
        // group. Its nine arguments are the seven MIME types, the cache pattern and the size bound
        // "0".
        if (id == 1) {
            String[] albumCoverProjection = new String[]{MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATA,
                    "count(" + MediaStore.Files.FileColumns.BUCKET_ID + ") as album_count",
                    MediaStore.Files.FileColumns._ID};
            cursorLoader = new CursorLoader(getContext(), MediaStore.Files.getContentUri("external"),
                    albumCoverProjection,
                    videoSelectionSql + " and ( " + MediaStore.Files.FileColumns.SIZE + " > ? or " + MediaStore.Files.FileColumns.SIZE + " is null )  ) GROUP BY " + " 1,(2",
                    new String[]{
                            "video/mp4", "video/ext-mp4",
                            "video/quicktime",
                            "video/x-flv", "video/flv", "video/3gpp",
                            "video/mov",
                            "%publish_cache%",
                            "0"
                    },
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        } else if (id == 2) {
            String[] projection = new String[]{
                    MediaStore.MediaColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_ADDED,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.TITLE,
            };
            // Without a bucket id the whole library is listed, most recently modified first, with
            // the eight arguments of the shared filter; with one, the bucket id is bound first,
            // ahead of those eight.
            if (bundle == null || TextUtils.isEmpty(bundle.getString("BUCKET_ID"))) {
                cursorLoader = new CursorLoader(getContext(), MediaStore.Files.getContentUri("external"), projection,
                        videoSelectionSql,
                        new String[]{
                                "video/mp4", "video/ext-mp4",
                                "video/quicktime",
                                "video/x-flv", "video/flv", "video/3gpp",
                                "video/mov",
                                "%publish_cache%"
                        },
                        MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            } else {
                String bucketId = bundle.getString("BUCKET_ID");
                cursorLoader = new CursorLoader(getContext(), MediaStore.Files.getContentUri("external"), projection,
                        MediaStore.Video.Media.BUCKET_ID + " = ? and (" + videoSelectionSql + ")",
                        new String[]{
                                bucketId,
                                "video/mp4", "video/ext-mp4",
                                "video/quicktime",
                                "video/x-flv", "video/flv", "video/3gpp",
                                "video/mov",
                                "%publish_cache%"
                        },
                        MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            }

        }

        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_fragment_album, container, false);
    }

    @Override
    public void onDestroyView() {
        // Undoes the EventBus registration made in onViewCreated, so each new view registers once;
        // the dialog and pop-up are dismissed along with the view.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
        }
        if (albumPopUpWindow != null) {
            albumPopUpWindow.dismiss();
        }
    }

    @Subscribe
    public void onLoadAlbumEvent(LoadAlbumEvent event) {
        // initLoader reuses a loader that already exists for this id, so a recreated view gets its
        // existing result instead of a new query; album changes use restartLoader instead.
        LoaderManager.getInstance(this).initLoader(1, null, EntranceAlbumFragment.this);
    }

    @Subscribe
    public void onLoadPhotoEvent(LoadPhotoEvent event) {
        LoaderManager.getInstance(this).initLoader(2, null, EntranceAlbumFragment.this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops each adapter's cursor when its loader's data is released, so neither keeps reading
        // a cursor the loader is done with.
        if (loader.getId() == 1) {
            albumAdapter.setCursor(null);
        } else if (loader.getId() == 2) {
            photoGirdViewModel.getPhotoAdapter().swapCursor(null);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Selection and preview go into the bundle and come back in onViewCreated through
        // restoreState.
        photoGirdViewModel.saveState(outState);
        previewImageViewModel.saveState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.toolbar).getLayoutParams().height += PhoneUtils.getStatusBarHeight(getContext());
        if (getArguments() != null) {
            // The photo key wins; the video key is read only when the photo key is absent, and -1
            // remains when both are missing.
            appendMaxCount = getArguments().getInt("key_append_photo_max_count", -1);
            if (appendMaxCount == -1) {
                appendMaxCount = getArguments().getInt("key_append_video_max_count", -1);
            }

            isOnlyImage = getArguments().getBoolean("key_is_only_image", false);
            isReport = getArguments().getBoolean("isReport", false);
            isFeedback = getArguments().getBoolean("isFeedback", false);
            // maxImageCount is static, so this value also governs any other instance of this
            // fragment until one of them reads its own arguments.
            maxImageCount = getArguments().getInt("maxImageCount", 9);
            // Report and feedback always run in image-only mode, which also makes tryLaunchEditor
            // return false at once.
            if (isReport || isFeedback) {
                isOnlyImage = true;
            }
        }

        // Both view models are scoped to the activity, so any fragment fetching them from the same
        // activity shares the selection and preview; the factory receives savedInstanceState.
        previewImageViewModel = new ViewModelProvider(getActivity(),
                new BundleAwareViewModelFactory(savedInstanceState, new ViewModelProvider.NewInstanceFactory()))
                .get(PreviewImageViewModel.class);

        photoGirdViewModel = new ViewModelProvider(getActivity(),
                new BundleAwareViewModelFactory(savedInstanceState, new ViewModelProvider.NewInstanceFactory()))
                .get(PhotoGirdViewModel.class);

        photoGirdViewModel.getPhotoAdapter().setHideDuration(isOnlyImage);

        PhotoPreviewFragment photoPreviewFragment = new PhotoPreviewFragment();
        FrameLayout contentContainer = view.findViewById(R.id.content_container);
        // Makes the preview area square by setting its height to the screen's real width.
        contentContainer.getLayoutParams().height = ScreenUtils.getRealWidth(getContext());

        // Picks the preview child by media type. A non-image item gets a fresh
        // VideoPreviewFragment replacing the container's content, provided the account has video
        // permission and the mode is not image-only. Otherwise the single PhotoPreviewFragment
        // built above is added under the tag image, removing a video child if there is one. When
        // an image child exists and no video child does, nothing changes here.
        previewImageViewModel.getPreviewPhoto().observe(this, previewPhoto -> {
            if (previewPhoto == null) {
                return;
            }
            if (previewPhoto.getMediaType() != 1 && AccountUtils.getUserConfig().getVideo().isPermission() && !isOnlyImage) {
                VideoPreviewFragment videoPreviewFragment = VideoPreviewFragment.newInstance(previewPhoto.getPath());
                FragmentTransaction trans2 = getChildFragmentManager().beginTransaction();
                trans2.replace(R.id.content_container, videoPreviewFragment, "video");
                trans2.commitAllowingStateLoss();
            } else {
                Fragment video = getChildFragmentManager().findFragmentByTag("video");
                Fragment image = getChildFragmentManager().findFragmentByTag("image");
                if (video != null) {
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.add(R.id.content_container, photoPreviewFragment, "image");
                    trans.show(photoPreviewFragment);
                    trans.remove(video);
                    trans.commitAllowingStateLoss();
                } else if (image == null) {
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.add(R.id.content_container, photoPreviewFragment, "image");
                    trans.show(photoPreviewFragment);
                    trans.commitAllowingStateLoss();
                }
            }
        });

        EventBus bus = EventBus.getDefault();
        // Registration must come before the two posts at the end, because those load events are
        // delivered to this fragment's own subscribers.
        bus.register(this);
        // Created before initView because the title click handler and onLoadFinished use it.
        albumAdapter = new AlbumAdapter();
        initView(view);
        // Restore runs after initView so tvNextStep exists; a non-empty restored selection
        // re-enables it.
        if (savedInstanceState != null) {
            photoGirdViewModel.restoreState(savedInstanceState);
            if (!photoGirdViewModel.getSelectedPhotos().isEmpty()) {
                tvNextStep.setEnabled(true);
            }
            previewImageViewModel.restoreState(savedInstanceState);
        }
        // Starts loader 2 for the grid, then loader 1 for the albums.
        bus.post(new LoadPhotoEvent());
        bus.post(new LoadAlbumEvent());
    }

    @Override
    public void onPhotoUnselected(Photo photo) {
        if (!checkPhotoValid(photo)) {
            ToastUtils.showToast("无效的文件~");
            return;
        }
        if (isPhotoLoading()) {
            return;
        }
        // An item already selected is shown through the instance held in the selection, keeping
        // its move-and-scale state; an unselected item has that flag cleared first.
        int index = photoGirdViewModel.getSelectedPhotos().indexOf(photo);
        if (index == -1) {
            photo.setMoveAndScale(false);
            showPhoto(photo);
        } else {
            Photo item = photoGirdViewModel.getSelectedPhotos().get(index);
            showPhoto(item);
        }
    }

    @Override
    public void trackVisibility(boolean isVisible) {
        super.trackVisibility(isVisible);
        if (isVisible) {
            if (photoGirdViewModel.getSelectedPhotos().isEmpty()) {
                tvNextStep.setEnabled(false);
            } else {
                tvNextStep.setEnabled(true);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Null or empty results return early and leave the adapters as they are.
        if (loader == null) {
            return;
        }
        if (cursor == null) {
            return;
        }

        if (cursor.getCount() == 0) {
            return;
        }

        if (loader.getId() == 1) {
            // Sums album_count over all album rows for the all-media header, so albums of 10 and 5
            // items give 15, and uses the first row's path as its cover.
            int count = 0;
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    count += cursor.getInt(cursor.getColumnIndex("album_count"));
                    cursor.moveToNext();
                }
            }
            // The count loop leaves the cursor after the last row, so it is moved back to the
            // first row before the cover path is read.
            cursor.moveToPosition(0);
            albumAdapter.setHeaderInfo(count, cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
            albumAdapter.setCursor(cursor);
        } else if (loader.getId() == 2) {
            // The first row becomes the preview only when none is set yet; invalid selections are
            // then pruned before the adapter takes the cursor.
            showFirstPhotoIfNone(cursor);
            removeInvalidPhotos();
            photoGirdViewModel.getPhotoAdapter().swapCursor(cursor);
        }
    }

    /**
     * Moves the cursor to its first row and builds a Photo from it; any error is printed and the
     * preview stays empty.
     */
    private void showFirstPhotoIfNone(Cursor cursor) {
        try {
            if (previewImageViewModel.getPreviewPhoto().getValue() == null) {
                cursor.moveToPosition(0);
                showPhoto(PhotoAdapter.photoFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        if (FastClickUtils.isFastClick(50)) {
            return;
        }
        if (!checkPhotoValid(photo)) {
            ToastUtils.showToast("无效的文件~");
            return;
        }
        int index = photoGirdViewModel.getSelectedPhotos().indexOf(photo);
        if (index == -1) {
            Photo preview = previewImageViewModel.getPreviewPhoto().getValue();
            if (photoGirdViewModel.getSelectedPhotos().size() < maxImageCount && !(appendMaxCount > 0 && appendMaxCount == photoGirdViewModel.getSelectedPhotos().size())) {
                if (!checkPhotoValid(photo)) {
                    ToastUtils.showToast("无法加载文件~");
                    return;
                }
                if (isPhotoLoading()) {
                    return;
                }

                // When the tapped item equals the current preview, the preview instance itself is
                // added so its state travels with the selection, and the preview is left as is;
                // otherwise the item is added and shown.
                if (photo.equals(preview)) {
                    tvNextStep.setEnabled(true);
                    photoGirdViewModel.getSelectedPhotos().add(preview);
                } else {
                    tvNextStep.setEnabled(true);
                    photoGirdViewModel.getSelectedPhotos().add(photo);
                    showPhoto(photo);
                }
                photoGirdViewModel.getPhotoAdapter().setPhotos(photoGirdViewModel.getSelectedPhotos());
            } else {
                ToastUtils.showToast("最多选择" + maxImageCount + "张图片哦~");
            }
        } else {
            // Deselecting clears the move-and-scale flag and disables the next button once the
            // list is empty.
            photo.setMoveAndScale(false);
            photoGirdViewModel.getSelectedPhotos().remove(photo);
            if (photoGirdViewModel.getSelectedPhotos().isEmpty()) {
                tvNextStep.setEnabled(false);
            }
            photoGirdViewModel.getPhotoAdapter().setPhotos(photoGirdViewModel.getSelectedPhotos());
        }
    }

    /**
     * 显示图片
     */
    private void showPhoto(Photo photo) {
        // Highlights the item's grid position, then sets the preview, which fires the observer
        // registered in onViewCreated to swap the preview child.
        photoGirdViewModel.getPhotoAdapter().setSelectedPosition(photo.getPosition());
        previewImageViewModel.setPreviewPhoto(photo);
    }

    /**
     * Returns false when the file is missing. When the stored width or height is not positive, it
     * reads the real size, from video metadata for type 3 or from decoded image bounds for type 1,
     * and writes it back into the photo. It returns false if the size cannot be read or is still
     * not positive; other media types with missing sizes pass.
     */
    private boolean checkPhotoValid(Photo photo) {
        try {
            File file = new File(photo.getPath());
            if (!file.exists()) {
                return false;
            }

            if (photo.getWidth() <= 0 || photo.getHeight() <= 0) {
                if (photo.getMediaType() == 3) { //video
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(photo.getPath());
                        // A missing metadata value makes parseInt throw, which the catch below
                        // turns into false.
                        int width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        if (width <= 0 || height <= 0) {
                            return false;
                        }
                        photo.setWidth(width);
                        photo.setHeight(height);
                    } catch (Exception ex) {
                        return false;
                    } finally {
                        // release() declares IOException from API 29 on.
                        try { mediaMetadataRetriever.release(); } catch (Exception ignored) { }
                    }
                } else if (photo.getMediaType() == 1) { // image
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds fills outWidth and outHeight without allocating the
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(photo.getPath(), options);
                        int height = options.outHeight;
                        int width = options.outWidth;
                        if (width <= 0 || height <= 0) {
                            return false;
                        }
                        photo.setHeight(height);
                        photo.setWidth(width);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                }
            }

            return true;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Same bundle handling as openGallery, but always to the gallery route with isAppend set; the
     * next-step flow calls it when appendMaxCount is positive.
     */
    private void openGalleryAppend(ArrayList<PhotoItem> photoItems) {

        Bundle bundle;
        if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = new Bundle();
        }
        bundle.putSerializable("gallery_list", photoItems);
        bundle.putBoolean("isAppend", true);
        JumpService.navigate("/common/view-or-edit-gallery", bundle);
    }

}
