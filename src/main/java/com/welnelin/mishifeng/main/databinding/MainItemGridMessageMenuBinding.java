/*
 * Declares the base binding for one grid message menu item. A @Bindable MessageGridMenuModel
 * supplies the icon and title, and a @Bindable CustomClickListener is called with that model by
 * MainItemGridMessageMenuBindingImpl when the item is clicked. The dot, icon and title views are
 * exposed as public fields.
 */
package com.welnelin.mishifeng.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.main.message.adapter.CustomClickListener;
import com.welnelin.mishifeng.main.message.model.MessageGridMenuModel;

public abstract class MainItemGridMessageMenuBinding extends ViewDataBinding {

    public final ImageView dotView;
    public final ImageView iconView;
    public final TextView titleView;
    /**
     * Supplies getResId and getTitle to the subclass's binding pass; when it is null, resource id
     * 0 and a null title are used.
     */
    @Bindable
    protected MessageGridMenuModel menuModel;
    /**
     * Optional; a click while no listener is set does nothing.
     */
    @Bindable
    protected CustomClickListener clickListener;

    /**
     * The subclass passes slot 3 as menuLayout, slot 4 as dotView, slot 1 as iconView and slot 2
     * as titleView.
     */
    protected MainItemGridMessageMenuBinding(Object _bindingComponent, View _root, int _localFieldCount
            ,FrameLayout menuLayout,
                                             ImageView dotView, ImageView iconView, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dotView = dotView;
        this.iconView = iconView;
        this.titleView = titleView;
    }
    public abstract void setMenuModel(@Nullable MessageGridMenuModel menuModel);

    public abstract void setClickListener(@Nullable CustomClickListener clickListener);
}
