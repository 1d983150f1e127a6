/*
 * Turns an edit text into a search box whose left drawable is always shown. Its right clear icon
 * appears only while the field has focus and holds text. Focus changes and text changes both call
 * setDrawableVisible, which rewrites the compound drawables. Releasing a touch over the right
 * drawable empties the field, and the text watcher then hides the icon again.
 */
package com.welnelin.mishifeng.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.welnelin.mishifeng.common.R;

/**
 * @Description:带清空的edittext
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Comes from the right compound drawable set in the layout, or a bundled default when none is
     * set.
     */
    private Drawable clearDrawable;
    private Drawable searchDrawable;
    /**
     * Mirrors the last focus state, so that text changes toggle the icon only while the user is
     * editing.
     */
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    private void initDrawables() {
        // Indices 0 and 2 are the left and right compound drawables. Bounds are set below because
        // setCompoundDrawables draws with the bounds it is given.
        clearDrawable = getCompoundDrawables()[2];
        searchDrawable = getCompoundDrawables()[0];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.ic_btn_edit_clear);
        }
        if (searchDrawable == null) {
            searchDrawable = getResources().getDrawable(R.drawable.ic_search_gray);
        }
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        searchDrawable.setBounds(0, 0, searchDrawable.getIntrinsicWidth(), searchDrawable.getIntrinsicHeight());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // Starts hidden, since the view has no focus at creation.
        setDrawableVisible(false);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus && getText().length() > 0) {
            setDrawableVisible(true);
        }else{
            setDrawableVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused)
            setDrawableVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from the left edge of the right drawable to the view's right
                // edge. With width 600, total right padding 80 and plain right padding 20, a
                // release at x between 540 and 600 clears the text. Slot 2 is checked first, so
                // such taps do nothing while the icon is hidden.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight() + getPaddingRight())
                        && (event.getX() < getWidth());
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event still goes to the superclass, so normal cursor and focus handling still runs
        // for every touch.
        return super.onTouchEvent(event);
    }

    /**
     * 设置右侧清除图片
     */
    protected void setDrawableVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(searchDrawable == null ? getCompoundDrawables()[0] : searchDrawable, getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
