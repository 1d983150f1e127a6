/*
 * Runs blocking HTTP GETs for UTF-8 text and bitmaps, with one background thread for async work
 * and a main-thread Handler for delivering results. loadBitmapAsync calls onStart on the caller's
 * thread, queues loadBitmap on the executor, then posts onDownloaded back to the main thread.
 * requestString and loadBitmap both obtain their connection from openConnection2 and catch every
 * error, returning an empty string or null instead of throwing.
 */
package com.welnelin.vendor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welnelin.vendor.share.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RpcEngine {

    /**
     * A single thread, so queued tasks run one at a time in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnBitmapDownloadedListener {
        void onStart();

        void onDownloaded(int requestId, Bitmap bitmap);
    }

    public static void execute(Runnable command) {
        executor.execute(command);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Returns null on any failure or non-200 status. With maxSide 0 the decoded bitmap is returned
     * unscaled. Otherwise the original is recycled when scaling made a copy, so only the scaled
     * copy survives.
     */
    private static Bitmap loadBitmap(String url, int maxSide) {
        HttpURLConnection connection = null;
        Bitmap bitmap = null, result = null;
        try {
            // If openConnection2 returned null, the call on the next line throws into the catch
            // and the method returns null.
            connection = openConnection2(url);
            // Replaces the 5000 ms read timeout set in openConnection2 with 10 seconds for image
            // data.
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new Exception(code + "");
            }
            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            // The finally block still disconnects on this early return; a failed decode returns
            // null here too.
            if (maxSide == 0) {
                return bitmap;
            }
            if (bitmap != null) {
                result = BitmapUtils.scaleToMaxSide(bitmap, maxSide);
                if (result != bitmap) {
                    bitmap.recycle();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Still null when decoding yielded no bitmap or an error was caught.
        return result;
    }

    public static void postToMain(Runnable action) {
        mainHandler.post(action);
    }

    public static void postToMainDelayed(Runnable action, long delay) {
        mainHandler.postDelayed(action, delay);
    }

    /**
     * Returns the body as UTF-8 text, or an empty string on a non-200 status, connection failure
     * or read error, so an error and an empty body look the same to the caller.
     */
    public static String requestString(String url) {
        HttpURLConnection connection = null;
        String data = "";
        try {
            connection = openConnection2(url);
            connection.addRequestProperty("Content-Type", "application/json; charset=UTF-8");
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new Exception(code + "");
            }
            // readStream returns an empty array when reading fails, which becomes an empty string
            // here.
            data = new String(readStream(connection.getInputStream()), Charset.forName("UTF-8"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return data;
    }

    /**
     * onStart runs synchronously on the calling thread before the download is queued.
     */
    public static void loadBitmapAsync(String url, int maxSide, OnBitmapDownloadedListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        RpcEngine.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; a null bitmap here means the download or decode
                // failed.
                final Bitmap bitmap = loadBitmap(url, maxSide);
                RpcEngine.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The requestId passed is always 0.
                            listener.onDownloaded(0, bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets up a GET with 5-second connect and read timeouts, no caching and a User-Agent built
     * from the SDK level and device model; returns null if the URL is malformed or the connection
     * object cannot be created.
     */
    private static HttpURLConnection openConnection2(String _url) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.addRequestProperty("User-Agent", "Android-OS/" + Build.VERSION.SDK_INT + "; " + "Model/" + Build.MODEL);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return connection;
    }

    /**
     * Buffers the whole stream in memory; if any read fails it returns an empty array and drops
     * the bytes already read.
     */
    private static byte[] readStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8196];
            int count = 0;
            while ((count = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toByteArray();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return new byte[0];
    }
}
