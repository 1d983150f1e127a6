/*
 * A clickable text span that, depending on its type, opens a route scheme or loads the
 * service-terms or privacy URL from AppConfig into the /main/browser page, and draws itself in a
 * fixed color with no underline. setType, and setRoute for type 1, must be called before a click;
 * with type left at 0 or any value other than 1 to 3, a click only records the analytics event.
 */
package com.welnelin.mishifeng.user.account.util;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TextClick extends ClickableSpan {
    private int type;    //1.跳转路由  2.打开服务条款 3. 打开隐私政策

    private String route;

    private AppConfig appConfig;

    public void setRoute(String route) {
        this.route = route;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {

        switch (type) {
            case 1:
                if(!TextUtils.isEmpty(route)) {
                    JumpService.openScheme(route);
                }
                break;
            case 2:
                appConfig = AppConfig.getInstance();
                Bundle bundle = new Bundle();
                bundle.putString("title","服务条款");
                // If the config or its protocols are missing, nothing opens, but the click is
                // still tracked below.
                if(appConfig != null && appConfig.getProtocols() != null) {
                    bundle.putString("url", appConfig.getProtocols().getUser_service());
                    JumpService.navigate("/main/browser",bundle);
                }
                break;
            case 3:
                appConfig = AppConfig.getInstance();
                bundle = new Bundle();
                bundle.putString("title","隐私政策");
                if(appConfig != null && appConfig.getProtocols() != null) {
                    bundle.putString("url", appConfig.getProtocols().getUser_privacy());
                    JumpService.navigate("/main/browser",bundle);
                }

                break;
        }

        // Runs after every branch, including those that opened nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call applies the default link styling first, so the color and underline
        // settings here override it.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#66AED0"));
        ds.setUnderlineText(false); // 去掉下划线
    }

    public void setType(int type) {
        this.type = type;
    }
}
