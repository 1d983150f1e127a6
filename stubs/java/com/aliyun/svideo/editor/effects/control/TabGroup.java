/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. The tabs that open the effect panels of the
 * edit screen (see UIEditorPage); checking one tells the listener.
 */
package com.aliyun.svideo.editor.effects.control;

public class TabGroup {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabGroup group, int checkedIndex);
    }

    private final OnCheckedChangeListener listener;

    public TabGroup(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckedIndex(int index) {
        listener.onCheckedChanged(this, index);
    }
}
