/*
 * Carries the full detail of one order as a flat bean whose fields are bound to snake_case JSON
 * keys through Gson's @SerializedName. Fields without the annotation use their own names as keys.
 * Nested data decodes into a single Branch and into lists of OrderCommonInfo.OrderDetailInfo,
 * RefundProcess, Label and DetailMenu. Each accessor only reads or writes one field, with no
 * checks or copying, so callers share list instances with the entity. Implementing Serializable
 * lets the object go through Java serialization, as long as the nested objects it holds at that
 * time are serializable too.
 */
package com.welnelin.mishifeng.product.order.model;

import com.welnelin.mishifeng.common.model.DetailMenu;
import com.welnelin.mishifeng.common.model.OrderCommonInfo;
import com.welnelin.mishifeng.product.detail.model.Branch;
import com.welnelin.mishifeng.product.detail.model.Label;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailEntity implements Serializable {

    /**
     * Unannotated, so the JSON key is "status" itself. A missing key leaves 0, which this class
     * cannot tell apart from a sent 0.
     */
    private int status;
    /**
     * Also keyed by its own name, "id"; a missing key leaves 0.
     */
    private long id;

    /**
     * The string in each annotation is the wire name, so a Java field can be renamed freely, but
     * changing the annotation text stops that key from decoding.
     */
    @SerializedName("item_id")
    private long itemId;
    @SerializedName("activity_id")
    private long activityId;

    @SerializedName("item_name")
    private String itemName;
    @SerializedName("item_pic")
    private String itemPic;
    /**
     * Unannotated and keyed "amount"; left at 0 when absent.
     */
    private int amount;

    @SerializedName("user_id")
    private long userId;
    @SerializedName("branch_id")
    private long branchId;

    /**
     * Keyed "platform"; stays null when the key is absent.
     */
    private String platform;
    @SerializedName("branch_num")
    private int branchNum;
    /**
     * Key "order_info" decodes into OrderCommonInfo.OrderDetailInfo elements. The field stays
     * null, not empty, when the key is missing.
     */
    @SerializedName("order_info")
    private ArrayList<OrderCommonInfo.OrderDetailInfo> orderDetailInfos;
    /**
     * Unannotated nested object read from the key "branch", separate from the flat branch_id,
     * branch_name and branch_num fields.
     */
    private Branch branch;
    @SerializedName("source_type")
    private int sourceType;

    /**
     * The snapshot ids sit beside item_id and activity_id, so one order carries both the live ids
     * and the snapshot ids.
     */
    @SerializedName("item_snapshot_id")
    private long itemSnapshotId;
    @SerializedName("activity_snapshot_id")
    private long activitySnapshotId;
    @SerializedName("branch_name")
    private String branchName;
    @SerializedName("redeem_number")
    private String redeemNumber;
    /**
     * Decoded as int, while redeem_time and expire_time are long. Gson rejects a created_at number
     * outside the int range, and that fails decoding of the whole entity.
     */
    @SerializedName("created_at")
    private int createdAt;
    @SerializedName("redeem_number_remark")
    private String redeemNumberRemark;
    /**
     * Kept as long, like expire_time; 0 when the key is absent.
     */
    @SerializedName("redeem_time")
    private long redeemTime;
    /**
     * 过期时间
     */
    @SerializedName("expire_time")
    private long expireTime;

    /**
     * 媒体类型
     */
    @SerializedName("media_type")
    private int mediaType;

    /**
     * article_id
     */
    @SerializedName("article_id")
    private long articleId;

    /**
     * article_status
     */
    @SerializedName("article_status")
    private int articleStatus;


    //服务描述
    private String description;

    //描述
    private String tips;

    /**
     * Plain int codes. Their meanings are not defined in this class, so callers compare them
     * against values kept elsewhere.
     */
    @SerializedName("refund_type")
    private int refundType;
    @SerializedName("refund_status")
    private int refundStatus;
    //退款流程
    @SerializedName("refund_process")
    private List<RefundProcess> refundProcess;

    /**
     * List of strings from "tips_array", held apart from the single tips string above; null when
     * absent.
     */
    @SerializedName("tips_array")
    private List<String> tipsArray;

    /**
     * An hour count read as int from "refund_reorder_hour"; 0 when absent.
     */
    @SerializedName("refund_reorder_hour")
    private int refundReorderHour;

    /**
     * The field keeps the key's underscore spelling, so its accessors are getMore_info and
     * setMore_info.
     */
    @SerializedName("more_info")
    private String more_info;

    /**
     * trade_tips, trade_no and order_no are all plain strings; each stays null when its key is
     * missing.
     */
    @SerializedName("trade_tips")
    private String tradeTips;
    @SerializedName("trade_no")
    private String tradeNo;

    @SerializedName("order_no")
    private String orderNo;

    /**
     * Pairs an icon with a text through plain accessors. It does not implement Serializable, and
     * the special_tips key decodes into Label, not into this class.
     */
    public static class SpecialTipsEntity {
        private String icon;
        private String text;

        public String getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public long getActivityId() {
        return activityId;
    }

    public long getActivitySnapshotId() {
        return activitySnapshotId;
    }

    public int getAmount() {
        return amount;
    }

    public long getArticleId() {
        return articleId;
    }

    public int getArticleStatus() {
        return articleStatus;
    }

    /**
     * Reads barCode, which is declared near the end of the class; field order does not matter to
     * methods or to Gson.
     */
    public String getBarCode() {
        return barCode;
    }

    public Branch getBranch() {
        return branch;
    }

    public long getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public int getBranchNum() {
        return branchNum;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the list decoded from the "menus" key, as the same instance the entity holds.
     */
    public ArrayList<DetailMenu> getDetailMenus() {
        return detailMenus;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPic() {
        return itemPic;
    }

    public long getItemSnapshotId() {
        return itemSnapshotId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMore_info() {
        return more_info;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * entity.
     */
    public ArrayList<OrderCommonInfo.OrderDetailInfo> getOrderDetailInfos() {
        return orderDetailInfos;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRedeemNumber() {
        return redeemNumber;
    }

    public String getRedeemNumberRemark() {
        return redeemNumberRemark;
    }

    public long getRedeemTime() {
        return redeemTime;
    }

    public List<RefundProcess> getRefundProcess() {
        return refundProcess;
    }

    public int getRefundReorderHour() {
        return refundReorderHour;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public int getRefundType() {
        return refundType;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Returns the Label list from "special_tips"; null if the key was absent.
     */
    public ArrayList<Label> getSpecialTips() {
        return specialTips;
    }

    public int getStatus() {
        return status;
    }

    public String getTips() {
        return tips;
    }

    public List<String> getTipsArray() {
        return tipsArray;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getTradeTips() {
        return tradeTips;
    }

    public long getUserId() {
        return userId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public void setActivitySnapshotId(long activitySnapshotId) {
        this.activitySnapshotId = activitySnapshotId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public void setArticleStatus(int articleStatus) {
        this.articleStatus = articleStatus;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public void setBranchId(long branchId) {
        this.branchId = branchId;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setBranchNum(int branchNum) {
        this.branchNum = branchNum;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the caller's list by reference without copying it.
     */
    public void setDetailMenus(ArrayList<DetailMenu> detailMenus) {
        this.detailMenus = detailMenus;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }

    public void setItemSnapshotId(long itemSnapshotId) {
        this.itemSnapshotId = itemSnapshotId;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMore_info(String more_info) {
        this.more_info = more_info;
    }

    public void setOrderDetailInfos(ArrayList<OrderCommonInfo.OrderDetailInfo> orderDetailInfos) {
        this.orderDetailInfos = orderDetailInfos;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRedeemNumber(String redeemNumber) {
        this.redeemNumber = redeemNumber;
    }

    public void setRedeemNumberRemark(String redeemNumberRemark) {
        this.redeemNumberRemark = redeemNumberRemark;
    }

    public void setRedeemTime(long redeemTime) {
        this.redeemTime = redeemTime;
    }

    public void setRefundProcess(List<RefundProcess> refundProcess) {
        this.refundProcess = refundProcess;
    }

    public void setRefundReorderHour(int refundReorderHour) {
        this.refundReorderHour = refundReorderHour;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSpecialTips(ArrayList<Label> specialTips) {
        this.specialTips = specialTips;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTipsArray(List<String> tipsArray) {
        this.tipsArray = tipsArray;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setTradeTips(String tradeTips) {
        this.tradeTips = tradeTips;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * These three fields are declared after the accessors. Gson binds them by annotation, not by
     * position.
     */
    @SerializedName("special_tips")
    private ArrayList<Label> specialTips;
    @SerializedName("bar_code")
    private String barCode;

    /**
     * The Java name differs from the key: JSON "menus" fills detailMenus.
     */
    @SerializedName("menus")
    private ArrayList<DetailMenu> detailMenus;


}
