/*
 * A RelativeLayout that wraps an inflated EditText and a counter TextView, set up from XML
 * attributes for maximum length, counter mode, hint, text sizes and text color. initView reads the
 * attributes, inflates the layout, styles the field, and installs a length filter and the text
 * watcher. Every edit then passes through the watcher, which trims excess characters and calls
 * updateCount to refresh the counter. Both the watcher and updateCount measure text through
 * countChars.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.util.ToastUtils;

public class CountEditText extends RelativeLayout {

    private EditText etContent;
    private TextView countText;

    private int maxLength = 300;
    /**
     * 0 unless the ce_countMode attribute is present; 1 shows the remaining characters, 2 shows
     * used/max, and any other value leaves the counter text unchanged.
     */
    private int countMode;
    private String hint;
    private float editTextSize = 13;
    private float countTextSize = 13;
    private int editTextColor = Color.BLACK;
    /**
     * A color resource id, not a color value; it is resolved through getResources().getColor when
     * the hint color is applied.
     */
    private int hintTextColor = R.color.text_gray_ccc;

    /**
     * Both branches of the conditional add 1, so every char counts once and the result equals
     * sequence.length(); for example "ab你" gives 3.
     */
    public static long countChars(CharSequence sequence) {
        double length = 0;
        for (int i = 0; i < sequence.length(); i++) {
            length += sequence.charAt(i) > 0x0080 ? 1 : 1;
        }
        return Math.round(length);
    }

    public CountEditText(Context context) {
        this(context, null);
    }

    public EditText getEtContent() {
        return etContent;
    }

    public void setEtContent(EditText etContent) {
        this.etContent = etContent;
    }

    public CountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * 初始化视图
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.CountEditText);
        maxLength = typedArray.getInt(R.styleable.CountEditText_ce_maxLength, maxLength);
        if (typedArray.hasValue(R.styleable.CountEditText_ce_countMode)) {
            countMode = typedArray.getInt(R.styleable.CountEditText_ce_countMode, 2);
        }
        hint = typedArray.getString(R.styleable.CountEditText_ce_hint);
        // getDimension returns pixels. When the attribute is absent, the 13 sp default is
        // converted to pixels with the current display metrics, so both paths give pixel values to
        // setTextSize with COMPLEX_UNIT_PX below.
        editTextSize = typedArray.getDimension(R.styleable.CountEditText_ce_edit_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, editTextSize, getResources().getDisplayMetrics()));
        editTextColor = typedArray.getColor(R.styleable.CountEditText_ce_edit_text_color, editTextColor);
        countTextSize = typedArray.getDimension(R.styleable.CountEditText_ce_count_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, countTextSize, getResources().getDisplayMetrics()));
        typedArray.recycle();

        // attachToRoot is true, so the layout's views become children of this widget, and the
        // layout must provide etContent and tvNum.
        View view =
                LayoutInflater.from(context).inflate(R.layout.common_num_edittext, this, true);
        etContent = view.findViewById(R.id.etContent);
        countText = view.findViewById(R.id.tvNum);
        // Initial counter: with maxLength 300, mode 1 shows "300" and mode 2 shows "0/300".
        if (countMode == 1) {
            countText.setText(String.valueOf(maxLength));
        } else if (countMode == 2) {
            countText.setText("0/" + maxLength);
        }
        etContent.setHint(hint);
        etContent.setHintTextColor(getResources().getColor(hintTextColor));
        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
        etContent.setTextColor(editTextColor);

        // setFilters replaces any filters set in the layout, so this length filter is the only one
        // on the field.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        etContent.setFilters(filters);
        etContent.addTextChangedListener(textWatcher);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
    }

    private TextWatcher textWatcher =
            new TextWatcher() {
                private int selectionStart;
                private int selectionEnd;

                @Override
                public void beforeTextChanged(
                        CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(
                        CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The cursor position is captured before trimming so that characters are
                    // removed just before the cursor, where typing inserted them.
                    selectionStart = etContent.getSelectionStart();
                    selectionEnd = etContent.getSelectionEnd();
                    /** 先去掉监听器，否则会出现栈溢出 */
                    etContent.removeTextChangedListener(textWatcher);
                    // Deletes one character before the cursor per pass until the count fits. With
                    // maxLength 5 and "abcdef" with the cursor at 6, the range 5..6 is removed,
                    // leaving "abcde". A toast is shown for each removed character.
                    while (countChars(editable.toString()) > maxLength) {
                        editable.delete(selectionStart - 1, selectionEnd);
                        selectionStart--;
                        selectionEnd--;
                        ToastUtils.showToast("最多输入" + maxLength + "字");
                    }
                    // Re-attaching after the edits keeps the listener active for the next change
                    // without it seeing its own deletions.
                    etContent.addTextChangedListener(textWatcher);
                    updateCount();
                }
            };


    private void updateCount() {
        long length = countChars(etContent.getText().toString());
        if (countMode == 1) {
            countText.setText(String.valueOf(maxLength - length));
        } else if (countMode == 2) {
            // maxLength - (maxLength - length) reduces to length, so 12 characters with maxLength
            // 300 display "12/300".
            countText.setText(maxLength - (maxLength - length) + "/" + maxLength);
        }
    }
}
