/*
 * Keeps ViewPager pages as Fragment instances in two maps keyed by item id: live pages in
 * fragments, and saved states of destroyed pages in savedStates. The ViewPager calls startUpdate
 * first, then instantiateItem, destroyItem and setPrimaryItem, and finishUpdate last. Adds and
 * removals queue into the shared curTransaction, which finishUpdate commits and clears. A page
 * recreated for an id gets back the state saved when it was destroyed, unless getItemPosition
 * reported it as POSITION_NONE. saveState and restoreState carry both maps through a Bundle.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以 {@link #getItemId(int)} 作为 Fragment 的唯一标识，并按该标识保存和恢复各 Fragment 的状态
 */
public abstract class UpdatableFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Shared by instantiateItem and destroyItem within one update, and null between updates.
     */
    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimaryItem = null;
    private final LongSparseArray<Fragment> fragments = new LongSparseArray<>();
    private final LongSparseArray<Fragment.SavedState> savedStates = new LongSparseArray<>();

    public UpdatableFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // A view id is required because instantiateItem adds each page to the container by its id.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Do we already have this fragment?
        long itemId = getItemId(position);
        // Lookup is by item id, not position, so a page whose id moved is reused as it is. For
        // example, id 42 shown at position 0 and later at position 2 returns the same fragment.
        Fragment fragment = fragments.get(itemId);
        if (fragment != null) {
            return fragment;
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem(position);
        Fragment.SavedState fss = savedStates.get(itemId);
        if (fss != null) {
            // The state must be set before the fragment is added. It comes from destroyItem or
            // restoreState.
            fragment.setInitialSavedState(fss);
        }
        // New pages start hidden; setPrimaryItem shows only the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.put(itemId, fragment);

        // The tag is "f" plus the id, for example "f42", the same form saveState writes and
        // restoreState parses.
        curTransaction.add(container.getId(), fragment, "f" + itemId);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // PagerAdapter's default getItemPosition returns POSITION_UNCHANGED, so the page's state
        // is kept unless a subclass reports POSITION_NONE.
        int itemPos = getItemPosition(fragment);

        int fragmentIndexOfValue = fragments.indexOfValue(fragment);
        long fragmentItemId = -1;
        // fragmentItemId stays -1 when the fragment is not found in the map.
        if (fragmentIndexOfValue != -1) {
            fragmentItemId = fragments.keyAt(fragmentIndexOfValue);
            fragments.removeAt(fragmentIndexOfValue);
        }

        if (fragment.isAdded() && itemPos != POSITION_NONE) {
            // saveFragmentInstanceState needs a fragment that is added to this manager, hence the
            // isAdded check.
            savedStates.put(fragmentItemId, fragmentManager.saveFragmentInstanceState(fragment));
        } else {
            savedStates.remove(fragmentItemId);
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Only queued here; finishUpdate commits it.
        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Repeated calls for the same page do nothing. Otherwise the previous primary page is
        // hidden and the new one shown.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // commitNow runs the queued adds and removals synchronously, so page views exist when
            // the ViewPager matches them through isViewFromObject. Nulling the field lets the next
            // update open a new transaction.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returns null when there are no saved states and no added pages. For example, states for
        // ids 3 and 7 plus a live page with id 5 produce the keys "3", "7", "states" and "f5".
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            long[] fss = new long[savedStates.size()];
            for (int i = 0; i < savedStates.size(); i++) {
                Fragment.SavedState savedState = savedStates.valueAt(i);
                fss[i] = savedStates.keyAt(i);
                state.putParcelable(Long.toString(fss[i]), savedState);
            }
            state.putLongArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            // putFragment needs a fragment that is currently in the manager, so pages that are not
            // added are left out.
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + fragments.keyAt(i);
                fragmentManager.putFragment(state, key, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader must be set before any parcelable is read so the
            // Fragment.SavedState entries can be unpacked.
            bundle.setClassLoader(loader);
            long[] fss = bundle.getLongArray("states");
            // Both maps are replaced wholesale by what the bundle holds.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (long key : fss) {
                    savedStates.put(key, bundle.getParcelable(Long.toString(key)));
                }
            }
            for (String key : bundle.keySet()) {
                // Only page keys start with "f"; neither "states" nor the decimal id keys do. For
                // example, "f42" parses back to id 42.
                if (key.startsWith("f")) {
                    Fragment fragment = fragmentManager.getFragment(bundle, key);
                    if (fragment != null) {
                        fragment.setMenuVisibility(false);
                        fragments.put(Long.parseLong(key.substring(1)), fragment);
                    } else {
                        Log.w("FragmentPagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    /**
     * Defaults to the position, so an id stays with its item only while items never move.
     * Overrides must give each item a unique id, because two positions with the same id share one
     * fragment and one saved state.
     */
    public long getItemId(int position) {
        return position;
    }
}
