/*
 * Gson fills the fields from the settings answer by their JSON keys. The setters let a screen
 * update the copy it holds after an edit or a bind. The getShow methods turn gender, birthday and
 * introduction into the text a profile row shows, with a placeholder in place of an unset value.
 */
package com.welnelin.mishifeng.user.account.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The user's settings: profile (avatar, nickname, gender, birthday, introduction) and account
 * security (bound mobile, password, WeChat and Alipay bindings). gender is 1 for male, 2 for
 * female and 0 when not set; birthday is "yyyy-MM-dd" or empty.
 */
public class Settings {
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("password_setted")
    private boolean passwordSetted;
    @SerializedName("wechat_bind")
    private boolean wechatBind;
    @SerializedName("alipay_bind")
    private boolean alipayBind;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;
    /**
     * gender, birthday and introduction are public, so they can be written directly as well as
     * through their setters.
     */
    @SerializedName("gender")
    public int gender;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("introduction")
    public String introduction;

    public String getMobile() {
        return mobile;
    }

    public boolean isPasswordSetted() {
        return passwordSetted;
    }

    public boolean isWechatBind() {
        return wechatBind;
    }

    public void setWechatBind(boolean wechatBind) {
        this.wechatBind = wechatBind;
    }

    public boolean isAlipayBind() {
        return alipayBind;
    }

    public void setAlipayBind(boolean alipayBind) {
        this.alipayBind = alipayBind;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * The gender as the profile row shows it.
     */
    public String getShowGender() {
        // 1 and 2 map to their own labels. 0 and every other number fall to the default, so an
        // unexpected code from the server shows the same label as an unset gender.
        switch (gender) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "未设置";
        }
    }

    public String getShowBirthday() {
        // TextUtils.isEmpty is true for null as well as "", so a missing birthday and an empty one
        // both show the placeholder. Any other string, e.g. "1990-05-01", is shown unchanged, with
        // no check of its format.
        return TextUtils.isEmpty(birthday) ? "未设置" : birthday;
    }

    public String getShowIntroduction() {
        // Same rule as getShowBirthday, with its own placeholder text.
        return TextUtils.isEmpty(introduction) ? "介绍一下自己吧" : introduction;
    }
}
