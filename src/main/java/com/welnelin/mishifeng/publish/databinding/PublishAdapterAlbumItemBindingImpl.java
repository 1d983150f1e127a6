/*
 * Binds an AlbumItemViewModel to the album row views and keeps them current. setViewModel and
 * observed property changes set bits in dirtyFlags and request a rebind. executeBindings then
 * takes and clears the bits and updates only the views whose masks match. The row click goes
 * through OnClickListenerImpl, which forwards to the view model and then reports the click to the
 * Sensors Data tracker.
 */
package com.welnelin.mishifeng.publish.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.welnelin.mishifeng.publish.BR;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.util.PublishCustomBinding;
import com.welnelin.mishifeng.publish.viewmodel.AlbumItemViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PublishAdapterAlbumItemBindingImpl extends PublishAdapterAlbumItemBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewIds;
    static {
        includedLayouts = null;
        viewIds = new android.util.SparseIntArray();
        // Slot 4 is found by this ID, while the other slots are filled from view tags; the private
        // constructor's casts show slots 0 to 3 are the root, cover, name and count views.
        viewIds.put(R.id.tv_selected_count, 4);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Created on first need and then reused, with only its view model swapped.
     */
    private com.welnelin.mishifeng.publish.databinding.PublishAdapterAlbumItemBindingImpl.OnClickListenerImpl clickListener;

    // dirty flag: 0x1 view model, 0x2 album path, 0x4 album name, 0x8 album count, 0x10 full rebind
    private  long dirtyFlags = -1L;

    public PublishAdapterAlbumItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 is the number of slots in the bindings array, indices 0 to 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIds));
    }

    @Override
    public void setViewModel(AlbumItemViewModel viewModel) {
        // Makes the view model local field 0, so its property changes reach onFieldChange case 0.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Schedules executeBindings instead of updating views here.
        super.requestRebind();
    }

    private PublishAdapterAlbumItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the tags that mapBindings read, now that the views have been found.
        this.coverView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameView.setTag(null);
        this.countView.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit, so the first pass fills every view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns 0x10 instead of OR-ing it in; every mask in executeBindings contains 0x10,
            // so no pending update is lost.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable ID is refused with false.
        if (BR.viewModel == variableId) {
            setViewModel((AlbumItemViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((com.welnelin.mishifeng.publish.viewmodel.AlbumItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelChanged(AlbumItemViewModel ViewModel, int fieldId) {
        // _all sets bit 0x1, which every mask in executeBindings includes, so all four bindings
        // refresh.
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == BR.albumPath) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == BR.albumName) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == BR.albumCount) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during this pass sets
        // fresh bits for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelGetAddress = null;
        java.lang.String viewModelGetName = null;
        com.welnelin.mishifeng.publish.databinding.PublishAdapterAlbumItemBindingImpl.OnClickListenerImpl viewModelOnItemClickAndroidViewViewAndroidViewORIANDROIDDatabindingGeneratedCallback2 = null;
        com.welnelin.mishifeng.publish.viewmodel.AlbumItemViewModel viewModel = this.viewModel;
        java.lang.String viewModelGetCoverUrl = null;

        if ((dirtyFlags & 0x1fL) != 0) {



            // 0x11 is the view-model or full-rebind bit; 0x15, 0x13 and 0x19 add the name, path
            // and count bits. Example: an albumName change sets 0x4, which matches only 0x15 and
            // 0x1f, so only the name view is rewritten.
            if ((dirtyFlags & 0x11L) != 0) {

                    if (viewModel != null) {
                        // read viewModel::onItemClick
                        viewModelOnItemClickAndroidViewViewAndroidViewORIANDROIDDatabindingGeneratedCallback2 = (((clickListener == null) ? (clickListener = new com.welnelin.mishifeng.publish.databinding.PublishAdapterAlbumItemBindingImpl.OnClickListenerImpl()) : clickListener).setViewModel(viewModel));
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.name
                        viewModelGetName = viewModel.getName();
                    }
            }
            if ((dirtyFlags & 0x13L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.address
                        viewModelGetAddress = viewModel.getAddress();
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.coverUrl
                        viewModelGetCoverUrl = viewModel.getCoverUrl();
                    }
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // Bit 0x2 drives the cover image, which is loaded from the view model's address.
            PublishCustomBinding.loadLocalImage(this.coverView, viewModelGetAddress);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // A null view model leaves the listener null, which clears any earlier click listener
            // on the row.
            this.mboundView0.setOnClickListener(viewModelOnItemClickAndroidViewViewAndroidViewORIANDROIDDatabindingGeneratedCallback2);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.nameView, viewModelGetName);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The count view is given the result of getCoverUrl.
            TextViewBindingAdapter.setText(this.countView, viewModelGetCoverUrl);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private AlbumItemViewModel value;
        public OnClickListenerImpl setViewModel(AlbumItemViewModel value) {
            this.value = value;
            // Returns null for a null value, so the binding sets no listener at all.
            return value == null ? null : this;
        }
        @Override
        @SensorsDataInstrumented
        public void onClick(android.view.View arg0) {
            // Calls the view model's onItemClick first, then reports the click to
            // SensorsDataAutoTrackHelper.
            this.value.onItemClick(arg0);
            SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
        }
    }
}
