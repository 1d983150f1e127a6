/*
 * Stand-in for Textoo (org.bluecabin.textoo), which no registry serves: only the members the app
 * calls. Makes the links already in a text view's text (the
 * URLSpans that Html.fromHtml or Linkify put there) clickable and routes their taps through the
 * added handlers.
 */
package org.bluecabin.textoo;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TextViewConfigurator {
    private final TextView textView;
    private final List<LinksHandler> handlers = new ArrayList<>();

    TextViewConfigurator(TextView textView) {
        this.textView = textView;
    }

    /**
     * Adds a handler; handlers are asked in the order added.
     */
    public TextViewConfigurator addLinksHandler(LinksHandler handler) {
        handlers.add(handler);
        return this;
    }

    /**
     * Puts the handling links into the text view and returns it.
     */
    public TextView apply() {
        CharSequence text = textView.getText();
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        final List<LinksHandler> chain = new ArrayList<>(handlers);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new HandledUrlSpan(span.getURL(), chain), start, end, flags);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    /**
     * A link that asks the handlers first and opens the URL only when none takes the tap.
     */
    private static class HandledUrlSpan extends URLSpan {
        private final List<LinksHandler> handlers;

        HandledUrlSpan(String url, List<LinksHandler> handlers) {
            super(url);
            this.handlers = handlers;
        }

        @Override
        public void onClick(@NonNull View widget) {
            for (LinksHandler handler : handlers) {
                if (handler.onClick(widget, getURL())) {
                    return;
                }
            }
            super.onClick(widget);
        }
    }
}
