/*
 * Uploads a local video file to Alibaba Cloud VOD, then registers the uploaded video with the
 * app's server, reporting each stage to an optional listener. uploadVideo asks the media scanner
 * to index the file, then uploadWithRetry fetches upload credentials from PublishRepository. When
 * they arrive, a VOD upload client is built, given the file and started. When the upload
 * completes, syncVideo sends the video id from those credentials to the server. Repository results
 * are observed with observeForever on the main thread, and each observer removes itself after its
 * first settled value. The listener field is read at callback time, so it can be set or replaced
 * while an upload runs.
 */
package com.welnelin.mishifeng.video.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.publish.model.VideoUploadInfo;
import com.welnelin.mishifeng.publish.repository.PublishRepository;

import java.io.File;
import java.util.HashMap;

import timber.log.Timber;

public class UploadVideoHandler {

    /**
     * Singleton repository that supplies both the upload credentials and the post-upload sync
     * call.
     */
    private PublishRepository publishRepository;

    /**
     * Callbacks arrive in stage order: state 0 while credentials load, state 1 once the file
     * starts uploading, then progress updates, then either onVideoSynced or onUploadFailed. An
     * expired token repeats the sequence from state 0.
     */
    public interface OnVideoUploadedListener {

        /**
         * 上传状态：0 获取上传凭证中，1 开始上传
         */
        void onUploadStateChanged(int state);

        /**
         * 视频上传进度
         */
        void onUploadProgress(long uploadedSize, long totalSize);

        /**
         * 视频上传成功
         */
        void onVideoSynced(String videoId);

        /**
         * 视频上传失败
         */
        void onUploadFailed(String code, String message);
    }

    /**
     * May be null; every callback site checks it before use.
     */
    OnVideoUploadedListener listener;

    public UploadVideoHandler() {
        this.publishRepository = PublishRepository.getInstance();
    }

    public void uploadVideo(Context context, String title, File videoFile) {
        // The scan runs asynchronously with no completion callback, so the upload starts without
        // waiting for it.
        MediaScannerConnection.scanFile(context, new String[]{videoFile.getPath()},
                new String[]{"*/*"}, null);
        // A budget of 2 allows two fresh credential fetches after token expiry: 2 expires to 1, 1
        // expires to 0, and an expiry at 0 fails, so at most three credential requests are made
        // per upload.
        uploadWithRetry(context, title, videoFile, 2);
    }

