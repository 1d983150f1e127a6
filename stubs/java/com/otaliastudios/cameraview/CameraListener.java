/*
 * Stand-in for the CameraView 1.x API (com.otaliastudios.cameraview), which no registry serves
 * (only 2.x, whose API differs): only the members the app calls, under the short names the app
 * uses. What a CameraView reports; each method does nothing unless overridden.
 */
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {
    /**
     * onCameraOpened.
     */
    public void a(CameraOptions options) {
    }

    /**
     * onPictureTaken: the JPEG of a picture taken with CameraView.a().
     */
    public void a(byte[] jpeg) {
    }

    /**
     * onVideoTaken.
     */
    public void a(File video) {
    }
}
