/*
 * setHtmlColorSize cuts the text at each font tag found by FONT and lets Html.fromHtml format
 * every piece on its own. It then puts a colour span and a dp size span on each tag's inner text
 * before setting the whole result as the view's text.
 */
package com.welnelin.share.html;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView for short HTML texts whose &lt;font&gt; tags carry a colour and a size, e.g.
 * {@code 领<font color="#FF0000" size="18">10</font>元}; size is in dp.
 */
public class HtmlTextView extends AppCompatTextView {
    /**
     * Non-greedy with DOTALL: each match ends at the first closing tag after it, even across line
     * breaks. Group 1 is the attribute text and group 2 the inner text.
     */
    private static final Pattern FONT = Pattern.compile("<font([^>]*)>(.*?)</font>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * The value stops at a quote, whitespace or '>', so color="#FF0000", color='red' and
     * color=#FF0000 are all captured.
     */
    private static final Pattern COLOR = Pattern.compile("color\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Only leading digits are taken, so size="18dp" yields 18 and size="large" yields no size
     * span.
     */
    private static final Pattern SIZE = Pattern.compile("size\\s*=\\s*[\"']?(\\d+)", Pattern.CASE_INSENSITIVE);

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlColorSize(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        Matcher font = FONT.matcher(html);
        int last = 0;
        while (font.find()) {
            // The text between the previous tag and this one, kept without extra spans.
            text.append(fromHtml(html.substring(last, font.start())));
            // start marks where the inner text begins, so both spans cover exactly it: for 领<font
            // ...>10</font>元 they run from 1 to 3.
            int start = text.length();
            text.append(fromHtml(font.group(2)));
            Matcher color = COLOR.matcher(font.group(1));
            if (color.find()) {
                try {
                    text.setSpan(new ForegroundColorSpan(Color.parseColor(color.group(1))), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException ignored) {
                    // an unknown colour leaves the text in the view's colour
                }
            }
            Matcher size = SIZE.matcher(font.group(1));
            if (size.find()) {
                text.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size.group(1)), true), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            last = font.end();
        }
        // The rest after the last tag; when there is no font tag, this is the whole string.
        text.append(fromHtml(html.substring(last)));
        setText(text);
    }

    private static CharSequence fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
