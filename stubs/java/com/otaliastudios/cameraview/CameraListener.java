/*
 * Stand-in for the CameraView 1.x API (com.otaliastudios.cameraview), which no registry serves
 * (only 2.x, whose API differs): only the members the app calls. What a CameraView reports; each
 * method does nothing unless overridden.
 */
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    /**
     * The JPEG of a picture taken with CameraView.capturePicture().
     */
    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
