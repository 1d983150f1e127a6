/*
 * Sends a ShareInfo to Weibo as a single message holding text and an image. The constructor
 * registers the Weibo API with the key, redirect URL and scope from AuthConst. shareWithImage
 * picks an image source, loads or scales it, and calls sendWeiboMessage, which builds the
 * WeiboMultiMessage and hands it to the SDK. ShareActivity passes activity results and new intents
 * to dispatchActivityResult and handleWeiboIntent. The SDK then reports through ResponseListener,
 * which shows a toast and finishes the host activity.
 */
package com.welnelin.vendor.share.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.auth.AuthConst;
import com.welnelin.vendor.share.model.ShareInfo;
import com.welnelin.vendor.share.util.BitmapUtils;
import com.welnelin.vendor.weidgt.LoadingDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.File;

public class SinaShareHelper {
    private Activity activity;
    private ShareInfo shareInfo;
    private LoadingDialog loadingDialog;
    private IWBAPI wbApi;
    /**
     * A single instance per helper, passed to the SDK with each result intent.
     */
    private ResponseListener responseListener = new ResponseListener();

    public SinaShareHelper(Activity activity, ShareInfo shareInfo) {
        this.activity = activity;
        this.shareInfo = shareInfo;
        AuthInfo authInfo = new AuthInfo(activity, AuthConst.weiboAppKey, AuthConst.weiboRedirectUrl, AuthConst.weiboScope);
        this.wbApi = WBAPIFactory.createWBAPI(activity);
        this.wbApi.registerApp(activity, authInfo);
    }

    /**
     * Image sources are tried in order. First an in-memory bitmap, scaled to at most 400 px on its
     * longest side; then a file at diskPath, scaled to 1080; then a download of the image URL. If
     * none applies, the drawable resId is used.
     */
    public void shareWithImage(final int shareType) {
        Bitmap bitmap = null;
        try {
            if (shareInfo.bitmap != null) {
                bitmap = BitmapUtils.scaleToMaxSide(shareInfo.bitmap, 400);
                sendWeiboMessage(shareType, bitmap);
            } else if (!TextUtils.isEmpty(shareInfo.diskPath) && new File(shareInfo.diskPath).exists()) {
                bitmap = BitmapFactory.decodeFile(shareInfo.diskPath);
                bitmap = BitmapUtils.scaleToMaxSide(bitmap, 1080);
                sendWeiboMessage(shareType, bitmap);
            } else if (!TextUtils.isEmpty(shareInfo.image)) {
                // The download is asynchronous, so the method returns at once and the send happens
                // in onDownloaded.
                RpcEngine.loadBitmapAsync(shareInfo.image, 400, new RpcEngine.OnBitmapDownloadedListener() {
                    @Override
                    public void onStart() {
                        // On first start a loading dialog is created and shown; it is dismissed
                        // when the download finishes.
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.createDefault(activity);
                            loadingDialog.show();
                        } else if (loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    public void onDownloaded(int error, Bitmap bitmap) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The downloaded bitmap is cached on shareInfo; a null result is still
                        // passed on, and sendWeiboMessage then falls back to resId.
                        shareInfo.bitmap = bitmap;
                        sendWeiboMessage(shareType, shareInfo.bitmap);
                    }
                });
                return;
            }
            // Reached with a null bitmap when no source matched, which throws into the resource
            // fallback below.
            if (bitmap == null) {
                throw new Exception("use default resource");
            }
        } catch (Throwable e) {
            // Any failure while loading or scaling lands here, including errors such as
            // out-of-memory since Throwable is caught; the bundled resource is then sent, or
            // nothing if it cannot be decoded.
            try {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), shareInfo.resId);
                if (bitmap == null) {
                    return;
                }
                bitmap = BitmapUtils.scaleToMaxSide(bitmap, 400);
                sendWeiboMessage(shareType, bitmap);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    public void sendWeiboMessage(int shareType, Bitmap bitmap) {
        // A null bitmap is replaced by resId scaled to 400 px; if that cannot be decoded either,
        // nothing is sent.
        if (bitmap == null) {
            Bitmap bitmap2 = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), shareInfo.resId);
            if (bitmap2 == null) {
                return;
            }
            bitmap = BitmapUtils.scaleToMaxSide(bitmap2, 400);
        }
        // 1、初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The description fills both text and description, and target becomes the action URL.
        textObject.text = shareInfo.description;
        textObject.title = shareInfo.title;
        textObject.description = shareInfo.description;
        textObject.actionUrl = shareInfo.target;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        weiboMessage.imageObject = imageObject;
        weiboMessage.textObject = textObject;

        // 2、发送请求消息到微博，唤起微博分享界面
        wbApi.shareMessage(weiboMessage, false);
    }

    public void handleWeiboIntent(Intent data) {
        // Null intents are ignored, since onActivityResult can pass null data.
        if (wbApi != null && data != null) {
            // SDK响应微博请求的入口，将Intent传递给SDK，同时传入WbShareCallback
            wbApi.doResultIntent(data, responseListener);
        }
    }

    public void dispatchActivityResult(final int requestCode, int resultCode, Intent data) {
        if (wbApi != null) {
            wbApi.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * Every outcome finishes the host activity so the invisible screen does not stay open.
     */
    class ResponseListener implements WbShareCallback {
        @Override
        public void onError(UiError uiError) {
            Toast.makeText(activity, "分享错误", Toast.LENGTH_LONG).show();
            activity.finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
            activity.finish();
        }

        @Override
        public void onComplete() {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
            activity.finish();
        }

    }

}
