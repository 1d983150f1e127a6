/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app's panels use. An effect panel of the edit screen: it
 * builds its views in init() when made, and tells its listener (set by the edit view) when it is
 * closed.
 */
package com.aliyun.svideo.editor.effects.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseChooser extends FrameLayout {
    protected static final String TAG = "BaseChooser";

    protected OnEffectActionLister mOnEffectActionLister;

    public BaseChooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected abstract void init();

    protected abstract UIEditorPage getUIEditorPage();

    /** Whether the player shrinks while this panel shows. */
    public boolean isPlayerNeedZoom() {
        return false;
    }

    public void onBackPressed() {
        if (mOnEffectActionLister != null) {
            mOnEffectActionLister.onCancel();
        }
    }
}
