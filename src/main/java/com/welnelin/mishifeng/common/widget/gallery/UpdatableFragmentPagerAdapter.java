/*
 * Pages fragments through a ViewPager keyed by the ids from getItemId rather than by position, so
 * a live fragment and its saved instance state follow their item when items move. Live fragments
 * sit in one id map and the saved states of destroyed ones in another. instantiateItem and
 * destroyItem queue their adds and removes on one shared transaction, which finishUpdate commits
 * at once. saveState writes both maps into a Bundle and restoreState rebuilds them, so the two
 * must keep the same key scheme.
 */
package com.welnelin.mishifeng.common.widget.gallery;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class UpdatableFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Opened lazily by the first add or remove of an update pass and cleared in finishUpdate, so
     * all changes of one pass commit together.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;
    /**
     * Keyed by item id. An entry means the fragment has been added, and instantiateItem returns it
     * instead of creating another.
     */
    private final LongSparseArray<Fragment> fragments = new LongSparseArray<Fragment>();
    private final LongSparseArray<Fragment.SavedState> savedStates = new LongSparseArray<Fragment.SavedState>();

    public UpdatableFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int i);

    public abstract long getItemId(int i);

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        Fragment fragment = (Fragment) obj;
        int positionForItem = getItemPosition(fragment);
        // Finds the fragment's id by a linear search over the values; a fragment not in the map
        // gets the key -1.
        int indexOfKey = this.fragments.indexOfValue(fragment);
        long keyAt;
        if (indexOfKey != -1) {
            keyAt = this.fragments.keyAt(indexOfKey);
            this.fragments.removeAt(indexOfKey);
        } else {
            keyAt = -1;
        }
        // A position of -2 is PagerAdapter.POSITION_NONE, meaning the item left the data set, so
        // its state is dropped rather than kept for when the id comes back.
        if (fragment.isAdded() && positionForItem != -2) {
            this.savedStates.put(keyAt, this.fragmentManager.saveFragmentInstanceState(fragment));
        } else {
            this.savedStates.remove(keyAt);
        }
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        this.currentTransaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
        if (this.currentTransaction != null) {
            // Commits synchronously so the fragments exist before the ViewPager lays them out;
            // allowing state loss lets the pass finish even after the host has saved its state.
            this.currentTransaction.commitNowAllowingStateLoss();
            this.currentTransaction = null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        long itemId = getItemId(i);
        Fragment fragment = this.fragments.get(itemId);
        if (fragment != null) {
            return fragment;
        }
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        Fragment item = getItem(i);
        Fragment.SavedState savedState = this.savedStates.get(itemId);
        // The saved state has to be set before the fragment is added.
        if (savedState != null) {
            item.setInitialSavedState(savedState);
        }
        // New pages start with menu and hint off; setPrimaryItem turns them on only for the page
        // in front.
        item.setMenuVisibility(false);
        item.setUserVisibleHint(false);
        this.fragments.put(itemId, item);
        // Added into the ViewPager's own container by its view id, which is why startUpdate
        // demands an id; the tag is the item id as text.
        this.currentTransaction.add(viewGroup.getId(), item, "" + itemId);
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return ((Fragment) obj).getView() == view;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        long[] ids;
        Fragment fragment;
        if (parcelable != null) {
            Bundle bundle = (Bundle) parcelable;
            bundle.setClassLoader(classLoader);
            ids = bundle.getLongArray("states");
            this.savedStates.clear();
            this.fragments.clear();
            if (ids != null) {
                for (long id : ids) {
                    this.savedStates.put(id, (Fragment.SavedState) bundle.getParcelable(Long.toString(id)));
                }
            }
            // Only keys that saveState wrote with an "f" prefix carry fragments, and the rest of
            // the key is the map id, so "f42" gives 42. The "states" key and the numeric state
            // keys never start with "f", so they are skipped here.
            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    // Looks up the fragment the FragmentManager has already restored; a missing
                    // one is logged and left out of the map.
                    fragment = this.fragmentManager.getFragment(bundle, key);
                    if (fragment != null) {
                        fragment.setMenuVisibility(false);
                        this.fragments.put(Long.parseLong(key.substring(1)), fragment);
                    } else {
                        Log.w("FragmentPagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle;
        // The result stays null when there is neither a saved state nor an added fragment to
        // record.
        if (this.savedStates.size() > 0) {
            bundle = new Bundle();
            long[] ids = new long[this.savedStates.size()];
            for (int i = 0; i < this.savedStates.size(); i++) {
                Fragment.SavedState savedState = this.savedStates.valueAt(i);
                ids[i] = this.savedStates.keyAt(i);
                bundle.putParcelable(Long.toString(ids[i]), savedState);
            }
            bundle.putLongArray("states", ids);
        } else {
            bundle = null;
        }
        for (int i2 = 0; i2 < this.fragments.size(); i2++) {
            Fragment fragment = this.fragments.valueAt(i2);
            if (fragment != null && fragment.isAdded()) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                this.fragmentManager.putFragment(bundle, "f" + this.fragments.keyAt(i2), fragment);
            }
        }
        return bundle;
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        Fragment fragment = (Fragment) obj;
        // A repeat call for the same page changes nothing; otherwise the old page loses menu and
        // hint before the new one gains them.
        if (fragment != this.currentPrimaryItem) {
            if (this.currentPrimaryItem != null) {
                this.currentPrimaryItem.setMenuVisibility(false);
                this.currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimaryItem = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup viewGroup) {
        // -1 is View.NO_ID. Fragments are added by container id, so a ViewPager without an id is
        // refused before any update.
        if (viewGroup.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
