/*
 * Stand-in for the CameraView 1.x API (com.otaliastudios.cameraview), which no registry serves
 * (only 2.x, whose API differs): only the members the app calls. Picks, from the sizes a camera
 * offers, those that fit.
 */
package com.otaliastudios.cameraview;

import java.util.List;

public interface SizeSelector {
    /**
     * The fitting sizes of source, best first; empty when none fits.
     */
    List<Size> select(List<Size> source);
}
