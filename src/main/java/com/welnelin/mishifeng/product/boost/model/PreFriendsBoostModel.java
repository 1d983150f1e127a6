/*
 * Gson-mapped pair of an id and a list of CommonAvatar entries; the accessors store and return the
 * same references, and the list is null when its key is missing.
 */
package com.welnelin.mishifeng.product.boost.model;

import com.welnelin.mishifeng.common.model.CommonAvatar;

import java.io.Serializable;
import java.util.List;

public class PreFriendsBoostModel implements Serializable {
    private List<CommonAvatar> avatars;
    private long id;

    public List<CommonAvatar> getAvatars() {
        return avatars;
    }

    public long getId() {
        return id;
    }

    public void setAvatars(List<CommonAvatar> avatars) {
        this.avatars = avatars;
    }

    public void setId(long id) {
        this.id = id;
    }
}
