/*
 * Connects the main fragment layout's view tree to its single variable, title. The public
 * constructor has mapBindings walk the root and fill a 15-slot array: slots 0 and 1 hold the root
 * FrameLayout and the title TextView, and slots 2–14 come from the id table. State lives in the
 * mDirtyFlags bit mask, where 0x1 means title changed and 0x2 means everything must be rebound.
 * setVariable and invalidateAll set bits and request a rebind; executeBindings clears the mask
 * under the lock and copies title into the TextView when either bit was set.
 */
package com.welnelin.mishifeng.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.mishifeng.main.R;

public class MainFragmentMainBindingImpl extends MainFragmentMainBinding {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to their index in the bindings array; slots 0 and 1 have no entry because
     * mapBindings fills them without one.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.appbar_layout, 2);
        sViewsWithIds.put(R.id.collapse_layout, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.fl_toolbar_layout, 5);
        sViewsWithIds.put(R.id.btn_city_name, 6);
        sViewsWithIds.put(R.id.tv_title, 7);
        sViewsWithIds.put(R.id.btn_search, 8);
        sViewsWithIds.put(R.id.tab_layout, 9);
        sViewsWithIds.put(R.id.view_pager, 10);
        sViewsWithIds.put(R.id.layout_error, 11);
        sViewsWithIds.put(R.id.btn_city_name_error, 12);
        sViewsWithIds.put(R.id.btn_search_error, 13);
        sViewsWithIds.put(R.id.tv_error, 14);
    }

    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    /**
     * Starts at -1L (every bit set), so a freshly built binding reports pending work until
     * invalidateAll narrows the mask to 0x2.
     */
    private long mDirtyFlags = -1L;

    public MainFragmentMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the bindings array size, covering indices 0 through 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private MainFragmentMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each view argument is cast from the slot the id table assigned, e.g. bindings[2] is the
        // AppBarLayout and bindings[14] the error TextView; the local field count is 0 because no
        // observable fields are tracked.
        super(bindingComponent, root, 0, (com.google.android.material.appbar.AppBarLayout) bindings[2]
                , (TextView) bindings[6]
                , (TextView) bindings[12]
                , (TextView) bindings[8]
                , (TextView) bindings[13]
                , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[3]
                , (FrameLayout) bindings[5]
                , (FrameLayout) bindings[11]
                , (com.google.android.material.tabs.TabLayout) bindings[9]
                , (Toolbar) bindings[4]
                , (TextView) bindings[14]
                , (TextView) bindings[7]
                , (ViewPager) bindings[10]
        );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the view's tag once it has been mapped.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root so it can be found again from that view.
        setRootTag(root);
        // Makes the first pass apply the title even if setVariable is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 instead of OR-ing is enough, because the full-rebind bit already
            // covers the title bit's work.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit, including 0x2, means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.title is accepted; any other id returns false, telling the caller the variable
        // does not belong to this layout.
        if (com.welnelin.mishifeng.main.BR.title == variableId) {
            // A non-String value throws ClassCastException here.
            this.title = (java.lang.String) variable;
            synchronized (this) {
                // 0x1 marks only the title as changed.
                mDirtyFlags |= 0x1L;
            }
            requestRebind();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and resetting under the lock means a setVariable that races with this pass
        // sets fresh bits for the next pass instead of losing them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;

        // 0x3 covers the title bit 0x1 and the full-rebind bit 0x2. For example, after
        // invalidateAll dirtyFlags is 0x2, and 0x2 & 0x3 = 0x2, so the text is set.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, title);
        }
    }
}
