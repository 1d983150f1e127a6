/*
 * Holds the photo being previewed in a LiveData and carries it across a state save and restore
 * under the "bundle_preview" key. Both the setter and restoreState use postValue, so they may be
 * called from any thread. Observers receive the photo on the main thread on a later pass.
 */
package com.welnelin.mishifeng.publish.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.welnelin.mishifeng.common.viewmodel.ParcelableViewModel;
import com.welnelin.mishifeng.publish.model.Photo;

public class PreviewImageViewModel extends ParcelableViewModel {

    private MutableLiveData<Photo> previewPhoto = new MutableLiveData<>();

    public MutableLiveData<Photo> getPreviewPhoto() {
        return previewPhoto;
    }

    public void saveState(Bundle bundle) {
        bundle.putParcelable("bundle_preview", previewPhoto.getValue());
    }

    public void setPreviewPhoto(Photo previewPhoto) {
        this.previewPhoto.postValue(previewPhoto);
    }

    @Override
    public void restoreState(Bundle bundle) {
        Photo photo = bundle.getParcelable("bundle_preview");
        // A bundle with no saved photo leaves the current value as it is.
        if (photo != null) {
            this.previewPhoto.postValue(photo);
        }
    }
}
