/*
 * Carries the response of the user info update: a result string, profile field flags and an
 * is_first_complete flag. Gson fills it through the SerializedName keys. Any absent key leaves its
 * boolean false or its object null.
 */
package com.welnelin.mishifeng.user.account.model;

import com.google.gson.annotations.SerializedName;

public class SettingResult {

    @SerializedName("result")
    private String result;
    @SerializedName("profile_status")
    private ProfileStatusBean profileStatus;
    @SerializedName("is_first_complete")
    private boolean firstComplete;


    public ProfileStatusBean getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(ProfileStatusBean profileStatus) {
        this.profileStatus = profileStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }


    public boolean isFirstComplete() {
        return firstComplete;
    }

    public void setFirstComplete(boolean firstComplete) {
        this.firstComplete = firstComplete;
    }

    /**
     * Holds one boolean each for avatar, nickname, gender, birthday and introduction. A flag is
     * false when its key is absent from the JSON.
     */
    public static class ProfileStatusBean {

        @SerializedName("avatar")
        private boolean avatar;
        @SerializedName("nickname")
        private boolean nickname;
        @SerializedName("gender")
        private boolean gender;
        @SerializedName("birthday")
        private boolean birthday;
        @SerializedName("introduction")
        private boolean introduction;

        public boolean isAvatar() {
            return avatar;
        }

        public void setAvatar(boolean avatar) {
            this.avatar = avatar;
        }

        public boolean isNickname() {
            return nickname;
        }

        public void setNickname(boolean nickname) {
            this.nickname = nickname;
        }

        public boolean isGender() {
            return gender;
        }

        public void setGender(boolean gender) {
            this.gender = gender;
        }

        public boolean isBirthday() {
            return birthday;
        }

        public void setBirthday(boolean birthday) {
            this.birthday = birthday;
        }

        public boolean isIntroduction() {
            return introduction;
        }

        public void setIntroduction(boolean introduction) {
            this.introduction = introduction;
        }
    }
}
