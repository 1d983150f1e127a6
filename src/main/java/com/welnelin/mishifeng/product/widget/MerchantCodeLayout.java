/*
 * Wraps a FreeCodeView with a tip line and passes the finished four-character code on to an outer
 * listener. initView inflates the layout, colors the quoted term in the tip, and registers on the
 * inner code view. When that view reports a complete code, it goes to whatever freeCodeListener is
 * set at that moment, so the listener may be attached after construction.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.mishifeng.product.R;

/**
 * 店码输入布局
 */
public class MerchantCodeLayout extends ConstraintLayout {
    private TextView tipView;
    private FreeCodeView codeView;

    public interface freeCodeListener {
        void onCodeEntered(String code);
    }

    public freeCodeListener listener;

    public void setFreeCodeListener(freeCodeListener listener) {
        this.listener = listener;
    }

    public MerchantCodeLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.product_free_merchantcode_view, this);
        tipView = findViewById(R.id.tv_merchant_code);
        codeView = findViewById(R.id.free_code);
        SpannableStringBuilder builder = new SpannableStringBuilder("请让店员输入'店码'完成兑换");
        // Indices 6 to 10 cover the quoted term with both quote marks; the end index is exclusive,
        // so the text after it keeps the default color.
        builder.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 191, 0)), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(builder);
        codeView.setOnVerifyCodeListener(new FreeCodeView.OnVerifyCodeListener() {
            @Override
            public void onCodeComplete(String code) {
                // Checked at call time, so a code completed before any listener is set is dropped.
                if (listener != null) {
                    listener.onCodeEntered(code);
                }
            }
        });
    }

    public MerchantCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MerchantCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
