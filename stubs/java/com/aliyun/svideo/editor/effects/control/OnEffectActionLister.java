/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. Hears an effect panel closed with or
 * without its change.
 */
package com.aliyun.svideo.editor.effects.control;

public interface OnEffectActionLister {
    void onCancel();

    void onComplete();
}
