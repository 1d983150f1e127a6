/*
 * Binds one message-menu list row. The constructor pulls the row's views out of the inflated
 * layout. The setters store the model and click listener and mark dirty bits, and executeBindings
 * copies the model's strings and icon into the views on the next rebind. A click on the root
 * layout goes through a generated callback with id 1 into onItemClick, which passes the current
 * model to the current listener. Bit 0x1 tracks the model, 0x2 the listener and 0x4 a full rebind,
 * which is the only time the click listener is attached.
 */
package com.welnelin.mishifeng.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.welnelin.mishifeng.main.BR;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.generated.callback.OnClickListener;

public class MainItemListMessageMenuBindingImpl extends MainItemListMessageMenuBinding implements com.welnelin.mishifeng.main.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression are listed here with their slot numbers,
        // so mapBindings places them at indices 6 to 9, after the bound views at 0 to 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_title, 6);
        sViewsWithIds.put(R.id.rl_title, 7);
        sViewsWithIds.put(R.id.iv_dot, 8);
        sViewsWithIds.put(R.id.line, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback1;

    public MainItemListMessageMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree into a 10-slot array, one slot for each of the
        // bound views 0-5 and the id-only views 6-9.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private MainItemListMessageMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[9]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing the tags removes the layout markers that data binding used to find these views;
        // setRootTag then links the root view to this binding.
        this.leftIconView.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.timeView.setTag(null);
        this.badgeView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // This sets only bit 0x4. Since 0x4 & 0x5 is 0x4, the first executeBindings both fills the
        // texts and attaches the click listener.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // The flags are read under the same lock that the setters and executeBindings use, so a
        // write from another thread is seen.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any id other than the two variables, so callers can tell whether this
        // layout declares it. A value of the wrong type fails the cast with a ClassCastException.
        boolean variableSet = true;
        if (BR.listMenuModel == variableId) {
            setListMenuModel((com.welnelin.mishifeng.main.message.model.MessageListMenuModel) variable);
        } else if (BR.clickListener == variableId) {
            setClickListener((com.welnelin.mishifeng.main.message.adapter.CustomClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No variable here is observable, so field-change notices never mark anything dirty.
        return false;
    }

    @Override
    public void setListMenuModel(@Nullable com.welnelin.mishifeng.main.message.model.MessageListMenuModel ListMenuModel) {
        this.listMenuModel = ListMenuModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.listMenuModel);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable com.welnelin.mishifeng.main.message.adapter.CustomClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            // This sets only bit 0x2, which neither the 0x5 test nor the 0x4 test checks, so a new
            // listener changes no view. The listener is read from the field at click time instead.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A setter that runs during binding
        // therefore sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxListMenuModelSubTitleJavaLangString = null;
        java.lang.String listMenuModelTime = null;
        java.lang.String listMenuModelSubTitle = null;
        int listMenuModelResId = 0;
        java.lang.String listMenuModelTitle = null;
        com.welnelin.mishifeng.main.message.model.MessageListMenuModel listMenuModel = this.listMenuModel;

        // Mask 0x5 covers the model bit and the full-rebind bit. With a null model the locals keep
        // their defaults, so every text becomes null and the icon is converted from 0.
        if ((dirtyFlags & 0x5L) != 0) {
                if (listMenuModel != null) {
                    // read listMenuModel.subTitlePrefix
                    androidxDatabindingViewDataBindingSafeUnboxListMenuModelSubTitleJavaLangString = listMenuModel.getSubTitlePrefix();
                    // read listMenuModel.time
                    listMenuModelTime = listMenuModel.getTime();
                    // read listMenuModel.subTitle
                    listMenuModelSubTitle = listMenuModel.getSubTitle();
                    // read listMenuModel.title
                    listMenuModelTitle = listMenuModel.getTitle();
                    // read listMenuModel.resId
                    listMenuModelResId = listMenuModel.getResId();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.leftIconView, Converters.convertColorToDrawable(listMenuModelResId));
            TextViewBindingAdapter.setText(this.titleView, listMenuModelSubTitle);
            TextViewBindingAdapter.setText(this.subtitleView, androidxDatabindingViewDataBindingSafeUnboxListMenuModelSubTitleJavaLangString);
            TextViewBindingAdapter.setText(this.timeView, listMenuModelTime);
            TextViewBindingAdapter.setText(this.badgeView, listMenuModelTitle);
        }
        // The click listener is attached only on a full rebind (bit 0x4), because mCallback1 never
        // changes after construction.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.welnelin.mishifeng.main.message.adapter.CustomClickListener clickListener = this.clickListener;
        // The fields are copied to locals so a setter on another thread can't null the listener
        // between the check and the call. The model passed on may itself be null, and sourceId is
        // not checked because this binding has one callback.
        com.welnelin.mishifeng.main.message.model.MessageListMenuModel listMenuModel = this.listMenuModel;
        // clickListener != null
        boolean clickListenerJavaLangObjectNull = false;

        clickListenerJavaLangObjectNull = (clickListener) != (null);
        if (clickListenerJavaLangObjectNull) {
            clickListener.onItemClick(listMenuModel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): listMenuModel
        flag 1 (0x2L): clickListener
        flag 2 (0x4L): null
    flag mapping end*/
}
