/*
 * A HybridWebView that, on every finger-down, passes the page script the scroll offset of its
 * rootContainer element before normal touch handling runs.
 */
package com.welnelin.android.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welnelin.android.webview.HybridWebView;

public class BeeWebView extends HybridWebView {

    public BeeWebView(Context context) {
        super(context);
    }

    public BeeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BeeWebView(Context context, int processType, String processExtra) {
        super(context, processType, processExtra);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The try/catch inside the script stops a page that lacks MSFInjectCore or
            // rootContainer from throwing. Such an error is only logged to the JS console, and no
            // result callback is used.
            evaluateJavascript("try{MSFInjectCore.onTouchContainer(document.getElementById('rootContainer').scrollTop);}catch(e){console.log(e);}", null);
        }

        // Touch handling and its return value are left entirely to the superclass.
        return super.onTouchEvent(event);
    }

}
