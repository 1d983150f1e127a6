/*
 * A fixed-width dialog that reports a successful write-off from a JSON message. The constructor
 * inflates the layout and makes the close icon dismiss the dialog. showWriteOffMessage parses the
 * JSON, shows its HTML message, and decides what the confirm button says and does. onCreate sets
 * the width from 280 through PhoneUtils.dp2px and clears the window background when the dialog is
 * first shown.
 */
package com.welnelin.mishifeng.product.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.product.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogWriteOffSuccess extends Dialog {
    private ImageView closeButton;
    private TextView contentView;
    private TextView sureButton;

    public DialogWriteOffSuccess(Context context, int theme) {
        super(context, theme);
        View inflate = getLayoutInflater().inflate(R.layout.product_write_off_success_dialog, null);
        // requestWindowFeature has to come before setContentView, which is called at the end of
        // this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.closeButton = inflate.findViewById(R.id.img_close);
        this.contentView = inflate.findViewById(R.id.tv_content);
        this.sureButton = inflate.findViewById(R.id.tv_sure);
        closeButton.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        super.setContentView(inflate);
    }

    public void showWriteOffMessage(String message) {
        try {
            final JSONObject jsonObject = new JSONObject(message);
            // All four keys are required. getString, getInt or getBoolean throws JSONException
            // when a key is missing or has the wrong type. Since every read comes before any view
            // change, the catch leaves the text and buttons as they were.
            String honeyRuleUrl = jsonObject.getString("honey_rule_url");

            int sourceType = jsonObject.getInt("source_type");
            String message1 = jsonObject.getString("message");
            boolean honeyLimit = jsonObject.getBoolean("honey_limit");
            Spanned content = Html.fromHtml(message1);
            if (null != content) {
                contentView.setText(Html.fromHtml(message1));
            }
            // The close icon is shown only when source_type is 2 and honey_limit is true, and the
            // button then opens the honey rules. Otherwise the button dismisses the dialog.
            if (sourceType == 2 && honeyLimit) {
                closeButton.setVisibility(View.VISIBLE);
                sureButton.setText("了解蜂蜜抵扣规则");
                sureButton.setOnClickListener(v -> {
                    // In this branch the dialog stays open after the rule link opens, and only the
                    // now-visible close icon dismisses it.
                    JumpService.openScheme(honeyRuleUrl);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            } else {
                closeButton.setVisibility(View.GONE);
                sureButton.setText("知道了");
                sureButton.setOnClickListener(v -> {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are set in onCreate, where the window is ready before it first
        // appears.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = PhoneUtils.dp2px(getContext(), 280);
        getWindow().setAttributes(p);
        getWindow().setBackgroundDrawable(null);
    }
}
