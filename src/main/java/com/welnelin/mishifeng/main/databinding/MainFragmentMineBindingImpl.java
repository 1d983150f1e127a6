/*
 * Maps the "mine" fragment layout's views into a 10-slot array and keeps the dirty-flag
 * bookkeeping ViewDataBinding expects, without binding any data. Slot 0 is the SmartRefreshLayout
 * root, slot 1 the Toolbar, and slots 2–9 come from the id table. invalidateAll sets bit 0x2 and
 * requests a rebind. executeBindings only clears the mask, so hasPendingBindings turns false after
 * the first pass and no view is ever written.
 */
package com.welnelin.mishifeng.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MainFragmentMineBindingImpl extends MainFragmentMineBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 0 and 1 are not listed; mapBindings fills them without an id entry.
        sViewsWithIds.put(R.id.main_content, 2);
        sViewsWithIds.put(R.id.appbar, 3);
        sViewsWithIds.put(R.id.tabs, 4);
        sViewsWithIds.put(R.id.viewpager, 5);
        sViewsWithIds.put(R.id.fl_float_ad, 6);
        sViewsWithIds.put(R.id.iv_close_ad, 7);
        sViewsWithIds.put(R.id.iv_activity, 8);
        sViewsWithIds.put(R.id.layout_guide_profile, 9);
    }
    /**
     * -1L until invalidateAll narrows the mask to 0x2.
     */
    private long mDirtyFlags = -1L;

    public MainFragmentMineBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots, indices 0 through 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private MainFragmentMineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root SmartRefreshLayout is slot 0 and the Toolbar is slot 1; the rest follow the id
        // table, e.g. the TabLayout at slot 4 and the ViewPager at slot 5.
        super(bindingComponent, root, 0
                , (AppBarLayout) bindings[3]
                , (FrameLayout) bindings[6]
                , (SimpleImageView) bindings[8]
                , (ImageView) bindings[7]
                , (FrameLayout) bindings[9]
                , (CoordinatorLayout) bindings[2]
                , (SmartRefreshLayout) bindings[0]
                , (TabLayout) bindings[4]
                , (Toolbar) bindings[1]
                , (ViewPager) bindings[5]
        );
        // Clears the tags of the two views mapped without ids.
        this.refreshLayout.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only bit ever used, since there are no variables to track.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // this layout has no variables
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes are ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the mask is the entire pass; it ends the pending state that invalidateAll
            // started.
            mDirtyFlags = 0;
        }
    }
}
