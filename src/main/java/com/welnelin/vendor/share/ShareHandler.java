/*
 * Entry point for sharing. The configuration setters store app ids and secrets in static
 * ShareConst fields. isPlatformAvailable checks that a platform is configured and installed, and
 * share validates the content and dispatches by integer type. Types 0 to 2 go straight to
 * WeixinShareHelper in the caller's context. Types 3 and 4 (QQ chat and Qzone) and 5 (Weibo) start
 * ShareActivity with the action and extras it reads. Configuration must be set first, since both
 * checks and sharing read ShareConst.
 */
package com.welnelin.vendor.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnelin.vendor.share.helper.WeixinShareHelper;
import com.welnelin.vendor.share.model.ShareInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import timber.log.Timber;

public class ShareHandler {

    /**
     * May be null; both isPlatformAvailable and share then return false.
     */
    private Context context;

    public ShareHandler(Context context) {
        this.context = context;
    }

    /**
     * 设置微信分享的 AppId
     *
     * @param appId     AppId
     * @param appSecret 分享密钥
     */
    public void setWeixinConfig(String appId, String appSecret) {
        // Only the app id is required; the secret is stored as given, even when empty.
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId must not be null.");
        }
        ShareConst.weixinAppId = appId;
        ShareConst.weixinAppSecret = appSecret;
    }

    /**
     * 设置微博分享配置
     *
     * @param appKey      AppKey
     * @param appSecret   appSecret
     * @param redirectUrl redirectUrl
     */
    public void setWeiboConfig(String appKey, String appSecret, String redirectUrl) {
        // An empty key or redirect URL throws, but an empty secret is only logged and is still
        // stored.
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("appKey must not be null.");
        }
        if (TextUtils.isEmpty(appSecret)) {
            Timber.d("appSecret must not be null.", new Object[0]);
        }
        if (TextUtils.isEmpty(redirectUrl)) {
            throw new IllegalArgumentException("redirectUrl must not be null.");
        }
        ShareConst.weiboAppKey = appKey;
        ShareConst.weiboAppSecret = appSecret;
        ShareConst.weiboRedirectUrl = redirectUrl;
    }

    /**
     * 判断该分享类型是否可用
     *
     * @param shareType 分享类型
     * @return boolean
     */
    public boolean isPlatformAvailable(int shareType) {
        if (context == null) {
            return false;
        }
        // Types 0 and 1 need a configured Weixin app id and an installed client; type 2 and
        // unknown types fall through to true.
        switch (shareType) {
            case 0:
            case 1:
                if (TextUtils.isEmpty(ShareConst.weixinAppId)) {
                    return false;
                }
                // 微信判断是否安装
                IWXAPI api = WXAPIFactory.createWXAPI(context, ShareConst.weixinAppId);
                return api.isWXAppInstalled();
            case 3:
            case 4:
                if (TextUtils.isEmpty(ShareConst.qqAppId)) {
                    return false;
                }
                // QQ 判断是否安装
                Tencent tencent = Tencent.createInstance(ShareConst.qqAppId, context);
                // Parsed as (!isReady && !isSessionValid) || !isQQInstalled. For example,
                // ready=false, session valid=true and installed=true count as available.
                if (!tencent.isReady() && !tencent.isSessionValid() || !tencent.isQQInstalled(context)) {
                    return false;
                }
                return true;
            case 5:
                try {
                    // Weibo availability only requires a configured app key; whether the client is
                    // installed is not checked here.
                    return !TextUtils.isEmpty(ShareConst.weiboAppKey);
                } catch (Exception e) {
                    return false;
                }
        }
        return true;
    }

    /**
     * 启动分享
     *
     * @param shareType 分享类型
     * @param shareInfo 分享内容
     * @return boolean
     */
    public boolean share(int shareType, ShareInfo shareInfo) {
        if (context == null) {
            return false;
        }
        // Title and description must be non-null, though empty strings pass; other fields are
        // handled by the helpers.
        if (shareInfo.title == null) {
            Timber.tag("vendor.share").d("title must not be null.");
            return false;
        }
        if (shareInfo.description == null) {
            Timber.tag("vendor.share").d("description must not be null.");
            return false;
        }
        switch (shareType) {
            case 0:
            case 1:
            case 2:
                // A new helper is created per call; it registers the app id and sends, possibly
                // after an asynchronous image download.
                WeixinShareHelper weixinShareHelper = new WeixinShareHelper();
                weixinShareHelper.setup(context, ShareConst.weixinAppId, shareInfo);
                weixinShareHelper.share(shareType);
                break;
            case 3:
                try {
                    // The activity is looked up by name; if the class is missing, the stack trace
                    // is printed and share still returns true.
                    Intent qqIntent = new Intent(context, Class.forName("com.welnelin.vendor.share.ShareActivity"));
                    qqIntent.setAction("QQ");
                    qqIntent.putExtra("shareData", shareInfo);
                    qqIntent.putExtra("shareTo", false);
                    context.startActivity(qqIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    Intent qzoneIntent = new Intent(context, Class.forName("com.welnelin.vendor.share.ShareActivity"));
                    qzoneIntent.setAction("QQ");
                    qzoneIntent.putExtra("shareData", shareInfo);
                    qzoneIntent.putExtra("shareTo", true);
                    context.startActivity(qzoneIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    Intent weiboIntent = new Intent(context, Class.forName("com.welnelin.vendor.share.ShareActivity"));
                    weiboIntent.setAction("WEI_BO");
                    weiboIntent.putExtra("shareData", shareInfo);
                    context.startActivity(weiboIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unknown types only show a toast; the method still returns true.
                Toast.makeText(context, "unsupported type: " + shareType, Toast.LENGTH_SHORT).show();
                break;
        }
        // True means the request was dispatched, not that the share succeeded; results arrive
        // later through the platform callbacks.
        return true;
    }
}
