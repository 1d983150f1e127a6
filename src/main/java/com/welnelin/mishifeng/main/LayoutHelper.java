/*
 * Switches which fragment is visible in one container. Callers register fragments by tag with
 * cacheFragment, then selectFragment either adds a registered fragment on its first use or hides
 * every fragment the FragmentManager holds and shows the one already added under that tag.
 * currentTag and currentFragment remember the last selection, so selecting the fragment already
 * shown does nothing.
 */
package com.welnelin.mishifeng.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.List;

/**
 * 分发器
 */
public class LayoutHelper {
    private FragmentManager fragmentManager;
    private int containerId;
    private String currentTag;
    private Fragment currentFragment;
    /**
     * Holds fragments that are registered but not necessarily added yet; registering a repeated
     * tag replaces the earlier entry.
     */
    private HashMap<String, Fragment> fragmentsByTag = new HashMap<>();

    public LayoutHelper(FragmentManager fragmentManager, int container) {
        this.fragmentManager = fragmentManager;
        this.containerId = container;
    }

    /**
     * Only stores the fragment and its arguments; nothing reaches the FragmentManager until
     * selectFragment is called with the same tag.
     */
    public void cacheFragment(String tag, Fragment newFragment, Bundle bundle) {
        if (bundle != null) {
            newFragment.setArguments(bundle);
        }
        fragmentsByTag.put(tag, newFragment);
    }

    /**
     * 首次创建fragment
     */
    private void showFragment(String tag, Fragment newFragment, Bundle bundle) {
        // All present fragments are hidden in their own transaction before the new one is added,
        // so only the new fragment stays visible.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.hide(fragment);
            }
            transaction.commitAllowingStateLoss();
        }

        Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction tx = fragmentManager.beginTransaction();
        if (oldFragment != null) {
            tx.remove(oldFragment);
        }

        if (bundle != null) {
            newFragment.setArguments(bundle);
        }
        if (!newFragment.isAdded()) {
            //没有添加的先add到容器中
            tx.add(containerId, newFragment, tag);
            tx.addToBackStack(null);
            tx.commitAllowingStateLoss();
            // executePendingTransactions runs the add at once, so the next selectFragment for this
            // tag finds it via findFragmentByTag and takes the show branch instead of adding it
            // again.
            fragmentManager.executePendingTransactions();
        }
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public void selectFragment(String tag, Bundle args) {
        // The tag is recorded even when no fragment is found and the method returns early, so
        // getCurrentTag can name a tag that was never shown.
        currentTag = tag;
        Fragment newFragment = fragmentManager.findFragmentByTag(tag);
        if (newFragment == null) {
            newFragment = fragmentsByTag.get(tag);
            if (newFragment != null) {
                //隐藏所有fragment //显示newFragment
                showFragment(tag, newFragment, args);
            } else {
                return;
            }
        } else if (currentFragment != null && currentFragment == newFragment) {
            //已经显示的，不须要处理
            return;
        } else {
            //隐藏所有fragment 、隐藏当前fragment //显示newFragment
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.hide(fragment);
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }

                // New arguments replace the fragment's existing ones only when args is non-null.
                if (args != null) {
                    newFragment.setArguments(args);
                }
                transaction.show(newFragment);
                transaction.commitAllowingStateLoss();
            }
        }
        currentFragment = newFragment;
    }
}
