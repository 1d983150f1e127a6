/*
 * Stand-in for ExpandableTextView (com.eric.android.view), which no registry serves: only the
 * members the app calls. A text view for list items that shows at most three lines, cut with an
 * ellipsis, and opens to the whole text when tapped (a second tap closes it). Each item sets its
 * own open state with setContent, since list rows are reused.
 */
package com.eric.android.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandableTextView4List extends TextView {
    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;
    private OnToggleListener toggleListener;

    public ExpandableTextView4List(Context context) {
        this(context, null);
    }

    public ExpandableTextView4List(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView4List(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
        applyState();
        setOnClickListener(v -> {
            // Only a cut text opens; an open one always closes.
            if (!expanded && !isCut()) {
                return;
            }
            expanded = !expanded;
            applyState();
            if (toggleListener != null) {
                toggleListener.onToggle(expanded);
            }
        });
    }

    /**
     * Shows the text, open or closed.
     */
    public void setContent(CharSequence content, boolean expanded) {
        this.expanded = expanded;
        setText(content);
        applyState();
    }

    public void setToggleListener(OnToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    private void applyState() {
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    private boolean isCut() {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    public interface OnToggleListener {
        void onToggle(boolean expanded);
    }
}
