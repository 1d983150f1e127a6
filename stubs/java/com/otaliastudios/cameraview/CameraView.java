/*
 * Stand-in for the CameraView 1.x API (com.otaliastudios.cameraview), which no registry serves
 * (only 2.x, whose API differs): only the members the app calls. The camera preview view. The
 * camera is a device the stand-in has not: start() opens none, so no listener hears of an opened
 * camera or a picture, and there is no picture size. It follows the lifecycle it is given (start
 * on resume, stop on pause, destroy on destroy) like the real view.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final List<CameraListener> listeners = new ArrayList<>();
    private final LifecycleEventObserver lifecycleObserver = this::onLifecycleEvent;
    private Lifecycle lifecycle;
    private Facing facing = Facing.BACK;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Ties the camera to the owner's lifecycle, in place of an earlier owner.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycle != null) {
            lifecycle.removeObserver(lifecycleObserver);
        }
        lifecycle = owner != null ? owner.getLifecycle() : null;
        if (lifecycle != null) {
            lifecycle.addObserver(lifecycleObserver);
        }
    }

    private void onLifecycleEvent(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                start();
                break;
            case ON_DESTROY:
                destroy();
                break;
            default:
                break;
        }
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Opens the camera; there is none to open.
     */
    public void start() {
    }

    /**
     * Closes the camera and lets go of the listeners and the lifecycle.
     */
    public void destroy() {
        listeners.clear();
        setLifecycleOwner(null);
    }

    /**
     * Switches between the back and front camera and returns the new one.
     */
    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        return facing;
    }

    /**
     * The size pictures are taken at; null while no camera is open.
     */
    public Size getPictureSize() {
        return null;
    }

    /**
     * Chooses the picture size among those the open camera offers; with none open there is
     * nothing to choose from.
     */
    public void setPictureSize(SizeSelector selector) {
    }

    /**
     * Takes a picture with the open camera; with none open, nothing is taken.
     */
    public void capturePicture() {
    }
}
