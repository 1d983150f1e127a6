/*
 * Gson fills the group id and the share payload from the reply, and the class has no setters.
 * getShare returns null when the reply carries no share object.
 */
package com.welnelin.mishifeng.product.boost.model;

import com.google.gson.annotations.SerializedName;
import com.welnelin.share.ShareBean;

/**
 * The answer to starting a friends-boost group: the new group's id and what to share to invite
 * friends.
 */
public class CreateFriendsBoostReturnDataModel {
    @SerializedName("id")
    private String id;
    @SerializedName("share")
    private ShareBean share;

    public String getId() {
        return id;
    }

    public ShareBean getShare() {
        return share;
    }
}
