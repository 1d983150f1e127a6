/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. The panels of the edit screen, by tab index.
 */
package com.aliyun.svideo.editor.effects.control;

public enum UIEditorPage {
    FILTER, PAINT, TIME, CROP;

    public int index() {
        return ordinal();
    }
}
