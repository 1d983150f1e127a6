/*
 * A header container that holds a TabLayout, switches it between two looks, and forwards
 * swipe-refresh enable and disable requests to a listener. onFinishInflate finds the tab_layout
 * child and resets both style flags. applyPrimaryStyle and applyMainBgStyle each set their own
 * flag and clear the other. Repeating the current style therefore does nothing, while switching
 * styles recolors the indicator, the background and each tab's custom view. getContentHeight gives
 * the header's height minus the tab strip's.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.view.OnSwitchSwipeRefreshLayout;
import com.google.android.material.tabs.TabLayout;

import timber.log.Timber;

public class ArticleProductHeaderLayout extends LinearLayout {
    /**
     * Null until onFinishInflate looks it up, and it stays null if the layout has no tab_layout
     * child, in which case both style methods return early.
     */
    TabLayout tabLayout;
    /**
     * At most one of the two flags is true, and both being false means no style is applied yet, so
     * the first call of either style method always restyles.
     */
    boolean mainBgActive;

    boolean primaryStyleActive;

    private OnSwitchSwipeRefreshLayout switchListener;

    public ArticleProductHeaderLayout(Context context) {
        super(context);
    }

    public ArticleProductHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleProductHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArticleProductHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Before layout both heights are 0, and without a tab layout the whole height is returned; for
     * example, a 300 px header with 48 px tabs gives 252.
     */
    public int getContentHeight() {
        return getHeight() - getTabLayoutHeight();
    }

    private int getTabLayoutHeight() {
        if (tabLayout == null) {
            return 0;
        }
        return tabLayout.getHeight();
    }

    public void applyPrimaryStyle() {
        Timber.d(" Behavior  :%s", "+++++");
        if (tabLayout == null) {
            return;
        }

        if (primaryStyleActive) {
            return;
        }
        primaryStyleActive = true;
        mainBgActive = false;

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            View tabCustomView = tab.getCustomView();
            // Only TextView or LinearLayout custom views are changed; a tab with no custom view
            // returns null, which fails instanceof and is skipped.
            if (tabCustomView instanceof TextView || tabCustomView instanceof LinearLayout) {
                tabCustomView.setBackground(null);
            }
        }
    }

    public void disableSwitchSwipe() {
        // With no listener registered, this call and enableSwitchSwipe are ignored.
        if (switchListener != null) {
            Timber.e("执行2");
            switchListener.switchSwipeRefreshLayout(false);
        }
    }

    public void applyMainBgStyle() {
        Timber.d(" Behavior  :%s", "====");
        if (tabLayout == null) {
            return;
        }
        if (mainBgActive) {
            return;
        }

        mainBgActive = true;
        primaryStyleActive = false;

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.common_main_bg));
        tabLayout.setBackgroundColor(getResources().getColor(R.color.common_main_bg));
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            View tabCustomView = tab.getCustomView();
            if (tabCustomView instanceof TextView || tabCustomView instanceof LinearLayout) {
                tabCustomView.setBackground(getResources().getDrawable(R.drawable.product_selector_tabs_text_bg));
            }
        }
    }

    public void enableSwitchSwipe() {
        if (switchListener != null) {
            Timber.e("执行1");
            switchListener.switchSwipeRefreshLayout(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views from XML exist only from this point on, so the lookup has to happen here
        // rather than in a constructor.
        tabLayout = findViewById(R.id.tab_layout);
        mainBgActive = false;
        primaryStyleActive = false;
    }


    public void setmOnSwitchSwipeRefreshLayout(OnSwitchSwipeRefreshLayout switchListener) {
        this.switchListener = switchListener;
    }
}
