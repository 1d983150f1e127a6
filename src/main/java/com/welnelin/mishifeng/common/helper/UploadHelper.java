/*
 * Uploads a file in two steps: an upload token is fetched from the app's API as LiveData and
 * observed on the main thread, then the file goes to a Qiniu UploadManager bound to one host. Each
 * failure and the success are reported to the optional listener, with a URL only on success.
 */
package com.welnelin.mishifeng.common.helper;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.FileUploadToken;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * 文件上传
 */
public class UploadHelper {

    /**
     * url is set only on success; rawStream is the server's JSON response on success or on an
     * exception in the completion handler, and null otherwise.
     */
    public interface OnFileUploadedListener {
        void onFileUploaded(boolean success, String msg, String url, JSONObject rawStream);
    }

    UploadManager uploadManager;

    public UploadHelper() {
        // A JVM system property "upload.host" takes precedence over the string resource.
        String host = System.getProperty("upload.host", BaseApplication.getInstance().getString(R.string.upload_host));
        // The zone holds just that one host, and HTTPS is disabled, so uploads use plain HTTP.
        uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{host})).useHttps(false).build());
    }

    public void upload(final String key, final File file, int type, final OnFileUploadedListener listener) {
        final LiveData<BaseResult<FileUploadToken>> liveData = HttpUtils.createService(ApiService.class).fetchUploadToken(String.valueOf(type));

        // observeForever must be called on the main thread, hence the post; with no lifecycle
        // owner, the observer has to remove itself.
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new Observer<BaseResult<FileUploadToken>>() {
            @Override
            public void onChanged(BaseResult<FileUploadToken> result) {
                // Removing the observer first makes this one-shot, so a later emission can't start
                // a second upload.
                liveData.removeObserver(this);
                if (result == null) {
                    Timber.d("get upload token failed", new Object[0]);
                    if (listener != null) {
                        listener.onFileUploaded(false, "get upload token failed", null, null);
                    }

                    return;
                }

                // A failed or empty result has its status code and message handed to
                // Resource.handleLoginExpired before the failure is reported.
                if (!result.isSuccess() || result.payload == null) {
                    Resource.handleLoginExpired(result.statusCode, result.message);
                    Timber.d("get upload token failed: %s", result.getErrorDescription());
                    if (listener != null) {
                        listener.onFileUploaded(false, "get upload token failed: " + result.getErrorDescription(), null, null);
                    }

                    return;
                }

                final FileUploadToken token = result.payload;
                Timber.d("domain: %s", token.getDomain());
                uploadManager.put(file, key, token.getToken(), (key1, info, response) -> {
                    try {
                        if (!info.isOK()) {
                            Timber.d("file upload failed: %s", info.toString());
                            if (listener != null) {
                                listener.onFileUploaded(false, "file upload failed: " + info.toString(), null, null);
                            }

                            return;
                        }

                        Timber.d("file upload success: %s", response);
                        // The URL joins the token's domain with the key from the response, e.g.
                        // domain "d" and key "k" give "d/k"; a missing key gives "d/".
                        final String fileKey = response.optString("key");
                        if (listener != null) {
                            listener.onFileUploaded(true, "success", String.format("%s/%s", token.getDomain(), fileKey), response);
                        }
                    } catch (Throwable e) {
                        Timber.d("file upload failed: %s", e.getMessage());
                        if (listener != null) {
                            listener.onFileUploaded(false, String.valueOf(e.getMessage()), null, response);
                        }
                    }
                }, null);
            }
        }));
    }
}
