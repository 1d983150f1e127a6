/*
 * Stand-in for the recorder module of the Aliyun short-video demo (com.aliyun.demo.recorder),
 * which no registry serves: only the members the app calls. What the controls of the recording
 * screen report.
 */
package com.aliyun.demo.recorder.view.control;

public interface ControlViewListener {
    void onBackClick();

    void onNextClick();

    void onBeautyFaceClick();

    void onGifEffectClick();

    void onReadyRecordClick(boolean recordReady);

    void onStartRecordClick();

    void onStopRecordClick();

    /** The record button was let go. */
    void onStartRecordUp();

    void onDeleteClick();

    void onFilterEffectClick();

    void onMusicClick();

    void onRateSelect(float selectedRate);

    void onCameraSwitch();

    void onLightSwitch(FlashType flashType);

    /** The picture ratio button was tapped. */
    void onCameraRation();
}
