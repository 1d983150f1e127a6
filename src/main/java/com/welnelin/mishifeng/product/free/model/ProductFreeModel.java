/*
 * One row of a free-product list: Gson fills the activity detail, branch, winner lists, order,
 * price tips and share settings from JSON. Through MultiItemEntity the list adapter asks
 * getItemType which row kind to show. That answer is a section title if setItemType marked the row
 * as one, and otherwise it depends on whether the activity has ended according to the server clock
 * in TimeManager.
 */
package com.welnelin.mishifeng.product.free.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welnelin.mishifeng.common.model.InteractionShareMode;
import com.welnelin.mishifeng.common.util.TimeManager;
import com.welnelin.mishifeng.product.detail.model.Branch;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductFreeModel implements Serializable, MultiItemEntity {
    @SerializedName("activity")
    private ProductDetail activity;
    @SerializedName("branch")
    private Branch branch;
    @SerializedName("winner")
    private List<WinnerBean> winner;
    @SerializedName("winners")
    private List<WinnerBean> winners;

    /**
     * Row kinds returned by getItemType; EXPRICE marks an activity whose end time is already past.
     */
    public static final int NORMAL = 0;
    public static final int EXPRICE = 1;
    public static final int TITLE = 2;

    /**
     * Only TITLE stored here changes what getItemType returns; storing NORMAL or EXPRICE has no
     * effect because both are recomputed on each call.
     */
    private int itemType;

    /**
     * Non-title rows need activity to be set, since it is dereferenced here. Example: with an end
     * time of 100, the value compared is 100000; a server time of 100001 gives EXPRICE, while
     * 100000 gives NORMAL because the test is strictly less-than. The 1000L literal makes the
     * multiplication long arithmetic.
     */
    @Override
    public int getItemType() {
        if (itemType == TITLE) {
            return itemType;
        }
        // end time is in seconds, server time in milliseconds
        if (getActivity().getEndTime() * 1000L < TimeManager.getInstance().getServerTime()){
            return EXPRICE;
        }
        return NORMAL;
    }


    @SerializedName("order")
    private FreeOrderModel order;
    @SerializedName("price_tips")
    private String priceTips;
    @SerializedName("share")
    private InteractionShareMode share;

    public ProductDetail getActivity() {
        return activity;
    }

    public Branch getBranch() {
        return branch;
    }

    public FreeOrderModel getOrder() {
        return order;
    }

    public String getPriceTips() {
        return priceTips;
    }

    public InteractionShareMode getShare() {
        return share;
    }

    public List<WinnerBean> getWinner() {
        return winner;
    }

    public List<WinnerBean> getWinners() {
        return winners;
    }

    public void setActivity(ProductDetail activity) {
        this.activity = activity;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOrder(FreeOrderModel order) {
        this.order = order;
    }

    public void setPriceTips(String priceTips) {
        this.priceTips = priceTips;
    }

    public void setShare(InteractionShareMode share) {
        this.share = share;
    }

    public void setWinner(List<WinnerBean> winner) {
        this.winner = winner;
    }

    public void setWinners(List<WinnerBean> winners) {
        this.winners = winners;
    }

    /**
     * A class separate from FreePage.WinnerBean: it has an int userId and a nickname and is not
     * Parcelable. It is parsed from the "winner" and "winners" lists.
     */
    public static class WinnerBean {

        @SerializedName("quality_user")
        private int qualityUser;
        @SerializedName("user_avatar")
        private String userAvatar;
        @SerializedName("user_id")
        private int userId;
        @SerializedName("user_nickname")
        private String userNickname;

        public int getQualityUser() {
            return qualityUser;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public int getUserId() {
            return userId;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public void setQualityUser(int qualityUser) {
            this.qualityUser = qualityUser;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }
    }
}
