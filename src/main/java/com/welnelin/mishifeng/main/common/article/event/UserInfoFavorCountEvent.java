/*
 * Carries two counts as an immutable value: both are fixed in the constructor and only read back
 * afterwards. Neither is checked, so a -1 passes through unchanged to whoever reads it.
 */
package com.welnelin.mishifeng.main.common.article.event;

/**
 * The user's article counts as a list answer reported them: favourites (收藏, first) and liked
 * articles (second); -1 where the answer did not tell.
 */
public class UserInfoFavorCountEvent {
    private final int favoriteNum;
    private final int collectNum;

    public UserInfoFavorCountEvent(int favoriteNum, int collectNum) {
        this.favoriteNum = favoriteNum;
        this.collectNum = collectNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public int getCollectNum() {
        return collectNum;
    }
}
