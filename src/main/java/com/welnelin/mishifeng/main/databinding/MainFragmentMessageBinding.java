/*
 * Declares the base binding for the message fragment layout. It has three @Bindable values (title,
 * grid adapter and list adapter) set through abstract setters, and public handles to the two
 * RecyclerViews, the notifications status layout and the toolbar. MainFragmentMessageBindingImpl
 * implements the setters and pushes the adapters into the RecyclerViews and the title into a
 * TextView.
 */
package com.welnelin.mishifeng.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.main.message.adapter.MessageGridMenuAdapter;
import com.welnelin.mishifeng.main.message.adapter.MessageListMenuAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public abstract class MainFragmentMessageBinding extends ViewDataBinding {
    /**
     * The title is written to the layout's title TextView by the subclass; null is allowed.
     */
    @Bindable
    protected String title;
    @Bindable
    protected MessageGridMenuAdapter gridAdapter;
    @Bindable
    protected MessageListMenuAdapter listAdapter;
    /**
     * Both RecyclerViews get their adapters assigned by the subclass's executeBindings, not by
     * callers.
     */
    public final RecyclerView gridRecyclerView;
    public final RecyclerView listRecyclerView;
    public final RelativeLayout notificationsStatusLayout;
    public final Toolbar toolbar;

    /**
     * The subclass casts each of the ten arguments from its bindings array; the four that back
     * public fields are assigned below.
     */
    protected MainFragmentMessageBinding(Object _bindingComponent, View _root, int _localFieldCount
            ,TextView btnCityNameError
            ,TextView btnSearchError, FrameLayout flToolbarLayout,
                                         RecyclerView gridRecyclerView
            ,FrameLayout layoutError,
                                         RecyclerView listRecyclerView, SmartRefreshLayout refreshLayout, RelativeLayout rlNotificationsStatus, Toolbar toolbar, TextView tvError) {
        super(_bindingComponent, _root, _localFieldCount);
        this.gridRecyclerView = gridRecyclerView;
        this.listRecyclerView = listRecyclerView;
        // rlNotificationsStatus is exposed under the name notificationsStatusLayout.
        this.notificationsStatusLayout = rlNotificationsStatus;
        this.toolbar = toolbar;
    }
    /**
     * Implemented in MainFragmentMessageBindingImpl, where each setter stores the value, marks its
     * own dirty bit, notifies listeners and schedules a rebind.
     */
    public abstract void setTitle(@Nullable String title);
    public abstract void setGridAdapter(@Nullable MessageGridMenuAdapter gridAdapter);
    public abstract void setListAdapter(@Nullable MessageListMenuAdapter listAdapter);
}
