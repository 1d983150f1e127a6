/*
 * Receives the keyboard state, its height, and the visible frame's width and bottom, all in
 * pixels.
 */
package com.welnelin.mishifeng.common.util.keybord;

public interface OnKeyboardChangedListener {
    void onKeyboardChanged(boolean showing, int heightPixels, int width, int height);
}
