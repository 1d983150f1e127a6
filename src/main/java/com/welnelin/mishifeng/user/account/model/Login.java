/*
 * Gson builds this from the login reply, and toJson writes every field back out under the same
 * keys, so the saved JSON keeps the server's key names. Getters cover the id, the level, the
 * register, profile and benefit flags, and the phone-binding case. OauthInfo is a second read-only
 * record that Gson fills.
 */
package com.welnelin.mishifeng.user.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * The login answer. The login screens keep it through AccountUtils.saveAccount(new
 * Gson().toJson(login)), which reads id, token, mobile, nickname and avatar back from
 * this JSON. An oauth login whose account has no phone yet answers need_bind_mobile with the
 * oauth ids to bind a phone to.
 */
public class Login {
    /**
     * token, mobile, nickname and avatar have no getters, but Gson still fills them and writes
     * them back out.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("token")
    private String token;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("level_id")
    private int levelId;
    /**
     * True when this login created the account.
     */
    @SerializedName("is_register")
    private boolean register;
    /**
     * Seconds since the epoch.
     */
    @SerializedName("register_time")
    private long registerTime;
    @SerializedName("profile_complete")
    private boolean profileComplete;
    /**
     * True when the new-user benefit dialog should be shown.
     */
    @SerializedName("show_benefit")
    private boolean showBenefit;
    @SerializedName("need_bind_mobile")
    private boolean needBindMobile;
    /**
     * Null when the reply has no oauth_info object.
     */
    @SerializedName("oauth_info")
    private OauthInfo oauthInfo;

    public long getId() {
        return id;
    }

    public int getLevelId() {
        return levelId;
    }

    public boolean isRegister() {
        return register;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public boolean isProfileComplete() {
        return profileComplete;
    }

    public boolean isShowBenefit() {
        return showBenefit;
    }

    /**
     * Named without the is prefix, but it returns the need_bind_mobile flag the same way the other
     * boolean getters do; it is false when the key is absent.
     */
    public boolean needBindMobile() {
        return needBindMobile;
    }

    public OauthInfo getOauthInfo() {
        return oauthInfo;
    }

    /**
     * The third-party login (WeChat, Alipay) a phone is bound to.
     */
    public static class OauthInfo {
        @SerializedName("id")
        private String id;
        @SerializedName("open_id")
        private String openId;

        public String getId() {
            return id;
        }

        public String getOpenId() {
            return openId;
        }
    }
}
