/*
 * Downloads a URL into a local file with OkHttp and reports progress, success or failure to the
 * callback on the main thread. Each download builds a new client with its own timeouts and a
 * RetryInterceptor, and stores it in the client field. cancel searches only the queued and running
 * calls of the client that field holds at that moment, matching on request tag. The copy loop
 * checks for cancellation, and a cancelled download reports nothing to the callback.
 */
package com.welnelin.updater.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpNetManager implements INetManager {

    private OkHttpClient client;
    /**
     * Static, so every instance posts to the main looper; the callbacks run there instead of on
     * OkHttp's worker thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void download(final String url, final File file, final INetDownloadCallBack callback, Object tag) {
        // Creates missing parent directories so the FileOutputStream below can open the file; a
        // file with no parent makes requireNonNull throw here.
        if (file != null && !file.exists()) {
            Objects.requireNonNull(file.getParentFile()).mkdirs();
        }
        // The tag is what cancel later compares with equals to find this call.
        Request request = new Request.Builder().url(url).tag(tag).build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(100, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // The interceptor resends on a non-2xx response up to 3 extra times;
        // retryOnConnectionFailure separately covers connection-level failures.
        builder.addInterceptor(new RetryInterceptor(3));
        client = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[8192];
                int len;
                FileOutputStream fos = null;
                long total = 0;
                try {
                    // Throwing here sends the failure through the catch below, which posts onError
                    // unless the call was cancelled.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response.code());
                    }
                    // Serves as the denominator for every progress percentage posted in the loop.
                    long contentLength = response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    // Cancellation is checked before each read, so a cancel stops the copy at the
                    // next 8192-byte chunk.
                    while (!call.isCanceled() && (len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        fos.flush();
                        total += len;
                        // The lambda needs an effectively final copy of the running total.
                        long fTotal = total;
                        // One progress post per chunk; for example 4096 of 16384 bytes gives 0.25
                        // * 100 = 25.
                        mainHandler.post(() -> callback.onProgress((int) (fTotal * 1.0f / contentLength * 100)));
                    }
                    // A cancelled call returns quietly: neither onSuccess nor onError is posted.
                    if (call.isCanceled()) {
                        return;
                    }
                    try {
                        // Grants read access to all users; write and execute stay with the owner.
                        // Failures here are only logged, so success is still reported.
                        file.setExecutable(true, true);
                        file.setReadable(true, false);
                        file.setWritable(true, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mainHandler.post(() -> callback.onSuccess(file));
                } catch (Throwable throwable) {
                    // Errors raised after a cancel are dropped, so cancelling never produces an
                    // error callback.
                    if (call.isCanceled()) return;
                    throwable.printStackTrace();
                    mainHandler.post(() -> callback.onError(throwable));
                } finally {
                    // Runs on every path, including the early return after cancellation.
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                }
            }
        });
    }

    @Override
    public void cancel(Object tag) {
        if (client != null) {
            List<Call> queuedCalls = client.dispatcher().queuedCalls();
            if (!queuedCalls.isEmpty()) {
                for (Call call : queuedCalls) {
                    if (tag.equals(call.request().tag())) {
                        call.cancel();
                    }
                }
            }
            // Running calls are cancelled as well; their copy loop then sees isCanceled and stops.
            List<Call> runningCalls = client.dispatcher().runningCalls();
            if (!runningCalls.isEmpty()) {
                for (Call call : runningCalls) {
                    if (tag.equals(call.request().tag())) {
                        call.cancel();
                    }
                }
            }
        }
    }
}
