/*
 * Asks the media scanner to index one file and notifies a listener when done. The constructor
 * stores the path and connects at once; the connect callback starts the scan, and the completion
 * callback disconnects before calling onFinished. Each instance handles a single file.
 */
package com.welnelin.vendor.share.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 扫描指定文件保存到媒体库
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private String filePath;
    private ScanListener listener;

    public SingleMediaScanner(Context context, String filePath, ScanListener listener) {
        this.listener = listener;
        this.filePath = filePath;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        // The listener is called without a null check, so a non-null listener is required.
        listener.onFinished();
    }

    public interface ScanListener {
        void onFinished();
    }

}
