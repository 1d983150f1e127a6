/*
 * Holds one album row's display values for data binding and turns a tap on that row into an event
 * on the default EventBus. Each setter that changes a shown value stores it and then notifies a
 * binding property so bound views refresh. The click handler sends the view along with the name
 * and extra that the setters last stored.
 */
package com.welnelin.mishifeng.publish.viewmodel;

import android.view.View;

import androidx.databinding.BaseObservable;

import com.welnelin.mishifeng.publish.BR;
import com.welnelin.mishifeng.publish.event.AlbumSelectedEvent;

import org.greenrobot.eventbus.EventBus;

public class AlbumItemViewModel extends BaseObservable {

    private String address;
    private String coverUrl, name, extra;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Nothing is notified here because extra is not shown in any view; it is only carried in the
     * click event.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        notifyPropertyChanged(BR.albumCount);
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.albumName);
    }

    public void setAddress(String address) {
        this.address = address;
        notifyPropertyChanged(BR.albumPath);
    }

    public void setSelectedCount(int count) {
        notifyPropertyChanged(BR.selectCount);
    }

    /**
     * If setName or setExtra was never called, the event carries null for that value; address is
     * not included in the event.
     */
    public void onItemClick(View view) {
        EventBus.getDefault().post(new AlbumSelectedEvent(view, name, extra));
    }

}
