/*
 * Builds the Bundle for a QQ chat or Qzone share and sends it through the Tencent SDK on the main
 * thread. share chooses the target. Each method fills the bundle on the calling thread, then posts
 * a task that checks that QQ is installed and calls the SDK with the ShareActivity listener, which
 * receives the result. If QQ is missing, a toast is shown and the activity finishes.
 */
package com.welnelin.vendor.share.helper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.share.ShareActivity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class TencentShareHelper {
    private Activity activity;
    private Tencent tencent;
    private ShareActivity.BaseUiListener uiListener;
    /**
     * Request type for Qzone shares. It stays 0, while QQ chat shares put 1.
     */
    private int reqType = 0;

    public TencentShareHelper(Activity activity, String appId, ShareActivity.BaseUiListener uiListener) {
        this.activity = activity;
        this.uiListener = uiListener;
        this.tencent = Tencent.createInstance(appId, this.activity);
    }

    public void share(boolean toQzone, String title, String targetUrl, String summary, String image) {
        if (toQzone) {
            shareToQzone(title, targetUrl, summary, image);
        } else {
            shareToQQ(title, targetUrl, summary, image);
        }
    }

    public void shareToQzone(final String title, final String targetUrl, final String summary, final String image) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", reqType);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        // Qzone takes the image as a one-element list under "imageUrl"; the QQ chat path below
        // takes a single string.
        if (!TextUtils.isEmpty(image)) {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(image);
            bundle.putStringArrayList("imageUrl", imageUrls);
        }
        // The SDK call runs on the main thread and any Throwable from it is discarded, so the user
        // learns of failures only through the listener.
        RpcEngine.postToMain(new Runnable() {
            @Override
            public void run() {
                if (tencent != null) {
                    try {
                        if (activity != null && !tencent.isQQInstalled(activity)) {
                            Toast.makeText(activity, "未安装应用或版本太低", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else {
                            tencent.shareToQzone(activity, bundle, uiListener);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }

    public void shareToQQ(final String title, final String targetUrl, final String summary, final String image) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("summary", summary);
        if (!TextUtils.isEmpty(image)) {
            bundle.putString("imageUrl", image);
        }
        // Falls back to an empty app name if the application label cannot be read.
        String appName = "";
        try {
            appName = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();
        } catch (Throwable e) {
        }
        bundle.putString("appName", appName);
        bundle.putInt("req_type", 1);
        RpcEngine.postToMain(new Runnable() {
            @Override
            public void run() {
                if (tencent != null) {
                    try {
                        if (activity != null && !tencent.isQQInstalled(activity)) {
                            Toast.makeText(activity, "未安装应用或版本太低", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else {
                            tencent.shareToQQ(activity, bundle, uiListener);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }

}
