/*
 * Holds a user id paired with a picture string. It can be built empty and filled through setters,
 * or built with both values at once, and it is Serializable so it can travel as a serialized
 * object.
 */
package com.welnelin.mishifeng.common.model;

import java.io.Serializable;

public class CommonAvatar implements Serializable {
    private String pic;
    private long userId;

    public CommonAvatar() {
    }

    public String getPic() {
        return pic;
    }

    public long getUserId() {
        return userId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The parameter order is id first and then picture, which is the reverse of the field order
     * above.
     */
    public CommonAvatar(long userid, String pic){
        this.userId = userid;
        this.pic = pic;
    }
}
