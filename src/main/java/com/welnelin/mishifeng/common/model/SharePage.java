/*
 * Extends Page<T> with one extra share object read from the share key, so a paged response can
 * also carry its share settings.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

public class SharePage<T> extends Page<T> {

    /**
     * Package-private, so code in this package can reach it without the getter.
     */
    @SerializedName("share")
    InteractionShareMode share;

    public InteractionShareMode getShare() {
        return share;
    }

    public void setShare(InteractionShareMode share) {
        this.share = share;
    }
}
