/*
 * Transparent loading dialog built from the common_dialog_loading layout. createWithMessage picks
 * one of two styles from the cancelable flag and disables dismissal by outside touch. It shows the
 * given text only when non-empty; createDefault passes a null message and cancelable true.
 */
package com.welnelin.vendor.weidgt;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welnelin.vendor.share.R;

/**
 * 自定义的加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog createDefault(Context context) {
        return createWithMessage(context, null, true);
    }

    public static LoadingDialog createWithMessage(Context context, String message,
                                                  boolean cancelable) {
        LoadingDialog loadingDialog;
        // The flag picks the style and, below, whether the dialog can be cancelled.
        if (cancelable) {
            loadingDialog =
                new LoadingDialog(context, R.style.common_dialog_loading);
        } else {
            loadingDialog = new LoadingDialog(context,
                R.style.common_dialog_loading_backgroundDim_Disable);
        }

        // Outside taps never dismiss it; only setCancelable below decides whether the back key
        // can.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTitle("");

        View v =
            LayoutInflater.from(context).inflate(R.layout.common_dialog_loading, null);
        TextView loadingText = (TextView) v.findViewById(R.id.loading_tv);
        loadingDialog.setContentView(v);
        Window window = loadingDialog.getWindow(); // 得到对话框的窗口．
        if (null != window) {
            // A transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // A null or empty message keeps whatever text the layout already defines.
        if (!TextUtils.isEmpty(message)) {
            loadingText.setText(message);
        }

        loadingDialog.setCancelable(cancelable);

        return loadingDialog;
    }
}
