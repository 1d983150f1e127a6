/*
 * Maps a user level to its level badge drawable: 0 through 8 each have their own icon, and any
 * other value falls back to the level 8 icon.
 */
package com.welnelin.share;

public class UserUIConfig {

    public static int getUserLevelIcon(int level) {
        int icon = R.drawable.ic_user_level00;
        if (level == 0) {
            icon = R.drawable.ic_user_level00;
        } else if (level == 1) {
            icon = R.drawable.ic_user_level01;
        } else if (level == 2) {
            icon = R.drawable.ic_user_level02;
        } else if (level == 3) {
            icon = R.drawable.ic_user_level03;
        } else if (level == 4) {
            icon = R.drawable.ic_user_level04;
        } else if (level == 5) {
            icon = R.drawable.ic_user_level05;
        } else if (level == 6) {
            icon = R.drawable.ic_user_level06;
        } else if (level == 7) {
            icon = R.drawable.ic_user_level07;
        } else if (level == 8) {
            icon = R.drawable.ic_user_level08;
        } else {
            icon = R.drawable.ic_user_level08;
        }
        return icon;
    }
}
