/*
 * Stand-in for the CameraView 1.x API (com.otaliastudios.cameraview), which no registry serves
 * (only 2.x, whose API differs): only the members the app calls. What an opened camera supports;
 * handed to CameraListener when a camera opens, which the stand-in's never does.
 */
package com.otaliastudios.cameraview;

public class CameraOptions {
    CameraOptions() {
    }
}
