/*
 * Inflates a fixed row layout into this horizontal LinearLayout and keeps its three text views,
 * for the place, the state of locating and a short note. Each constructor runs the same init, so
 * the row looks the same from code or XML. The setters only change text, and the note also hides
 * itself while empty.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelin.mishifeng.common.R;

/**
 * The "current location" row of the city and area pickers: a pin, the located place, a short note
 * such as "(当前定位)", and a state text such as "(定位中...)" or "重新定位". The host sets the
 * texts as locating goes on and decides what a click on the row does.
 */
public class LocationLayout extends LinearLayout {

    private TextView locationText;
    private TextView descText;
    private TextView subDescText;

    public LocationLayout(Context context) {
        super(context);
        init(context);
    }

    public LocationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Set here rather than in the layout, so the inflated children line up in one vertically
        // centred row whichever constructor runs.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Adds the layout's views directly into this LinearLayout; the three ids looked up below
        // must be in that layout.
        inflate(context, R.layout.common_widget_location_layout, this);
        locationText = findViewById(R.id.common_widget_location_text);
        descText = findViewById(R.id.common_widget_location_desc);
        subDescText = findViewById(R.id.common_widget_location_sub_desc);
    }

    /** The located place, e.g. a city name or an address. */
    public void setLocationText(String text) {
        locationText.setText(text);
    }

    /** The state of locating; an empty text clears it. */
    public void setLocationDescText(String text) {
        // Unlike the sub-description, this view stays visible when its text is empty; only the
        // text changes.
        descText.setText(text);
    }

    /** A short note beside the place; hidden while empty. */
    public void setLocationSubDescText(String text) {
        subDescText.setText(text);
        subDescText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
