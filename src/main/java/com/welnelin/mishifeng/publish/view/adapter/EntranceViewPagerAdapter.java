/*
 * Supplies ViewPager pages from TabItem constants, each pairing a fragment class with a title
 * string resource. getItem builds a fresh fragment for a position by calling that class's no-arg
 * constructor reflectively. getPageTitle resolves the paired title through context. Both methods
 * index tabItems by position, and getCount reports its length.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.content.Context;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.view.EntranceAlbumFragment;
import com.welnelin.mishifeng.publish.view.EntranceCameraFragment;

public class EntranceViewPagerAdapter extends FragmentPagerAdapter {

    public enum TabItem {
        Album(EntranceAlbumFragment.class, R.string.publish_tab_album),

        Camera(EntranceCameraFragment.class, R.string.publish_tab_camera),
        ;
        private final Class<? extends Fragment> fragmentClass;
        private final int titleResId;

        TabItem(Class<? extends Fragment> fragmentClass, @StringRes int titleResId) {
            this.fragmentClass = fragmentClass;
            this.titleResId = titleResId;
        }
    }

    private Context context;
    private TabItem[] tabItems;

    @Override
    public Fragment getItem(int position) {
        // The position indexes tabItems directly, so it must lie in the range 0 to getCount()
        // minus one.
        return createFragment(tabItems[position].fragmentClass);
    }

    /**
     * Class.newInstance needs an accessible no-arg constructor. Its failures are rethrown
     * unchecked with the class name, so a wrongly declared fragment fails the first time its page
     * is built.
     */
    private Fragment createFragment(Class<? extends Fragment> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("fragment must have public no-arg constructor: " + clazz.getName(), e);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(tabItems[position].titleResId);
    }

    @Override
    public int getCount() {
        return tabItems.length;
    }

    protected EntranceViewPagerAdapter() {
        super(null);
    }
}
