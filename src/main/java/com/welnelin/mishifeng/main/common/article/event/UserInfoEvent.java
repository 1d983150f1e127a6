/*
 * Event carrying a single UserInfo, set in the constructor and read back through getUserInfo.
 */
package com.welnelin.mishifeng.main.common.article.event;

import com.welnelin.mishifeng.main.common.article.model.UserInfo;

/**
 * @desc: 用户信息
 */
public class UserInfoEvent {

    UserInfo userInfo;

    public UserInfoEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