    final void uploadWithRetry(final Context context, final String title, final File videoFile, int retryCount) {
        final String filePath = videoFile.getPath();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("file_name", videoFile.getName());
        // The request carries the title and the file's name, not its path; the path is only handed
        // to the VOD client.
        final LiveData<Resource<VideoUploadInfo>> liveData = publishRepository.fetchVideoUploadInfo(params);
        // observeForever 须在主线程调用
        new Handler(Looper.getMainLooper()).post(() ->
                liveData.observeForever(new Observer<Resource<VideoUploadInfo>>() {
                    @Override
                    public void onChanged(@Nullable Resource<VideoUploadInfo> response) {
                        // Loading values keep the observer attached; the first success or error,
                        // or a null, removes it so each credential request is handled once.
                        if (response == null || response.status != Resource.Status.LOADING) {
                            liveData.removeObserver(this);
                        }

                        if (response == null) {
                            return;
                        }

                        switch (response.status) {
                            case LOADING:
                                if (listener != null) {
                                    listener.onUploadStateChanged(0);
                                }
                                break;
                            case SUCCESS:
                                VideoUploadInfo result = response.data;
                                if (result != null) {
                                    // A new client is built for each credential set, so a
                                    // token-expiry retry starts a second client rather than
                                    // reusing this one.
                                    final VODUploadClient uploader = new VODUploadClientImpl(context);
                                    uploader.init(new VODUploadCallback() {
                                        @Override
                                        public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                                            super.onUploadStarted(uploadFileInfo);
                                            Timber.d("=======started %s, %s", uploadFileInfo.getBucket(), uploadFileInfo.getFilePath());
                                            // Credentials from the server are attached to the file
                                            // when the client reports the start, not before
                                            // start() is called.
                                            uploader.setUploadAuthAndAddress(uploadFileInfo, result.getUploadAuth(), result.getUploadAddress());
                                            if (listener != null) {
                                                listener.onUploadStateChanged(1);
                                            }

                                        }

                                        @Override
                                        public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
                                            super.onUploadProgress(uploadFileInfo, uploadedSize, totalSize);
                                            if (listener != null) {
                                                listener.onUploadProgress(uploadedSize, totalSize);
                                            }
                                        }

                                        @Override
                                        public void onUploadRetry(String code, String message) {
                                            super.onUploadRetry(code, message);
                                            Timber.d("=======retry %s, %s", code, message);
                                        }

                                        @Override
                                        public void onUploadTokenExpired() {
                                            super.onUploadTokenExpired();
                                            // retryCount is the budget captured when this
                                            // credential request was made; the recursive call
                                            // restarts the whole credential fetch and upload with
                                            // one less.
                                            if (retryCount > 0) {
                                                uploadWithRetry(context, title, videoFile, retryCount - 1);
                                            } else {
                                                ToastUtils.showToast("上传凭证失效");
                                                if (listener != null) {
                                                    listener.onUploadFailed("-1", "上传凭证失效");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
                                            super.onUploadSucceed(uploadFileInfo);
                                            Timber.d("=======success %s, %s, %s", uploadFileInfo.getBucket(), uploadFileInfo.getFilePath(),
                                                    uploadFileInfo.getVodInfo());
                                            // 同步视频到服务器
                                            syncVideo(result.getVideoId());
                                        }

                                        @Override
                                        public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                                            super.onUploadFailed(uploadFileInfo, code, message);
                                            Timber.d("=======failed %s, %s,  %s", code, message, uploadFileInfo);
                                            if (listener != null) {
                                                listener.onUploadFailed(code, message);
                                            }
                                        }
                                    });
                                    // Uploads in 1,048,576-byte (1 MiB) parts, so a
                                    // 10,485,760-byte file goes up in 10 parts.
                                    uploader.setPartSize(1048576L);
                                    VodInfo vodInfo = new VodInfo();
                                    vodInfo.setTitle(title);
                                    // The VOD description is set to the file name, while the title
                                    // comes from the caller.
                                    vodInfo.setDesc(videoFile.getName());
                                    uploader.addFile(filePath, vodInfo);
                                    uploader.start();
                                }
                                break;
                            case ERROR:
                                if (listener != null) {
                                    // The numeric code is turned into a string to match the VOD
                                    // callback's string codes; an empty server message is replaced
                                    // with a fixed text.
                                    listener.onUploadFailed(String.valueOf(response.code),
                                            !TextUtils.isEmpty(response.message) ? response.message : "上传凭证获取失败");
                                }
                                break;
                        }
                    }
                }));
    }

    // 上传视频信息
    private void syncVideo(final String videoId) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("video_id", videoId);
        final LiveData<Resource<VideoUploadInfo>> liveData = publishRepository.createVideoUpload(params);
        // Same one-shot main-thread observation as the credential request, but only SUCCESS and
        // ERROR are acted on; loading produces no listener call.
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new Observer<Resource<VideoUploadInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<VideoUploadInfo> response) {
                // Here a null value does not remove the observer; only a non-loading status does.
                if (response != null && response.status != Resource.Status.LOADING) {
                    liveData.removeObserver(this);
                }
                if (response == null) {
                    return;
                }
                switch (response.status) {
                    case SUCCESS:
                        if (listener != null) {
                            listener.onVideoSynced(videoId);
                        }
                        break;
                    case ERROR:
                        if (listener != null) {
                            // The server's message is not passed on; every sync error reports the
                            // same fixed text with the server's code.
                            listener.onUploadFailed(String.valueOf(response.code), "视频同步失败");
                        }
                        break;
                }
            }
        }));
    }


    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setOnVideoUploadedListener(OnVideoUploadedListener listener) {
        this.listener = listener;
    }

}
