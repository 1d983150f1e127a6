/*
 * Stand-in for BGAQRCode's ZXing scanner (cn.bingoogolapple.zxing), which no registry serves: only
 * the members the app calls. The scanner view of the layout; see QRCodeView.
 */
package cn.bingoogolapple.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
