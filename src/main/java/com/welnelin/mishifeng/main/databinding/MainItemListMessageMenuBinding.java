/*
 * Declares the base binding for one list message menu item. It exposes public handles to the left
 * icon, dot, arrow, divider, item container and the title, subtitle, time and badge texts. It also
 * holds @Bindable MessageListMenuModel and CustomClickListener values whose setters a subclass
 * must implement. The constructor takes the views under layout-style names and stores each in a
 * field with a descriptive name.
 */
package com.welnelin.mishifeng.main.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.main.message.adapter.CustomClickListener;
import com.welnelin.mishifeng.main.message.model.MessageListMenuModel;

public abstract class MainItemListMessageMenuBinding extends ViewDataBinding {

    public final ImageView arrowView;
    public final TextView badgeView;
    public final View dividerView;
    public final ImageView dotView;
    public final RelativeLayout itemLayout;
    public final ImageView leftIconView;
    /**
     * The row's model, set through setListMenuModel; this class itself never reads it.
     */
    @Bindable
    protected MessageListMenuModel listMenuModel;
    public final TextView subtitleView;
    public final TextView titleView;
    public final TextView timeView;
    /**
     * Set through setClickListener; in the grid item binding of this package, the listener
     * receives the model on click.
     */
    @Bindable
    protected CustomClickListener clickListener;

    /**
     * Parameter order differs from field order, and each argument lands in its matching field
     * below (e.g. ivArrow in arrowView, tvBadge in badgeView), so a subclass must pass the views
     * in this parameter order.
     */
    protected MainItemListMessageMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                             ImageView ivLeftIcon,
                                             ImageView ivDot,
                                             ImageView ivArrow,
                                             View vDivider,
                                             RelativeLayout itemLayout,
                                             TextView tvTitle,
                                             TextView tvSubtitle,
                                             TextView tvTime,
                                             TextView tvBadge) {
        super(_bindingComponent, _root, _localFieldCount);
        this.arrowView = ivArrow;
        this.badgeView = tvBadge;
        this.dividerView = vDivider;
        this.dotView = ivDot;
        this.itemLayout = itemLayout;
        this.leftIconView = ivLeftIcon;
        this.subtitleView = tvSubtitle;
        this.titleView = tvTitle;
        this.timeView = tvTime;
    }
    /**
     * Abstract; nothing here reacts to the model, so every view update depends on the implementing
     * subclass.
     */
    public abstract void setListMenuModel(@Nullable MessageListMenuModel ListMenuModel);

    public abstract void setClickListener(@Nullable CustomClickListener clickListener);
}
