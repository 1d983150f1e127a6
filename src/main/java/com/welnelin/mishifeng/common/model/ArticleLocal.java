/*
 * Serializable article record, filled by Gson from server JSON through the SerializedName keys and
 * identified locally by localId. equals and hashCode both use only localId, so two records with
 * different content but the same localId count as one entry in sets and maps. compareTo orders by
 * updateTime, newest first, independently of that identity.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ArticleLocal implements Serializable, Comparable<ArticleLocal> {

    /**
     * Package-private and unannotated, so Gson maps it under the key localId; it alone drives
     * equals and hashCode.
     */
    long localId;
    @SerializedName("id")
    private String articleId;
    private String title;
    private String content;
    /**
     * Read from the JSON key star.
     */
    @SerializedName("star")
    private int rating;
    /**
     * Java serialization of an article throws NotSerializableException unless every list element,
     * like the other object-typed fields, is serializable.
     */
    @SerializedName("pic_list")
    List<PhotoItem> photo;
    private long createTime;
    private long updateTime;
    private int branch_id;
    private String branch_name;
    private String zone_id;
    private int branch_tmp_id;
    private BranchLocation location;
    private String address;
    /**
     * Coordinates are held as strings here, unlike the double lat and lng in BranchLocation.
     */
    private String lat;
    private String lng;
    private Order order;
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("video_width")
    private String videoWidth;
    @SerializedName("video_height")
    private String videoHeight;
    /**
     * The video cover image comes from the JSON key pic, not from a video-prefixed key.
     */
    @SerializedName("pic")
    private String videoPic;
    @SerializedName("tag_list")
    List<Tags> tags;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ArticleLocal.
        if (obj == null || ArticleLocal.class != obj.getClass()) {
            return false;
        }
        ArticleLocal that = (ArticleLocal) obj;
        // Title, content, times and every other field are ignored; only localId decides equality.
        if (localId == that.localId) {
            return true;
        }
        return false;
    }

    public String getAddress() {
        return address;
    }

    public String getArticleId() {
        return articleId;
    }

    public int getBranch_id() {
        return branch_id;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public int getBranch_tmp_id() {
        return branch_tmp_id;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public long getLocalId() {
        return localId;
    }

    public BranchLocation getLocation() {
        return location;
    }

    public Order getOrder() {
        return order;
    }

    public List<PhotoItem> getPhoto() {
        return photo;
    }

    public int getRating() {
        return rating;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getVideoHeight() {
        return videoHeight;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public String getVideoWidth() {
        return videoWidth;
    }

    public String getZone_id() {
        return zone_id;
    }

    /**
     * Hashes only localId, matching equals, so records that are equal share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(localId);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setBranch_id(int branch_id) {
        this.branch_id = branch_id;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public void setBranch_tmp_id(int branch_tmp_id) {
        this.branch_tmp_id = branch_tmp_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setLocation(BranchLocation location) {
        this.location = location;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPhoto(List<PhotoItem> photo) {
        this.photo = photo;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVideoHeight(String videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public void setVideoWidth(String videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    // 按更新时间倒序排列
    @Override
    public int compareTo(ArticleLocal o) {
        // The arguments are swapped so the larger updateTime sorts first: with this at 100 and o
        // at 200, Long.compare(200, 100) returns 1 and o comes first. Records with equal
        // updateTime compare as 0 even when their localIds differ.
        return Long.compare(o.getUpdateTime(), this.getUpdateTime());
    }
}
