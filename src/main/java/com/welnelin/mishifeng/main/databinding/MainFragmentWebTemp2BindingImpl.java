/*
 * Maps the web page fragment layout into a 5-slot array and tracks only whether a first pass is
 * pending; it binds no data. Slot 0 is the root RelativeLayout, and slots 1–4 hold the refresh
 * layout, progress bar, browser wrapper and toolbar from the id table. invalidateAll sets bit 0x2
 * and requests a rebind; executeBindings just clears the mask, after which hasPendingBindings
 * returns false.
 */
package com.welnelin.mishifeng.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelin.android.browser.widget.WebBrowserWrapper;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.R;

public class MainFragmentWebTemp2BindingImpl extends MainFragmentWebTemp2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 has no entry; mapBindings fills the root without one.
        sViewsWithIds.put(R.id.browser_refresh_layout, 1);
        sViewsWithIds.put(R.id.browser_progress_bar, 2);
        sViewsWithIds.put(R.id.browser_web_wrapper, 3);
        sViewsWithIds.put(R.id.browser_toolbar, 4);
    }

    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * -1L until invalidateAll narrows the mask to 0x2.
     */
    private long mDirtyFlags = -1L;

    public MainFragmentWebTemp2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots, indices 0 through 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MainFragmentWebTemp2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: the progress bar is slot
        // 2 and the refresh layout is slot 1.
        super(bindingComponent, root, 0
                , (ContentLoadingProgressBar) bindings[2]
                , (SwipeRefreshLayout) bindings[1]
                , (SimpleToolbar) bindings[4]
                , (WebBrowserWrapper) bindings[3]
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's tag once it has been mapped.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves mDirtyFlags at 0x2, so hasPendingBindings stays true until the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only bit used, since the layout has no variables.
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
            // Clearing the mask is all the pass does.
            mDirtyFlags = 0;
        }
    }
}
