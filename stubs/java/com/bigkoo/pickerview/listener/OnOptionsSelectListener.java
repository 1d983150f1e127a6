/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: only the
 * members the app calls. Told the chosen indexes when the user confirms the picker.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /**
     * @param options1 index in the first list
     * @param options2 index in the second list of options1 (0 when it is empty)
     * @param options3 index in the third list of options1/options2 (0 when it is empty)
     * @param v        the confirm button
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
