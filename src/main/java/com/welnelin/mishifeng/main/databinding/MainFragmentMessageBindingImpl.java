/*
 * Binds the message fragment layout's three variables to its views. mapBindings fills a 12-slot
 * array: 0 is the root RelativeLayout, 1 the title TextView, 2 and 3 the grid and list
 * RecyclerViews, and 4–11 come from the id table. Each setter records one bit in mDirtyFlags (list
 * adapter 0x1, title 0x2, grid adapter 0x4), fires notifyPropertyChanged and requests a rebind,
 * while invalidateAll sets 0x8 to mean rebind everything. executeBindings takes and clears the
 * mask under the lock, then updates only the views whose bit, or 0x8, is set.
 */
package com.welnelin.mishifeng.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.main.BR;
import com.welnelin.mishifeng.main.R;

public class MainFragmentMessageBindingImpl extends MainFragmentMessageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 0–3 are not listed here; mapBindings fills them without an id entry. Only slots
        // 4–11 are looked up by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.fl_toolbar_layout, 5);
        sViewsWithIds.put(R.id.refresh_layout, 6);
        sViewsWithIds.put(R.id.rl_notifications_status, 7);
        sViewsWithIds.put(R.id.layout_error, 8);
        sViewsWithIds.put(R.id.btn_city_name_error, 9);
        sViewsWithIds.put(R.id.btn_search_error, 10);
        sViewsWithIds.put(R.id.tv_error, 11);
    }

    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    private long mDirtyFlags = -1L;

    public MainFragmentMessageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots, indices 0 through 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private MainFragmentMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, bindings[2] becomes gridRecyclerView and bindings[3] becomes
        // listRecyclerView, matching the adapters executeBindings assigns to each.
        super(bindingComponent, root, 0
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (FrameLayout) bindings[5]
                , (RecyclerView) bindings[2]
                , (FrameLayout) bindings[8]
                , (RecyclerView) bindings[3]
                , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[6]
                , (RelativeLayout) bindings[7]
                , (Toolbar) bindings[4]
                , (TextView) bindings[11]
        );
        // These four views receive values in executeBindings, and their tags are cleared once
        // mapped.
        this.gridRecyclerView.setTag(null);
        this.listRecyclerView.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Ensures the first pass sets all three views even if no setter has been called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 sits one bit above the three variable bits, so it overlaps every mask tested in
            // executeBindings.
            mDirtyFlags = 0x8L;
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
    public void setListAdapter(@Nullable com.welnelin.mishifeng.main.message.adapter.MessageListMenuAdapter ListAdapter) {
        // A null adapter is stored as well, and the next pass then sets null on the list
        // RecyclerView.
        this.listAdapter = ListAdapter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property-change listeners of the @Bindable listAdapter before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.listAdapter);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable java.lang.String title) {
        this.title = title;
        synchronized (this) {
            // 0x2 is the title bit.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    public void setGridAdapter(@Nullable com.welnelin.mishifeng.main.message.adapter.MessageGridMenuAdapter GridAdapter) {
        this.gridAdapter = GridAdapter;
        synchronized (this) {
            // 0x4 is the grid adapter bit.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.gridAdapter);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Dispatches by BR id to the typed setters, so dirty bits and notifications behave exactly
        // as with direct setter calls; an unknown id changes nothing and returns false.
        if (BR.listAdapter == variableId) {
            setListAdapter((com.welnelin.mishifeng.main.message.adapter.MessageListMenuAdapter) variable);
        } else if (BR.title == variableId) {
            setTitle((java.lang.String) variable);
        } else if (BR.gridAdapter == variableId) {
            setGridAdapter((com.welnelin.mishifeng.main.message.adapter.MessageGridMenuAdapter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot is taken and the mask reset together under the lock, so bits set
            // afterwards belong to the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A setter that runs after the reset sets its bit again, so its value is applied by a
        // later pass at the latest.
        com.welnelin.mishifeng.main.message.adapter.MessageListMenuAdapter listAdapter = this.listAdapter;
        java.lang.String title = this.title;
        com.welnelin.mishifeng.main.message.adapter.MessageGridMenuAdapter gridAdapter = this.gridAdapter;

        // 0x9 is the list bit 0x1 plus 0x8. For example, after only setTitle (0x2), 0x2 & 0x9 = 0,
        // so the list adapter is not reassigned.
        if ((dirtyFlags & 0x9L) != 0) {
            this.listRecyclerView.setAdapter(listAdapter);
        }
        // 0xc is the grid bit 0x4 plus 0x8.
        if ((dirtyFlags & 0xcL) != 0) {
            this.gridRecyclerView.setAdapter(gridAdapter);
        }
        // 0xa is the title bit 0x2 plus 0x8; mboundView1 is the title TextView from slot 1.
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, title);
        }
    }

}
