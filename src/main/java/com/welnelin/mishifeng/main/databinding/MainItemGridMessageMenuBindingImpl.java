/*
 * Binds one grid message menu item. The model's resId and title go into the icon ImageView and the
 * title TextView, and a click on the root RelativeLayout is routed to the CustomClickListener with
 * the current model. The 5-slot bindings array holds the root at 0, the icon at 1, the title at 2,
 * and the menu FrameLayout and dot at 3 and 4 from the id table. mDirtyFlags uses 0x1 for the
 * model, 0x2 for the listener and 0x4 for a full rebind.
 */
package com.welnelin.mishifeng.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.main.BR;
import com.welnelin.mishifeng.main.R;

public class MainItemGridMessageMenuBindingImpl extends MainItemGridMessageMenuBinding implements com.welnelin.mishifeng.main.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only slots 3 and 4 are id-mapped; slots 0–2 carry bound attributes and are filled
        // without an id entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_menu, 3);
        sViewsWithIds.put(R.id.iv_dot, 4);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * The single click wrapper is created once in the constructor with source id 1, and it calls
     * back into this binding's onItemClick.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    /**
     * -1L until invalidateAll narrows the mask to 0x4.
     */
    private long mDirtyFlags = -1L;

    public MainItemGridMessageMenuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MainItemGridMessageMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, bindings[1] becomes iconView and bindings[2] becomes titleView, the two
        // views executeBindings writes.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[3]
                , (ImageView) bindings[4]
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
        );
        this.iconView.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.welnelin.mishifeng.main.generated.callback.OnClickListener(this, 1);
        // mCallback1 is created before this call, so it already exists when the first full pass
        // attaches it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 sits above the model bit 0x1 and the listener bit 0x2.
            mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        // Dispatches by BR id to the typed setters; any other id changes nothing and returns
        // false.
        if (BR.menuModel == variableId) {
            setMenuModel((com.welnelin.mishifeng.main.message.model.MessageGridMenuModel) variable);
        } else if (BR.clickListener == variableId) {
            setClickListener((com.welnelin.mishifeng.main.message.adapter.CustomClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setMenuModel(@Nullable com.welnelin.mishifeng.main.message.model.MessageGridMenuModel MenuModel) {
        this.menuModel = MenuModel;
        synchronized (this) {
            // 0x1 is part of the 0x5 mask that refreshes the icon and title.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.menuModel);
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable com.welnelin.mishifeng.main.message.adapter.CustomClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized (this) {
            // No mask in executeBindings matches 0x2 alone: the click handler looks up the
            // listener when clicked, so the pass triggered here changes no view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot is taken and the mask reset under the lock, so bits set during the pass
            // wait for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.welnelin.mishifeng.main.message.model.MessageGridMenuModel menuModel = this.menuModel;
        // Defaults used when the model is null: resource id 0 and no title.
        int menuModelResId = 0;
        java.lang.String menuModelTitle = null;

        // 0x5 is the model bit plus 0x4. For example, after only setMenuModel, dirtyFlags is 0x1
        // and 0x1 & 0x5 = 1, so the getters are read.
        if ((dirtyFlags & 0x5L) != 0) {


            if (menuModel != null) {
                // read menuModel.resId
                menuModelResId = menuModel.getResId();
                // read menuModel.title
                menuModelTitle = menuModel.getTitle();
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Attached only on a full rebind, because mCallback1 never changes.
            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null model this passes resource id 0 to the ImageView.
            this.iconView.setImageResource(menuModelResId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, menuModelTitle);
        }
    }

    /**
     * Runs when the root is clicked and reads menuModel and clickListener at that moment, so a
     * model or listener set after the last pass still takes effect.
     */
    @Override
    public final void onItemClick(int sourceId, View callbackArg_0) {
        // menuModel
        com.welnelin.mishifeng.main.message.model.MessageGridMenuModel menuModel = this.menuModel;
        // clickListener != null
        boolean clickListenerJavaLangObjectNull = false;
        // clickListener
        com.welnelin.mishifeng.main.message.adapter.CustomClickListener clickListener = this.clickListener;



        // Without a listener the click is dropped; a present listener still receives the model
        // even when it is null.
        clickListenerJavaLangObjectNull = (clickListener) != (null);
        if (clickListenerJavaLangObjectNull) {



            clickListener.onItemClick((menuModel));
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes are ignored.
        return false;
    }

}
