/*
 * Lets the user pick a star count by touching a row of equally wide icons. The result, ten times
 * the count, is reported to an optional listener and kept for getRating. init builds the icons and
 * attaches the touch listener, and setNumStars rebuilds them for a new count.
 */
package com.welnelin.mishifeng.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnelin.mishifeng.common.R;

import java.util.ArrayList;

public class BeeRatingBar extends LinearLayout {

    public interface OnBeeRatingBarChangedListener {
        void onRatingChanged(int rating);
    }

    private int numStars = 5;
    private int rating;
    private OnBeeRatingBarChangedListener ratingListener;
    private ArrayList<ImageView> stars = new ArrayList<>();

    public BeeRatingBar(Context context) {
        super(context);
        init(context);
    }

    public BeeRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeeRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BeeRatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * This maps the touch x to a star using equal star widths; for example, width 500 with 5 stars
     * gives 100 per star.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float touchPositionX = event.getX();
            float width = getMeasuredWidth();

            float starWidth = width * 1.f / numStars;
            float starNO = touchPositionX / starWidth;

            switch (event.getAction()) {
                // Every event, including UP, returns true, which keeps the gesture consumed so
                // MOVE events keep arriving.
                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_DOWN:
                    int currentSelect = (int) starNO;
                    // A touch at x 120 gives 1.2, which becomes 2 stars. Any touch in the last
                    // star or beyond gives the full count.
                    currentSelect = currentSelect >= numStars-1 ? numStars : currentSelect + 1;
                    updateRating(currentSelect);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // While dragging, less than 0.3 of the first star clears the rating, so x 20
                    // gives 0 and x 40 gives 1.
                    currentSelect = starNO >= 0.3 ? (int) starNO + 1 : 0;
                    updateRating(currentSelect);
                    break;
            }
            return true;
        }

    };

    public int getRating() {
        return this.rating;
    }

    public void setNumStars(int num) {
        this.numStars = num;
        // The rating keeps its old value until the next touch or updateRating call.
        removeAllViews();
        init(getContext());
    }

    public void setOnBeeRatingBarChangedListener(OnBeeRatingBarChangedListener listener) {
        ratingListener = listener;
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // One params object is shared by all stars, and zero width with weight 1 gives each star
        // the same share of the row.
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        stars.clear();
        // Index 0 is never added to the layout, so stars.get(i) matches star number i and its tag.
        stars.add(new ImageView(context));//占位
        // setNumStars builds the views again with its count.
        for (int i = 1; i <= numStars; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setTag(i);
            imageView.setImageResource(R.drawable.ic_bee_rate_normal);
            imageView.setPadding(2, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            stars.add(imageView);
            this.addView(imageView);
        }
        this.setOnTouchListener(touchListener);
    }

    public void updateRating(int count) {
        for (int i = 1; i <= numStars; i++) {
            // The icons are set before clamping. The loop stops at numStars, so the index stays in
            // range whatever count is.
            stars.get(i).setImageResource(i<=count?R.drawable.ic_bee_rate_selected:R.drawable.ic_bee_rate_normal);
        }
        if (count < 0) {
            count = 0;
        } else if (count > numStars) {
            count = numStars;
        }
        // The stored and reported rating is the clamped count times ten, so 3 stars reports 30.
        this.rating = count * 10;
        // The listener is called on every update, even when the value has not changed.
        if (this.ratingListener != null) {
            ratingListener.onRatingChanged(this.rating);
        }
    }

}
