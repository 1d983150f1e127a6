/*
 * Keeps the list of selected photos and a PhotoAdapter built over that list, and saves or restores
 * the list in a Bundle under the "bundle_select" key. Because the adapter holds the list object,
 * restoreState hands the newly read list to the adapter. That keeps the adapter and
 * getSelectedPhotos working on the same list.
 */
package com.welnelin.mishifeng.publish.viewmodel;

import android.os.Bundle;

import com.welnelin.mishifeng.common.viewmodel.ParcelableViewModel;
import com.welnelin.mishifeng.publish.model.Photo;
import com.welnelin.mishifeng.publish.view.adapter.PhotoAdapter;

import java.util.ArrayList;

public class PhotoGirdViewModel extends ParcelableViewModel {

    private ArrayList<Photo> selectedPhotos = new ArrayList<>();

    public PhotoAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    private PhotoAdapter photoAdapter;

    public PhotoGirdViewModel() {
        photoAdapter = new PhotoAdapter(selectedPhotos);
    }

    public ArrayList<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    @Override
    public void restoreState(Bundle bundle) {
        // The restored list replaces the field, so a list obtained earlier from getSelectedPhotos
        // is no longer the one in use.
        selectedPhotos = bundle.getParcelableArrayList("bundle_select");
        photoAdapter.setPhotos(selectedPhotos);
    }

    public void saveState(Bundle bundle) {
        bundle.putParcelableArrayList("bundle_select", selectedPhotos);
    }
}
