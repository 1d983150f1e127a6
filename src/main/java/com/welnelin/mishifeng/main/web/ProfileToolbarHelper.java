/*
 * Fades a profile page's toolbar background from transparent to opaque as the web view scrolls
 * down. The fade distance defaults to 300 and can be changed by the page's "setNavigationBar"
 * bridge message.
 */
package com.welnelin.mishifeng.main.web;

import androidx.fragment.app.Fragment;

import com.welnelin.android.browser.bridge.Message;
import com.welnelin.android.webview.HybridWebView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.R;

import org.json.JSONObject;

public class ProfileToolbarHelper implements HybridWebView.OnScrollListener {
    private SimpleToolbar toolbar;
    /**
     * Scroll distance in pixels at which the background reaches full opacity.
     */
    int scrollThreshold = 300;
    public ProfileToolbarHelper(Fragment fragment,
                                SimpleToolbar toolbar) {
        this.toolbar = toolbar;
        this.toolbar.setBackgroundResource(R.drawable.ic_nav_yellow_gird_bg);
        toolbar.setAlpha(1.0f);
        // The whole toolbar stays opaque. Only its background starts fully transparent, and
        // mutate() keeps the change local to this toolbar.
        toolbar.getBackground().mutate().setAlpha(0);
    }

    @Override
    public void onScroll(int left, int top, int oldLeft, int oldTop) {
        if(top > 0) {
            // With a threshold of 300: top 150 gives (300−150)/300 = 0.5, so alpha is 0.5·255 =
            // 127 after truncation. Top 450 gives −0.5, which is clamped to 0, so alpha is 255.
            int alpha = (int)((1 - Math.max((float) (scrollThreshold - top) /scrollThreshold, 0)) * 255);
            this.toolbar.getBackground().mutate().setAlpha(alpha);
        } else {
            this.toolbar.getBackground().mutate().setAlpha(0);
        }
    }

    public void handleBridgeMessage(String name, Message message) {
        if("setNavigationBar".equals(name)) {
            try {
                if(message.data == null) {
                    return;
                }
                JSONObject data = message.data.optJSONObject("data");
                // A missing "data" object or a non-numeric "scrollTop" throws, and the catch
                // resets the threshold to 300.
                scrollThreshold = Integer.parseInt(data.optString("scrollTop"));
            } catch (Exception e) {
                scrollThreshold = 300;
                e.printStackTrace();
            }
        }
    }
}
