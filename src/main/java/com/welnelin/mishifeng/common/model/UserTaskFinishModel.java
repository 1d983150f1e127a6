/*
 * Carries the result of finishing a user task as parsed by Gson: whether it finished, plus the
 * inc_point amount and the user_level_id, both ints that read as 0 when the JSON omits them.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserTaskFinishModel implements Serializable {
    private boolean finish;
    @SerializedName("inc_point")
    private int incPoint;

    @SerializedName("user_level_id")
    private int userLevelId;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getIncPoint() {
        return incPoint;
    }

    public void setIncPoint(int incPoint) {
        this.incPoint = incPoint;
    }

    public int getUserLevelId() {
        return userLevelId;
    }

    public void setUserLevelId(int userLevelId) {
        this.userLevelId = userLevelId;
    }
}
