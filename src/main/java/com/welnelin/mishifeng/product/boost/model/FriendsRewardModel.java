/*
 * Gson fills tips from the reply. The initializer keeps the list empty rather than null when the
 * key is absent, and the getter hands out that same list.
 */
package com.welnelin.mishifeng.product.boost.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines about people who recently got their boost reward, shown in a rolling banner.
 */
public class FriendsRewardModel {
    @SerializedName("tips")
    private List<String> tips = new ArrayList<>();

    public List<String> getTips() {
        return tips;
    }
}
