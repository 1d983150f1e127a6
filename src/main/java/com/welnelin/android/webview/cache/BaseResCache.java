/*
 * Downloads a URL on a shared background pool, writing each chunk both to a cache file and to a
 * pipe whose reader can consume data while the download runs. downloadTo builds and submits the
 * task, and copyStream does the chunked copy, using the content length as a stop point. On any
 * failure the partial file is deleted, and the pipe is closed in every path so its reader reaches
 * end of stream.
 */
package com.welnelin.android.webview.cache;

import android.content.Context;
import android.text.TextUtils;

import com.welnelin.android.common.utils.FileUtil;
import com.welnelin.android.common.utils.IOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseResCache {
    /**
     * Starts with one core thread and grows to twice the processor count, capped at 10; for
     * example, 8 cores gives min(10, 16) = 10. Extra threads end after 60 idle seconds. The
     * SynchronousQueue holds no tasks, so when every thread is busy, execute throws
     * RejectedExecutionException instead of queuing.
     */
    private final static Executor executor = new ThreadPoolExecutor(1, Math.min(10, Runtime.getRuntime().availableProcessors() * 2),
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    public BaseResCache(Context context) {
        new WeakReference<>(context);
    }

    protected void downloadTo(String url, Map<String, String> httpHeaders, File file, PipedOutputStream outputStream) {
        // Returns at once; all network and file work runs on the executor thread. Headers with an
        // empty key are skipped.
        Runnable task = new Runnable() {
            InputStream input = null;
            FileOutputStream fileOut = null;

            @Override
            public void run() {
                boolean isSuccess = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    if (httpHeaders != null && !httpHeaders.isEmpty()) {
                        for (Map.Entry<String, String> kv : httpHeaders.entrySet()) {
                            if (TextUtils.isEmpty(kv.getKey())) continue;
                            conn.setRequestProperty(kv.getKey(), kv.getValue());
                        }
                    }
                    // The file is created before the response is opened, so if getInputStream
                    // fails, an empty file exists and is removed in finally because isSuccess is
                    // still false.
                    fileOut = new FileOutputStream(file);
                    input = conn.getInputStream();
                    int contentLength = conn.getContentLength();
                    copyStream(contentLength, new BufferedInputStream(input), fileOut, outputStream);
                    isSuccess = true;
                } catch (Throwable ignored) {
                } finally {
                    // The pipe is closed after success too, which is how its reader learns the
                    // body is complete.
                    IOUtil.closeQuietly(input, fileOut, outputStream);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Only a fully copied download keeps its file, so a partial body is not left
                    // in the cache.
                    if (!isSuccess && file != null) {
                        FileUtil.delete(file);
                    }
                }
            }
        };
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // With the pool full the task never runs, so the pipe is closed here to give its
            // reader end of stream rather than leaving it waiting.
            IOUtil.closeQuietly(outputStream);
        }
    }

    /**
     * Each chunk goes to the pipe first and then to the file. A write failure on either sink is
     * remembered instead of thrown, so the other sink keeps receiving data. The last such error is
     * thrown after the loop, which makes downloadTo treat the whole download as failed.
     */
    private void copyStream(
            int contentLength,
            BufferedInputStream bin,
            FileOutputStream fileOut,
            PipedOutputStream pipeOut) throws Throwable {
        final int bufferSize = 1024 * 8;
        byte[] bytes = new byte[bufferSize];
        int count;
        Throwable error = null;
        int readed = 0;
        while ((count = bin.read(bytes)) >= 0) {
            // Example: for a 20000-byte body read as 8192, 8192 and 3616 bytes, readed reaches
            // 20000 after the third read and the loop stops without waiting for end of stream.
            readed += count;
            if (pipeOut != null) {
                try {
                    pipeOut.write(bytes, 0, count);
                } catch (Throwable ignored) {
                    error = ignored;
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.write(bytes, 0, count);
                } catch (Throwable ignored) {
                    error = ignored;
                }
            }
            // a negative length means unknown: read until the end of the stream
            if (contentLength >= 0 && readed >= contentLength) break;
        }
        if (error != null) {
            throw error;
        }
    }
}
