/*
 * Keeps the caret at the end of the text and ignores rapid repeat taps. onSelectionChanged moves
 * any selection back to the end, and onTouchEvent drops a touch-down that comes within 500 ms of
 * the previous one.
 */
package com.welnelin.mishifeng.user.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class CodeEditText extends AppCompatEditText {
    private long lastTouchTime = 0;
    public CodeEditText(Context context) {
        super(context);
    }
    public CodeEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A tap or drag that places the caret or selects a range is undone here, so typing and
        // deleting always act at the end.
        this.setSelection(getText().length()); //将光标移至文字末尾
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            long time = System.currentTimeMillis();
            // swallow a second touch-down within 500 ms
            if(time-lastTouchTime < 500)
            {
                // The timestamp is updated even for a swallowed touch, so taps every 300 ms stay
                // swallowed after the first one.
                lastTouchTime = time;
                return true;
            }
            lastTouchTime = time;
        }
        return super.onTouchEvent(event);
    }
}
