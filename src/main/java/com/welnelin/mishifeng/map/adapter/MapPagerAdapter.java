/*
 * Backs a ViewPager with one tab per TabItem passed to the constructor, in the given order.
 * getItem makes a new fragment of the tab's class by reflection, and getPageTitle reads the tab's
 * string resource through the stored context.
 */
package com.welnelin.mishifeng.map.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.view.BusRouteDetailFragment;
import com.welnelin.mishifeng.map.view.DriveRouteDetailFragment;
import com.welnelin.mishifeng.map.view.WalkRouteDetailFragment;

public class MapPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final TabItem[] tabItems;

    /**
     * The varargs array is kept as given, so repeating a TabItem gives two tabs of the same
     * fragment type.
     */
    public MapPagerAdapter(FragmentManager fm, Context context, TabItem... tabItems) {
        super(fm);
        this.context = context;
        this.tabItems = tabItems;
    }

    /**
     * Creates the fragment for a tab through its public no-arg constructor.
     *
     * @return The instantiated fragment.
     */
    private Fragment createFragment(Class<? extends Fragment> fragmentClass) {
        try {
            // Checked reflection failures are rethrown unchecked with the class name, so a
            // fragment without a usable no-arg constructor fails when the pager first asks for its
            // page.
            return fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(
                    "fragment must have public no-arg constructor: " + fragmentClass.getName(), e);
        }
    }

    @Override
    public int getCount() {
        return tabItems.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call; position indexes tabItems directly.
        return createFragment(tabItems[position].fragmentClass);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(tabItems[position].titleRes);
    }

    /**
     * Enumeration of tab items.
     */
    public enum TabItem {
        WALK(WalkRouteDetailFragment.class, R.string.map_tab_walk),
        BUS(BusRouteDetailFragment.class, R.string.map_tab_bus),
        DRIVE(DriveRouteDetailFragment.class, R.string.map_tab_drive);

        /**
         * Class that createFragment instantiates for this tab.
         */
        private final Class<? extends Fragment> fragmentClass;
        /**
         * String resource id resolved by getPageTitle.
         */
        private final int titleRes;

        TabItem(Class<? extends Fragment> fragmentClass, int titleRes) {
            this.fragmentClass = fragmentClass;
            this.titleRes = titleRes;
        }
    }
}
