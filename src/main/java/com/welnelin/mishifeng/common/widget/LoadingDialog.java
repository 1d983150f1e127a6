/*
 * Builds a dialog from the loading layout, with the text line hidden and a transparent window, so
 * only the layout's spinner box shows. setMessage fills and reveals the text from any thread by
 * re-posting itself to the main looper. showSafely and dismissSafely check the dialog's state, and
 * for showing also the hosting activity found by hostAlive, before touching the window. They
 * swallow the runtime errors a vanished window token raises.
 */
package com.welnelin.mishifeng.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welnelin.mishifeng.common.R;

/**
 * 加载框: a spinner with an optional line of text, shown while a request runs. The "safely"
 * methods may be called at any time: they do nothing when the hosting activity is finishing or
 * gone, or when the dialog is already in the wanted state.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;
    /**
     * Lets setMessage hop to the main thread from whatever thread calls it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context) {
        this(context, R.style.common_dialog_loading);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        // Inflated without a parent, so the root's own layout params are not applied; the dialog
        // window sizes the content.
        View content = LayoutInflater.from(context).inflate(R.layout.common_dialog_loading, null);
        messageView = content.findViewById(R.id.loading_tv);
        // Hidden until setMessage gives a non-empty text, so create() shows the spinner alone.
        messageView.setVisibility(View.GONE);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    /** A loading dialog without text; the back key closes it, a touch outside does not. */
    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    /** A loading dialog showing {@code message}; {@code cancelable} says whether back closes it. */
    public static LoadingDialog createDialog(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Sets the text under the spinner (hidden when empty); may be called from any thread. */
    public void setMessage(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters on the main thread, so from a background caller the text changes later,
            // not before this call returns.
            mainHandler.post(() -> setMessage(message));
            return;
        }
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** Shows the dialog unless it is showing already or its activity can no longer show windows. */
    public void showSafely() {
        // Skipping when already showing keeps repeated calls from stacking. Skipping for a
        // finishing or destroyed host avoids adding a window that is going away.
        if (isShowing() || !hostAlive()) {
            return;
        }
        try {
            show();
        } catch (RuntimeException e) {
            // The window token went away between the check and show().
            e.printStackTrace();
        }
    }

    /** Dismisses the dialog if it is showing; never throws when the window is already gone. */
    public void dismissSafely() {
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (RuntimeException e) {
            // Dismissing after the window is gone can throw; the error is only logged.
            e.printStackTrace();
        }
    }

    private boolean hostAlive() {
        Context context = getContext();
        // Walks the wrapper chain, for example a themed wrapper around an activity. Activity is
        // itself a ContextWrapper, so it is found inside the loop. A context with no activity
        // anywhere in its chain counts as alive.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return true;
    }
}
