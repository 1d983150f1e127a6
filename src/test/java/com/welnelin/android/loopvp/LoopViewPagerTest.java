/*
 * Checks LoopViewPager and CircleIndicator together, using a three-page adapter. The indicator is
 * attached to the pager, passes selected pages on to a listener that the test records, and is
 * measured for its natural width. Pages are then set on the looping pager by real position, and on
 * its inner ViewPager by raw index, to see that stepping back past the first page lands on the
 * last.
 */
package com.welnelin.android.loopvp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Job: the looping banner pager with its dot indicator: three pages, and paging past either end
// wraps around.
@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    /**
     * A minimal adapter of three TextViews. Each view adds itself to and removes itself from the
     * container, and views are matched to pages by identity.
     */
    private static class ThreePages extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText("page " + position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    @Test
    public void theIndicatorCountsThreeDotsAndPagingWrapsAround() {
        // A set-up plain Activity gives the pager a context and a content view to live in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoopViewPager pager = new LoopViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new ThreePages());
        CircleIndicator indicator = new CircleIndicator(activity, null);
        indicator.setViewPager(pager);
        List<Integer> selected = new ArrayList<>();
        indicator.setOnPageChangeListener(new CircleIndicator.PageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        // the natural width holds three dots and the two margins between them
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Each dot spans its diameter, 2 × radius, and two margins sit between three dots. With
        // radius r and margin m, the width is 6r + 2m.
        assertEquals(3 * 2 * indicator.getRadius() + 2 * indicator.getDotMargin(), indicator.getMeasuredWidth());

        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        // Both jumps reach the listener as real positions, in order, and afterwards the pager and
        // the indicator agree on page 0.
        assertEquals(List.of(2, 0), selected);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, indicator.getSelectedPos());

        // backwards from the first page comes the last
        ViewPager inner = (ViewPager) pager.getChildAt(0);
        inner.setCurrentItem(inner.getCurrentItem() - 1, false);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(2, 0, 2), selected);
    }
}
