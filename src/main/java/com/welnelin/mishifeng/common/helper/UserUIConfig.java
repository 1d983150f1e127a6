/*
 * Maps a user level to its badge drawable. Levels 0 to 8 each get their own icon, and any other
 * value, negative or above 8, gets the level-8 icon.
 */
package com.welnelin.mishifeng.common.helper;

import com.welnelin.mishifeng.common.R;

public class UserUIConfig {
    public static int getUserLevelIcon(int userLevel) {
        if (userLevel == 0) {
            return R.drawable.ic_user_level00;
        } else if (userLevel == 1) {
            return R.drawable.ic_user_level01;
        } else if (userLevel == 2) {
            return R.drawable.ic_user_level02;
        } else if (userLevel == 3) {
            return R.drawable.ic_user_level03;
        } else if (userLevel == 4) {
            return R.drawable.ic_user_level04;
        } else if (userLevel == 5) {
            return R.drawable.ic_user_level05;
        } else if (userLevel == 6) {
            return R.drawable.ic_user_level06;
        } else if (userLevel == 7) {
            return R.drawable.ic_user_level07;
        } else if (userLevel == 8) {
            return R.drawable.ic_user_level08;
        } else {
            return R.drawable.ic_user_level08;
        }
    }
}
