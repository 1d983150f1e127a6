/*
 * Shares a ShareInfo to WeChat as a mini program card, an image or a web page link, sent either to
 * a chat or to the timeline. setup must run first to store the context and content and to register
 * the app id. share downloads the image to a file when only a URL is known. sendWeixinMessage then
 * reads that file, either as the thumbnail or as the image itself. The type argument 1 means
 * timeline and other values mean chat, while type 2 makes share return without sending.
 */
package com.welnelin.vendor.share.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.share.ShareConst;
import com.welnelin.vendor.share.model.ShareInfo;
import com.welnelin.vendor.share.util.BitmapUtils;
import com.welnelin.vendor.weidgt.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeixinShareHelper {
    private Context context;
    private ShareInfo shareInfo;
    /**
     * Shown while a share image downloads; a new one is created on each download start.
     */
    private LoadingDialog loadingDialog;
    /**
     * 微信分享
     */
    private IWXAPI wxApi;

    /**
     * 发送微信分享消息
     */
    private void sendWeixinMessage(int shareType) {
        // Checked at send time, so a missing client gives a toast instead of a failed request.
        boolean installed = wxApi.isWXAppInstalled();
        if (!installed) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        boolean timeline = shareType == 1;
        // 检查小程序特征
        boolean mini = !timeline && shareInfo.isMini && !"image".equals(shareInfo.shareType);
        try {
            WXMediaMessage msg;
            // 小程序
            if (mini) {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                msg = new WXMediaMessage(miniProgramObj);
                msg.title = shareInfo.title;
                msg.description = shareInfo.description;
                miniProgramObj.miniprogramType = 0;
                miniProgramObj.userName = shareInfo.userName;
                miniProgramObj.webpageUrl = shareInfo.target;
                miniProgramObj.path = shareInfo.pagePath;
                // The thumbnail is decoded from diskPath, which share fills from the image URL
                // before sending. A failed decode surfaces as a NullPointerException, which is
                // caught and leaves the card without a thumbnail.
                if (!TextUtils.isEmpty(shareInfo.image)) {
                    try {
                        Bitmap imgBitmap = BitmapFactory.decodeFile(shareInfo.diskPath);
                        // getByteCount measures decoded pixels, not file size. A 200×200 ARGB_8888
                        // bitmap is 160000 bytes, above the 122880-byte limit, so it is compressed
                        // to at most 120 KB.
                        if (imgBitmap.getByteCount() > 120 * 1024) {
                            byte[] thumbBytes = BitmapUtils.compressToMaxKb(imgBitmap, 120);
                            // If compression fails or still reaches the limit, the bitmap is
                            // scaled to 120×120 and compressed to 80 KB instead.
                            if (thumbBytes == null || thumbBytes.length <= 0 || thumbBytes.length >= 120 * 1024) {
                                thumbBytes = BitmapUtils.compressToMaxKb(
                                        Bitmap.createScaledBitmap(imgBitmap, 120, 120, true), 80);
                                if (!imgBitmap.isRecycled()) {
                                    imgBitmap.recycle();
                                }
                            }
                            msg.thumbData = thumbBytes;
                        } else {
                            msg.setThumbImage(imgBitmap);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if ("image".equals(shareInfo.shareType)) {
                    WXImageObject imageObj = new WXImageObject();
                    msg = new WXMediaMessage(imageObj);
                    WXImageObject wxImageObject = new WXImageObject();
                    String imagePath = shareInfo.diskPath;
                    // On API 24 and later, a client whose support level is at least this constant
                    // gets a FileProvider URI with read access granted to the WeChat package;
                    // otherwise the raw file path is sent.
                    if (Build.VERSION.SDK_INT >= 24) {
                        // 判断是否支持微信获取fileprovider的功能
                        if (wxApi.getWXAppSupportAPI() >= 0x27000D00) {
                            File file = new File(shareInfo.diskPath);
                            Uri uri = FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() + ".provider",
                                    file);
                            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Only the path passed to WeChat holds a content URI string; diskPath stays a file path.
                            imagePath = uri.toString();
                        }
                    }
                    wxImageObject.setImagePath(imagePath);
                    msg.mediaObject = wxImageObject;
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareInfo.target;
                    msg = new WXMediaMessage(webpage);
                    // Timeline posts use the description as the title.
                    if (timeline) {
                        msg.title = shareInfo.description;
                        msg.description = shareInfo.description;
                    } else {
                        msg.title = shareInfo.title;
                        msg.description = shareInfo.description;
                    }
                }
                if (!TextUtils.isEmpty(shareInfo.image)) {
                    // Thumbnails are scaled to 150 px wide and encoded as square JPEG bytes; a
                    // failed decode is caught as a NullPointerException.
                    Bitmap imgBitmap = BitmapFactory.decodeFile(shareInfo.diskPath);
                    try {
                        // 缩略图缩放到150
                        Bitmap thumbBitmap = BitmapUtils.scaleToWidth(imgBitmap, 150);
                        imgBitmap.recycle();
                        msg.thumbData = BitmapUtils.toSquareJpegBytes(thumbBitmap, true);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareConst.transaction;
            req.message = msg;
            // Since mini implies not timeline, this reduces to type 1 going to the timeline and
            // every other type to a chat.
            req.scene = (mini || !timeline) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // A false return from sendReq only shows a toast; the outcome of an accepted request
            // is not reported here.
            if (!wxApi.sendReq(req)) {
                Toast.makeText(context, "您的分享出了点问题，稍后请重试一下哦", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setup(Context context, String appId, ShareInfo shareInfo) {
        this.context = context;
        this.shareInfo = shareInfo;
        wxApi = WXAPIFactory.createWXAPI(this.context, appId);
        wxApi.registerApp(appId);
    }

    public void share(final int type) {
        if (type == 2) {
            return;
        }
        // A URL without a local file is downloaded first, saved into diskPath by saveBitmapToFile
        // and sent from onDownloaded; otherwise the message is sent at once.
        if (!TextUtils.isEmpty(shareInfo.image) && TextUtils.isEmpty(shareInfo.diskPath)) {
            RpcEngine.loadBitmapAsync(shareInfo.image, 0, new RpcEngine.OnBitmapDownloadedListener() {
                @Override
                public void onStart() {
                    loadingDialog = LoadingDialog.createDefault(context);
                    boolean showing = loadingDialog.isShowing();
                    if (!showing) {
                        loadingDialog.show();
                    }
                }

                @Override
                public void onDownloaded(int status, Bitmap bitmap) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    shareInfo.diskPath = BitmapUtils.saveBitmapToFile(context, bitmap);
                    sendWeixinMessage(type);
                }
            });
        } else {
            sendWeixinMessage(type);
        }
    }

}
