/*
 * Shows a six-box verification code entry: an EditText from the inflated layout, with its cursor
 * hidden, collects the typed text. After every change a watcher copies each character into the box
 * at the same position and blanks the remaining boxes. When the text is exactly six characters
 * long, the registered listener receives the whole string. A click on the view focuses the input
 * and moves the cursor to the end. All three constructors run the same setup, so the boxes exist
 * whichever constructor the layout inflater calls.
 */
package com.welnelin.mishifeng.user.account.widget;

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

import com.welnelin.mishifeng.user.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VerifyCodeView extends ConstraintLayout {
    /**
     * May stay null; the watcher checks it before calling, so codes typed before registration are
     * not delivered.
     */
    private OnVerifyCodeListener listener;
    private TextView[] codeViews;
    private EditText codeInput;
    /**
     * Full input text as of the latest change; null until the first edit.
     */
    private String code;

    public VerifyCodeView(Context context) {
        super(context);
        setupViews(context);
    }

    public void setOnVerifyCodeListener(OnVerifyCodeListener listener) {
        this.listener = listener;
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        inflate(context, R.layout.user_verify_code_view, this);
        codeInput = findViewById(R.id.et_code_content);
        codeInput.setCursorVisible(false);
        LinearLayout codeLayout = findViewById(R.id.layout_code_view);
        // The array size, the loop bound below and the completion check in the watcher all use
        // six, so changing the box count means changing all three.
        codeViews = new TextView[6];
        // Sizes are in dp and converted for the screen; at density 3, 49 dp gives 147 px and 55 dp
        // gives 165 px.
        int w = dpToPx(context, 49);
        int h = dpToPx(context, 55);
        int margin = dpToPx(context, 2);
        // Removes any children the layout file placed in the row, so the row holds only the
        // generated boxes.
        codeLayout.removeAllViews();
        for (int i = 0; i < 6; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(28);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.user_verifycode_editbg);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            // Weight 1 gives every box the same share of the row's spare width, on top of the 49
            // dp base.
            layoutParams.weight = 1;
            codeLayout.addView(textView, layoutParams);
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
                VerifyCodeView.this.code = s.toString();
                // Fires on every change that leaves exactly six characters, so deleting and
                // retyping the last digit notifies the listener again; text of any other length
                // does not notify.
                if (6 == code.length()) {
                    if (listener != null) {
                        listener.onCodeComplete(code);
                    }
                }
                // For example, text "12" fills boxes 0 and 1 and clears boxes 2 to 5; characters
                // past the sixth have no box and are not shown.
                for (int i = 0; i < codeViews.length; i++) {
                    TextView textView = codeViews[i];
                    if (null == textView) {
                        continue;
                    }
                    if (i < code.length()) {
                        textView.setText(String.valueOf(code.charAt(i)));
                        textView.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        textView.setText("");
                    }
                }
            }
        });
        //放大点击宽度
        VerifyCodeView.this.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                codeInput.requestFocus();
                //定义光标位置
                codeInput.setSelection(codeInput.getText().length());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }


    /**
     * Rounds half up by adding 0.5 before truncating: 2 dp at density 2.625 is 5.25 + 0.5 = 5.75,
     * which gives 5 px.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Called from inside afterTextChanged, on the thread that edits the text.
     */
    public interface OnVerifyCodeListener {
        public void onCodeComplete(String code);
    }
}
