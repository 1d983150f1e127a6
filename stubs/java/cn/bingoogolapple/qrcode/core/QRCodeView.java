/*
 * Stand-in for BGAQRCode (cn.bingoogolapple.qrcode), which no registry serves: only the members
 * the app calls. The scanner view shows the camera preview and
 * decodes codes in it; the camera is a device the stand-in has not, so opening it fails and
 * reports onScanQRCodeOpenCameraError, and nothing is ever scanned.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

public abstract class QRCodeView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Delegate delegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Which codes to decode, with decoder hints (may be null); with no frames to decode, there is
     * nothing to set up.
     */
    public void setType(BarcodeType barcodeType, Map<?, ?> hintMap) {
    }

    /**
     * Stops and lets go of the delegate.
     */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * There is no camera to open, so the delegate hears
     * onScanQRCodeOpenCameraError.
     */
    public void startCamera() {
        mainHandler.post(() -> {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        });
    }

    /**
     * Decoding needs the camera's frames; without a camera there are none.
     */
    public void startSpot() {
    }

    /**
     * As startSpot, the scan frame included.
     */
    public void startSpotAndShowRect() {
        startSpot();
    }

    /**
     * Only drops the pending camera-error post, so stopping before it runs means the delegate
     * never hears it; BGAQRCode stops decoding and releases the opened camera here.
     */
    public void stopCamera() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
