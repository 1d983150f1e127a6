/*
 * Watches one activity's content layout to detect the soft keyboard, and shows an input box in a
 * popup above it. attach registers a global layout listener on the content view's first child,
 * along with lifecycle callbacks. On each layout pass whose visible bottom changed, that child is
 * resized to the visible height. If the hidden height exceeds the navigation bar height, the popup
 * is shown or moved; otherwise a popup opened by an earlier pass is dismissed. show opens the
 * popup directly with a config that sets the hint, input type and IME action, and submitted text
 * goes to the listener. Typed text is cached across popups, and state is reset when the attached
 * activity is destroyed.
 */
package com.welnelin.android.browser.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.browser.R;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.google.gson.annotations.SerializedName;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 监听软键盘显示隐藏，调整内容高度，并在键盘上方显示输入框
 */
public class SoftHideKeyBoardUtil implements ViewTreeObserver.OnGlobalLayoutListener,
        Application.ActivityLifecycleCallbacks {
    /**
     * Single shared instance created lazily by getInstance. It is volatile so that the
     * double-checked creation publishes a fully built object.
     */
    private volatile static SoftHideKeyBoardUtil instance;
    /**
     * Held weakly so the shared instance does not keep a destroyed activity alive. show and the
     * layout methods dereference it directly, so attach must run before them.
     */
    private WeakReference<Activity> activityRef;
    private PopupWindow popupWindow;
    private OnEditorActionListener editorActionListener;
    private KeyBoardConfigBean configBean;
    /**
     * Text typed into the popup, kept so that a new popup starts with it. It is cleared by reset
     * and by a submit with non-empty text.
     */
    private String cachedText;
    /**
     * True after a layout pass found the keyboard open. It lets the popup be dismissed only on an
     * open-to-closed change.
     */
    private boolean keyboardShown = false;
    /**
     * Visible bottom from the last layout pass that did work. Passes with the same bottom are
     * skipped, and the value 0 set by reset makes the next pass run.
     */
    private int lastBottom;


    private SoftHideKeyBoardUtil() {
    }

    /**
     * 显示键盘
     *
     * @param view EditText
     */
    private static void showKeyboard(final View view) {
        if (view == null) {
            return;
        }
        // Posts the request 50 ms later through a Handler bound to the calling thread's looper, so
        // the caller must be on a looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager == null) return;
                inputManager.showSoftInput(view, 0);
            }
        }, 50);
    }

    /**
     * Clears the popup reference, listener, cached text and lastBottom. It also drops
     * input-manager view references that point into the attached activity. A showing popup is not
     * dismissed here, and any exception is only printed.
     */
    private void reset() {
        try {
            popupWindow = null;
            editorActionListener = null;
            lastBottom = 0;
            cachedText = null;
            if (activityRef != null && activityRef.get() != null) {
                clearInputMethodReferences(activityRef.get());
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static SoftHideKeyBoardUtil getInstance() {
        if (instance == null) {
            synchronized (SoftHideKeyBoardUtil.class) {
                if (instance == null) {
                    instance = new SoftHideKeyBoardUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns how many pixels the real display height exceeds the usable height: 2400 real and
     * 2280 usable gives 120. It returns 0 when the two match or when any exception is thrown.
     */
    private int getNavigationBarHeight() {
        int heightDifference = 0;
        try {
            DisplayMetrics usableMetrics = new DisplayMetrics();
            activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(usableMetrics);
            int usableHeight = usableMetrics.heightPixels;
            activityRef.get().getWindowManager().getDefaultDisplay().getRealMetrics(usableMetrics);
            int realHeight = usableMetrics.heightPixels;
            if (realHeight > usableHeight) {
                heightDifference = realHeight - usableHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return heightDifference;
    }


    /**
     * heightDiff is the root height minus the visible bottom. For a 2400 px root with a bottom of
     * 1500, it is 900. If 900 exceeds the navigation bar height, the keyboard counts as open and
     * the popup is shown or moved with a y offset of 900. In both branches the child's height
     * becomes the visible bottom.
     */
    private void adjustLayoutForKeyboard() {
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        int bottom = getVisibleBottom();
        FrameLayout content = activityRef.get().findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        // Passes with an unchanged visible bottom do no work. This also keeps the requestLayout
        // below from causing another round of changes.
        if (bottom != lastBottom) {
            int rootHeight = child.getRootView().getHeight();
            int heightDiff = rootHeight - bottom;
            // The previous state is saved before being overwritten, so the popup is dismissed only
            // if the keyboard was open before this pass.
            boolean keyboardShow = keyboardShown;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            // Differences up to the navigation bar height count as keyboard closed. In showPopup,
            // the first argument becomes the x offset passed to showAtLocation and the second
            // becomes the y offset from the bottom.
            if (heightDiff > getNavigationBarHeight()) {
                layoutParams.height = rootHeight - heightDiff;
                keyboardShown = true;
                showPopup(activityRef.get().getWindow().getDecorView().getRootView().getHeight() / 2,
                        heightDiff);
            } else {
                layoutParams.height = rootHeight - heightDiff;
                if (keyboardShow) {
                    dismissPopup();
                }
                keyboardShown = false;
            }
            child.requestLayout();
            lastBottom = bottom;
        }
    }

    @Override
    public void onGlobalLayout() {
        adjustLayoutForKeyboard();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Only the attached activity triggers cleanup. The helper then resets its state and
     * unregisters itself, so a later attach registers again.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activityRef.get() == activity) {
            reset();
            BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Moves a showing popup by passing the two values to PopupWindow.update as x and y, keeping
     * its current width and height. It does nothing when no popup is showing.
     */
    private void updatePopupPosition(int top, int bottom) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.update(top, bottom, popupWindow.getWidth(), popupWindow.getHeight());
        }
    }

    /**
     * Returns at once if the same activity is already attached. Otherwise it resets state and
     * binds to the activity. It removes, then re-adds, both the layout listener and the lifecycle
     * callbacks, so repeated attaches do not register twice. The content view must already have a
     * child, so this runs after setContentView.
     */
    public SoftHideKeyBoardUtil attach(Activity activity) {
        if (activityRef != null && activityRef.get() == activity) {
            return this;
        }
        reset();
        activityRef = new WeakReference<>(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this);
        BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(this);
        return this;
    }

    /**
     * Reads the window's visible display frame through the content view's first child, and returns
     * its bottom edge. The area the keyboard covers lies below this edge.
     */
    private int getVisibleBottom() {
        Rect r = new Rect();
        FrameLayout content = activityRef.get().findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        child.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    /**
     * Opens the popup without waiting for a keyboard layout change, using an empty config when
     * none is given. The config and listener replace any earlier ones; the popup's submit handlers
     * read them.
     */
    public void show(KeyBoardConfigBean configBean, OnEditorActionListener listener) {
        if (activityRef.get() == null) {
            return;
        }
        if (configBean == null) {
            configBean = new KeyBoardConfigBean();
        }
        this.configBean = configBean;
        this.editorActionListener = listener;
        showPopup(activityRef.get().getWindow().getDecorView().getRootView().getHeight() / 2, -130);
    }

    /**
     * If a popup is already showing, it is only moved. Otherwise a new focusable popup with the
     * input layout is shown at the bottom of the content view, its field gets focus and is
     * configured from configBean, and the keyboard is requested.
     */
    private void showPopup(int top, int bottom) {
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            updatePopupPosition(top, bottom);
            return;
        }
        View contentView = activityRef.get().getLayoutInflater().inflate(R.layout.browser_view_soft_keyboard_top, null);
        FrameLayout content = activityRef.get().findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        // 创建弹出窗口，显示弹出窗口
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                , true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        Drawable background = activityRef.get().getResources().getDrawable(R.drawable.dummy_bg);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.showAtLocation(child, Gravity.BOTTOM, top, bottom);
        TextView tv = contentView.findViewById(R.id.tv_send);
        EditText inputView = contentView.findViewById(R.id.et_send);
        inputView.requestFocus();
        inputView.setHint(configBean.getPlaceholder());
        // keyboardType values "decimalPad", "emailAddress" and "numberPad" pick the matching input
        // types. Any other value, including null, gives plain text.
        if ("decimalPad".equals(configBean.keyboardType)) {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if ("emailAddress".equals(configBean.keyboardType)) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if ("numberPad".equals(configBean.keyboardType)) {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // returnType maps to an IME action, defaulting to Done. The editor listener below compares
        // incoming actions against this same value.
        if ("go".equals(configBean.returnType)) {
            inputView.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else if ("search".equals(configBean.returnType)) {
            inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else if ("next".equals(configBean.returnType)) {
            inputView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if ("send".equals(configBean.returnType)) {
            inputView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else {
            inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Restores text cached from an earlier popup and places the cursor at its end.
        if (!TextUtils.isEmpty(cachedText)) {
            inputView.setText(cachedText);
            inputView.setSelection(cachedText.length());
        }
        // Updates cachedText after every edit, so the text is still available after the popup is
        // dismissed.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cachedText = s.toString();
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the configured IME action submits. The text goes to the listener even when
                // empty, but the cache is cleared only for non-empty text. The action is consumed
                // even when no listener is set.
                if (actionId == inputView.getImeOptions()) {
                    if (editorActionListener != null) {
                        if (!TextUtils.isEmpty(inputView.getText().toString())) {
                            cachedText = null;
                        }
                        editorActionListener.onSubmit(inputView.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        // The send button submits the same way as the IME action. It then hides the keyboard even
        // when no listener is set.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorActionListener != null) {
                    if (!TextUtils.isEmpty(inputView.getText().toString())) {
                        cachedText = null;
                    }
                    editorActionListener.onSubmit(inputView.getText().toString());
                }
                KeyboardUtil.hideKeyboard(view);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        showKeyboard(inputView);
    }

    /**
     * Dismisses and forgets the popup only if it is showing; a popup that is not showing keeps its
     * reference.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Uses reflection to null three InputMethodManager fields when each holds a view from
     * destContext. The loop stops at the first field holding a view from another context, leaving
     * the remaining fields untouched. A missing field or a reflection error is printed, and the
     * next name is tried.
     */
    private void clearInputMethodReferences(Context destContext) {
        if (destContext == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            String[] destViewNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
            for (int i = 0; i < destViewNames.length; i++) {
                String destViewName = destViewNames[i];
                try {
                    Field field = imm.getClass().getDeclaredField(destViewName);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }

                    Object obj = field.get(imm);
                    if (obj != null && obj instanceof View) {
                        View destView = (View) obj;
                        if (destView.getContext() == destContext) {
                            field.set(imm, null);
                        } else {
                            return;
                        }
                    }
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Receives the popup's text when the configured IME action or the send button is used.
     */
    public interface OnEditorActionListener {
        public void onSubmit(String text);
    }

    public class KeyBoardConfigBean {
        @SerializedName("reply_pid")
        private String replyPid;
        @SerializedName("reply_to")
        private String replyTo;
        @SerializedName("placeholder")
        private String placeholder;
        @SerializedName("keyboardType")
        private String keyboardType;
        @SerializedName("returnType")
        private String returnType;
        @SerializedName("userName")
        private String userName;
        @SerializedName("id")
        private String id;

        public String getReplyPid() {
            return replyPid;
        }

        public String getReplyTo() {
            return replyTo;
        }

        public String getUserName() {
            return userName;
        }

        public String getId() {
            return id;
        }

        public String getPlaceholder() {
            return placeholder;
        }
    }
}
