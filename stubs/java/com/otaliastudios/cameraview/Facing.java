/*
 * Stand-in for the CameraView 1.x API (com.otaliastudios.cameraview), which no registry serves
 * (only 2.x, whose API differs): only the members the app calls. Which camera, the back or the
 * front one.
 */
package com.otaliastudios.cameraview;

public enum Facing {
    BACK,
    FRONT,
}
