/*
 * Runs one QQ, Qzone or Weibo share inside an invisible activity. onCreate reads the ShareInfo
 * extra "shareData", picks the platform from the intent action and hands the content to
 * TencentShareHelper or SinaShareHelper. The platform field then routes later onActivityResult and
 * onNewIntent calls back to that helper. A QQ result ends in BaseUiListener and a Weibo result in
 * the helper's own callback, each calling finish(); onActivityResult also schedules a delayed
 * finish.
 */
package com.welnelin.vendor.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.share.helper.SinaShareHelper;
import com.welnelin.vendor.share.helper.TencentShareHelper;
import com.welnelin.vendor.share.model.ShareInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import timber.log.Timber;

public class ShareActivity extends Activity {
    /**
     * Set only for QQ shares, and handed to Tencent.onActivityResultData so the SDK can report the
     * result.
     */
    private BaseUiListener uiListener;
    private SinaShareHelper sinaHelper;
    /**
     * Holds "QQ" or "WEI_BO" once onCreate has matched the action, otherwise null, so the result
     * handlers ignore results when no share was started.
     */
    private String platform;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Timber.tag("vendor.share").d("requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Weibo results go first to authorizeCallback and then to doResultIntent, which can invoke
        // the share callback that finishes the activity.
        if ("WEI_BO".equals(platform) && sinaHelper != null) {
            sinaHelper.dispatchActivityResult(requestCode, resultCode, data);
            sinaHelper.handleWeiboIntent(data);
        }
        if ("QQ".equals(platform)) {
            // Only these two request codes are forwarded to the Tencent SDK; for QQ, any other
            // code is ignored.
            if (requestCode == 10104) {
                Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            }
            if (requestCode == 10103) {
                Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            }
        }

        // Closes the transparent screen 300 ms after any result, even if no share callback called
        // finish(); isFinishing() skips the call when one already did.
        RpcEngine.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 300);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty view and a transparent decor keep the activity invisible; tapping anywhere
        // finishes it.
        setContentView(new View(this));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Intent intent = getIntent();
        ShareInfo shareInfo = (ShareInfo) intent.getSerializableExtra("shareData");
        if (shareInfo == null) {
            finish();
            return;
        }
        String action = intent.getAction();
        // A null action becomes "" so the string switch does not throw and falls to the default
        // branch, which finishes.
        if (action == null) {
            action = "";
        }
        switch (action) {
            case "QQ":
                platform = "QQ";
                BaseUiListener listener = new BaseUiListener();
                this.uiListener = listener;
                TencentShareHelper tencentShareHelper = new TencentShareHelper(this, ShareConst.qqAppId, listener);
                // When "shareTo" is true the share goes to Qzone; when it is false or missing it
                // goes to a QQ chat.
                boolean toQzone = intent.getBooleanExtra("shareTo", false);
                tencentShareHelper.share(toQzone,
                        shareInfo.title, shareInfo.target, shareInfo.description, shareInfo.image);
                break;
            case "WEI_BO":
                platform = "WEI_BO";
                sinaHelper = new SinaShareHelper(this, shareInfo);
                sinaHelper.shareWithImage(1);
                break;
            default:
                finish();
                break;
        }
        // The launching intent is also passed to the SDK right after the helper is created, in
        // case it already carries a Weibo response.
        if ("WEI_BO".equals(platform) && sinaHelper != null) {
            sinaHelper.handleWeiboIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is routed to the SDK only while a Weibo share is in progress.
        if ("WEI_BO".equals(platform) && sinaHelper != null) {
            sinaHelper.handleWeiboIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Timber.tag("vendor.share").d(o.toString());
            Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onError(UiError e) {
            Timber.tag("vendor.share").d("errorMessage: " + e.errorMessage
                    + ", errorDetail: " + e.errorDetail + ", errorCode: " + e.errorCode);
            Toast.makeText(ShareActivity.this, "分享错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }
    }

}
