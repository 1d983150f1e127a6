/*
 * Gson model that holds the invite code read from the JSON key invite_code.
 */
package com.welnelin.mishifeng.main.mine;

import com.google.gson.annotations.SerializedName;

public class InviteCode {
    @SerializedName("invite_code")
    private String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }
}
