/*
 * Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload), which no registry
 * serves: only the members the app calls. The real SDK puts the file into Aliyun OSS with the
 * credentials of the upload auth. This one uploads only to an address that is an http(s) URL: it
 * sends the file there in one HTTP PUT, with the upload auth as the Authorization header, and
 * reports progress part by part. Any other address fails the upload ("InvalidUploadAddress"); a
 * 401 or 403 answer reports the credentials expired.
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VODUploadClientImpl implements VODUploadClient {
    private static final long DEFAULT_PART_SIZE = 1024 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;
    private volatile long partSize = DEFAULT_PART_SIZE;
    private volatile String uploadAuth;
    private volatile String uploadAddress;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo uploadFileInfo, String uploadAuth, String uploadAddress) {
        this.uploadAuth = uploadAuth;
        this.uploadAddress = uploadAddress;
        Uri uri = uploadAddress != null ? Uri.parse(uploadAddress) : null;
        // The bucket is taken as the host of the address read as a URL; the Aliyun SDK's upload
        // address is Base64-encoded JSON that names the bucket, and this stub does not decode it.
        uploadFileInfo.setBucket(uri != null ? uri.getHost() : null);
    }

    @Override
    public void setPartSize(long partSize) {
        if (partSize > 0) {
            this.partSize = partSize;
        }
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        synchronized (files) {
            files.add(new UploadFileInfo(filePath, vodInfo));
        }
    }

    @Override
    public void start() {
        final List<UploadFileInfo> batch;
        synchronized (files) {
            batch = new ArrayList<>(files);
            files.clear();
        }
        Thread worker = new Thread(() -> {
            for (UploadFileInfo info : batch) {
                upload(info);
            }
        }, "VODUpload");
        worker.setDaemon(true);
        worker.start();
    }

    private void upload(UploadFileInfo info) {
        uploadAuth = null;
        uploadAddress = null;
        // The caller sets the auth and address from onUploadStarted; wait for it to have run.
        CountDownLatch started = new CountDownLatch(1);
        mainHandler.post(() -> {
            try {
                if (callback != null) {
                    callback.onUploadStarted(info);
                }
            } finally {
                started.countDown();
            }
        });
        try {
            if (!started.await(60, TimeUnit.SECONDS)) {
                fail(info, "UploadNotStarted", "onUploadStarted did not run");
                return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        String address = uploadAddress;
        if (address == null || !(address.startsWith("http://") || address.startsWith("https://"))) {
            fail(info, "InvalidUploadAddress", "上传地址无效");
            return;
        }
        File file = new File(info.getFilePath());
        if (!file.isFile()) {
            fail(info, "FileNotExist", "文件不存在: " + info.getFilePath());
            return;
        }
        HttpURLConnection connection = null;
        try {
            long total = file.length();
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (uploadAuth != null) {
                connection.setRequestProperty("Authorization", uploadAuth);
            }
            connection.setFixedLengthStreamingMode(total);
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            long nextReport = Math.min(partSize, total);
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = connection.getOutputStream()) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    if (sent >= nextReport) {
                        final long done = sent;
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.onUploadProgress(info, done, total);
                            }
                        });
                        nextReport = Math.min(sent + partSize, total);
                    }
                }
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onUploadTokenExpired();
                    }
                });
            } else if (code >= 200 && code < 300) {
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onUploadSucceed(info);
                    }
                });
            } else {
                fail(info, "HTTP" + code, connection.getResponseMessage());
            }
        } catch (IOException e) {
            fail(info, "NetworkError", String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(UploadFileInfo info, String code, String message) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onUploadFailed(info, code, message);
            }
        });
    }
}
