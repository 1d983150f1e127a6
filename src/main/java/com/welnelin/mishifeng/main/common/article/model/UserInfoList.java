/*
 * Gives Page<UserInfo> a named, non-generic type and adds no members.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.welnelin.mishifeng.common.model.Page;

public class UserInfoList extends Page<UserInfo> {
}
