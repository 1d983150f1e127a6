/*
 * Implements that binding for a layout that declares no variables. mapBindings fills five view
 * slots: the root in slot 0 and the four id-tagged views in slots 1 to 4, following sViewsWithIds.
 * The constructor casts those slots into the parent's constructor. The rebinding methods only set
 * and clear a dirty flag, because there are no expressions to evaluate.
 */
package com.welnelin.mishifeng.product.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.product.R;

public class ProductActivityMyProductFreeBindingImpl extends ProductActivityMyProductFreeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; the numbers must match the indexes cast
     * in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.tabs, 3);
        sViewsWithIds.put(R.id.viewpager, 4);
    }

    public ProductActivityMyProductFreeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root plus the four ids registered in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ProductActivityMyProductFreeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because no observable fields are watched, which is why
        // onFieldChange below returns false.
        super(bindingComponent, root, 0
                , (com.google.android.material.appbar.AppBarLayout) bindings[1]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (com.google.android.material.tabs.TabLayout) bindings[3]
                , (com.welnelin.mishifeng.common.widget.SimpleToolbar) bindings[2]
                , (com.welnelin.mishifeng.main.common.widget.NoScrollViewPager) bindings[4]
        );
        // Clears the tag on the root coordinator layout before setRootTag attaches this binding to
        // the root view.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, so hasPendingBindings stays true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No variables are bound, so executing only clears the flag.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value signals pending work; hasPendingBindings tests only for nonzero.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The switch has only a default branch, so every variable id is rejected and false is
        // returned.
        boolean result = true;
        switch (variableId) {
            default:
                result = false;
                break;
        }
        return result;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
