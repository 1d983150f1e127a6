/*
 * An EditText that keeps the cursor at the end of its text and drops a touch-down that arrives
 * within 500 ms of the previous one.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CodeEditText extends AppCompatEditText {
    public CodeEditText(Context context) {
        super(context);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any selection change, including one from a tap, is moved back to the end, so text can
        // only be changed at its end.
        setSelection(getText().length());

    }

    private long lastTouchTime = 0;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            // Every down event, dropped or not, restarts the timer. For example, with downs at 0,
            // 300 and 900 ms, the one at 300 is dropped and the one at 900 is kept because 600 ms
            // have passed.
            if (now - lastTouchTime < 500) {//如果两次点击时间小于500毫秒
                lastTouchTime = now;
                return true;
            } else {//有效的点击，响应事件，执行操作
                lastTouchTime = now;
            }
        }
        return super.onTouchEvent(event);
    }

}
