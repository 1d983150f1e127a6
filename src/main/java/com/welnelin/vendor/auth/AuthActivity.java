/*
 * Hosts the Weibo authorization flow in an invisible activity with a transparent window. onCreate
 * accepts only the weibo action, creating a SinaAuthHandler and calling authorize; a missing or
 * different action finishes the activity at once. onActivityResult hands the result to that
 * handler and then finishes the activity 200 ms later.
 */
package com.welnelin.vendor.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelin.vendor.auth.helper.SinaAuthHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import timber.log.Timber;

public class AuthActivity extends Activity {

    private SinaAuthHandler sinaAuthHandler;
    private View contentView;
    /**
     * Set only for the weibo action; onActivityResult uses it to decide whether to forward the
     * result to the handler.
     */
    private String action;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.tag("vendor.auth").d("requestCode: " + requestCode + ", resultCode: " + resultCode);
        if ("action.auth.weibo".equals(action)) {
            if (sinaAuthHandler != null) {
                sinaAuthHandler.handleActivityResult(requestCode, resultCode, data);
            }
        }
        if (contentView != null && !isFinishing()) {
            // The delayed task checks isFinishing again, since the activity may already be
            // finishing by the time it runs, for example after a tap on the window.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 200);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = new View(this);
        setContentView(contentView);
        // The window is transparent, and a tap anywhere on it finishes the activity.
        getWindow().getDecorView().setBackgroundColor(0x00000000);//Color.TRANSPARENT
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // This local variable hides the field of the same name; the field is assigned only in the
        // weibo case.
        final String action = getIntent().getAction();
        if (action == null) {
            finish();
            return;
        }
        switch (action) {
            case "action.auth.weibo":
                this.action = action;
                sinaAuthHandler = new SinaAuthHandler(this);
                sinaAuthHandler.authorize();
                break;
            default:
                finish();
                break;
        }
    }
}
