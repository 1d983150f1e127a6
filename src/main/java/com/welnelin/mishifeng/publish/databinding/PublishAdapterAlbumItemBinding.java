/*
 * Abstract binding for publish_adapter_album_item that exposes the cover image, the name and count
 * text views and the bound AlbumItemViewModel. The bind methods attach a binding to a view already
 * inflated from that layout, and the module's mapper chooses the concrete class.
 */
package com.welnelin.mishifeng.publish.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.viewmodel.AlbumItemViewModel;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class PublishAdapterAlbumItemBinding extends ViewDataBinding {
    /**
     * Written by the subclass's setViewModel and read when bindings run.
     */
    protected AlbumItemViewModel viewModel;

    public final SimpleDraweeView coverView;
    public final TextView nameView;
    public final TextView countView;
    protected PublishAdapterAlbumItemBinding(Object bindingComponent, View root, int localFieldCount , SimpleDraweeView coverView , TextView nameView , TextView countView , TextView selectCountView ) {
        super(bindingComponent, root, localFieldCount);
        this.coverView = coverView;
        this.nameView = nameView;
        this.countView = countView;
    }

    public abstract void setViewModel(AlbumItemViewModel param);


    @Deprecated
    public static PublishAdapterAlbumItemBinding bindWith(View root,
                                            Object bindingComponent) {
        // ViewDataBinding.bind resolves the binding for this layout through the registered
        // mappers; the cast assumes it is of this type.
        return (PublishAdapterAlbumItemBinding)ViewDataBinding.bind(bindingComponent, root, R.layout.publish_adapter_album_item);
    }

    public static PublishAdapterAlbumItemBinding bind(View root){
        return PublishAdapterAlbumItemBinding.bindWith(root, DataBindingUtil.getDefaultComponent());
    }

}
