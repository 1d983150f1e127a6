/*
 * Shows a redeem code as a QR image plus a colored text line, with a fixed tip about which app
 * scans it. initView inflates the layout and colors the tip once. setRedeemCode fills the QR image
 * and the code text from a RedeemNumberModel and ignores null.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.free.model.RedeemNumberModel;

public class RedeemCodeLayout extends ConstraintLayout {
    private TextView supportView;
    private TextView redeemCodeView;
    private SimpleImageView qrCodeView;

    public RedeemCodeLayout(Context context) {
        super(context);
        initView(context);
    }

    public RedeemCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RedeemCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.product_redeem_code_view, this);
        supportView = findViewById(R.id.tv_support);
        redeemCodeView = findViewById(R.id.tv_redeemcode);
        qrCodeView = findViewById(R.id.image_redeem);
        SpannableStringBuilder builder = new SpannableStringBuilder("支持'聚客蜂APP'扫码兑换");
        // Indices 2 to 10 cover the quoted app name with its quote marks; the end index is
        // exclusive.
        builder.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 191, 0)), 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportView.setText(builder);
    }

    public void setRedeemCode(RedeemNumberModel model) {
        if (model == null) {
            // A null model leaves the previous code and image in place.
            return;
        }
        qrCodeView.setImageURI(model.qrCodePic);
        // The label prefix is four characters long, including the colon.
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format("兑换码:%s", model.redeemNumber));
        // Grey for the label and orange for the code: for code "1234" the text has 8 characters,
        // with characters 0 to 4 grey and 4 to 8 orange.
        builder.setSpan(new ForegroundColorSpan(Color.argb(255, 102, 102, 102)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 91, 0)), 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        redeemCodeView.setText(builder);
    }
}
