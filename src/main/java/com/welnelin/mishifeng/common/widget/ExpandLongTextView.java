/*
 * A TextView that shortens long text to its line limit, ends it with "..." and an appended
 * clickable "详情" span, and can show the full text when that span is clicked. setExpandText
 * measures the text with buildLayout at the current width. If the view has no width yet, it shows
 * the full text and waits, and onSizeChanged repeats the call once a width exists. A click on the
 * span forwards to the listener stored by setOnClickListener and, when canShowAll is set, lifts
 * the line limit and restores fullText.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welnelin.mishifeng.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ExpandLongTextView extends AppCompatTextView {
    /**
     * Width captured by setExpandText and used by buildLayout; it is 0 until the view has been
     * laid out.
     */
    private int layoutWidth = 0;
    /**
     * Fallback limit used below API 16, kept in step by setMaxLines.
     */
    private int maxLines = 6;

    private String fullText;
    private OnClickListener clickListener;
    private SpannableString expandSpan = null;
    private boolean canShowAll;
    /**
     * Set when setExpandText ran before the view had a width, so onSizeChanged knows to run it
     * again.
     */
    private boolean pendingExpand;

    public OnClickListener getOnClickListener() {
        return clickListener;
    }

    public void setCanShowAllText(boolean isCanShowAll) {
        this.canShowAll = isCanShowAll;
    }

    private void initExpandSpan() {
        expandSpan = new SpannableString("详情");
        ButtonSpan span =
                new ButtonSpan(getContext(), new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        if (clickListener != null) clickListener.onClick(view);
                        if (canShowAll) {
                            setMaxLines(Integer.MAX_VALUE);
                            setText(fullText);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                }, R.color.text_link);
        // The span covers both characters of the label, indexes 0 to 2.
        expandSpan.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void setExpandText(CharSequence text) {
        if (expandSpan == null) initExpandSpan();
        fullText = text.toString();
        layoutWidth = getWidth();
        pendingExpand = layoutWidth <= 0;

        int maxLines;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getMaxLines returns -1 when no line limit is set, which skips the shortening below.
            maxLines = getMaxLines();
        } else maxLines = this.maxLines;

        String displayText = new StringBuilder(fullText).toString();
        boolean expandable = false;
        if (maxLines != -1 && !pendingExpand) {
            Layout layout = buildLayout(displayText);
            if(layout.getLineCount() > maxLines) {
                expandable = true;
                String tempText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                Layout tempLayout = buildLayout(tempText + "..." + expandSpan);
                // Removes one trailing character per pass until the shortened text, ellipsis and
                // label fit in maxLines lines, and stops if the text becomes empty.
                while (tempLayout.getLineCount() > maxLines) {
                    int lastSpace = tempText.length() - 1;
                    if (lastSpace == -1) {
                        break;
                    }
                    tempText = tempText.substring(0, lastSpace);
                    tempLayout = buildLayout(tempText + "..." + expandSpan);
                }
                // The label is not part of displayText; it is appended as a span after setText so
                // it stays clickable.
                displayText = tempText + "...";
            }
        }
        setText(displayText);
        if (expandable) {
            append(expandSpan);
            // LinkMovementMethod is what delivers taps to the clickable span.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingExpand && w > 0) setExpandText(fullText);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is only stored, not passed to the superclass; it runs from the label's
        // click handler.
        clickListener = l;
    }

    private Layout buildLayout(String text) {
        // Measures with the view's paint and its width minus horizontal padding. From API 23 the
        // view's line spacing is applied too, while older versions use default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return StaticLayout.Builder
                    .obtain(text, 0, text.length(), getPaint(), layoutWidth - getPaddingLeft() - getPaddingRight())
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
                    .build();
        } else {
            int width = layoutWidth - getPaddingLeft() - getPaddingRight();
            return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        }
    }

    public ExpandLongTextView(Context context) {
        super(context);
    }

    public ExpandLongTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandLongTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor builds the span up front; for the other constructors setExpandText
        // creates it on first use.
        initExpandSpan();
    }
}
