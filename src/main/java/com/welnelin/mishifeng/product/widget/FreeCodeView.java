/*
 * Shows a typed code as four separate boxes on top of an EditText whose cursor is hidden. initView
 * builds four TextViews in the layout's row. A TextWatcher on the input then copies each typed
 * character into its matching box after every edit, and calls the OnVerifyCodeListener when the
 * text is exactly four characters long. Tapping anywhere on the view focuses the input and puts
 * the caret at the end, so typing always appends. Every constructor runs initView, so the boxes
 * and watchers exist before a caller can set a listener.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.mishifeng.product.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 四位验证码输入框
 */
public class FreeCodeView extends ConstraintLayout {
    /**
     * The real input field; the boxes only mirror its text.
     */
    private EditText codeInput;
    private TextView[] codeViews;
    private OnVerifyCodeListener verifyCodeListener;
    /**
     * Latest full text of the input, refreshed on every change.
     */
    private String code;

    public FreeCodeView(Context context) {
        super(context);
        initView(context);
    }

    public interface OnVerifyCodeListener {
        void onCodeComplete(String code);
    }

    public void setOnVerifyCodeListener(OnVerifyCodeListener listener) {
        verifyCodeListener = listener;
    }

    public FreeCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The cursor is hidden because the boxes, not the field, show what was typed.
        inflate(context, R.layout.product_free_code_view, this);
        codeInput = findViewById(R.id.et_code_content);
        codeInput.setCursorVisible(false);
        LinearLayout codeLayout = findViewById(R.id.layout_code_view);
        codeViews = new TextView[4];
        int padding = dpToPx(context, 59);
        int height = dpToPx(context, 65);
        int edge = dpToPx(context, 3);
        TextView textView;
        // Cleared first so that the four boxes built below are the row's only children, whatever
        // the layout file holds.
        codeLayout.removeAllViews();
        for (int i = 0; i < 4; i++) {
            textView = new TextView(context);
            textView.setTextSize(36);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.product_freecode_editbg);
            // Each box starts at 59dp by 65dp with 3dp on both sides, and weight 1 lets the row
            // share any leftover space equally among the four along its orientation.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding, height);
            params.leftMargin = edge;
            params.rightMargin = edge;
            params.weight = 1;
            codeLayout.addView(textView, params);
            codeViews[i] = textView;
        }
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView tv;
                code = s.toString();
                // Fires only at exactly four characters, and before the boxes are redrawn; three
                // or five characters never reach the listener.
                if (4 == code.length() && verifyCodeListener != null) {
                    verifyCodeListener.onCodeComplete(code);
                }
                for (int i = 0; i < codeViews.length; i++) {
                    tv = codeViews[i];
                    if (tv != null) {
                        // Boxes past the end of the text are blanked, so deleting a character
                        // clears its box; for example "12" fills boxes 0 and 1 and empties 2 and
                        // 3. Text beyond four characters has no box.
                        if (i < code.length()) {
                            tv.setText(String.valueOf(code.charAt(i)));
                            tv.setTextColor(getResources().getColor(R.color.black));
                        } else {
                            tv.setText("");
                        }
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                codeInput.requestFocus();
                // The caret goes to the end so new digits append rather than insert mid-code.
                int len = codeInput.getText().length();
                codeInput.setSelection(len);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public FreeCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel; at density 2.75, 59dp gives 162.25 + 0.5 = 162.75, returned as 162.
     */
    public int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        int pxValue = (int) (dpValue * scale + 0.5F);
        return pxValue;
    }
}
