/*
 * Describes a paged listing of free products plus the page decorations that come with it: a top
 * banner, a scrolling banner, a background colour, a national-entry block, share settings, winners
 * and orders waiting for an article. Gson fills every field from JSON, and the nested types are
 * parsed the same way. The page and each nested type also implement Parcelable. Each writeToParcel
 * writes its fields in a fixed order, and the matching Parcel constructor reads them back in
 * exactly that order, so the page can be passed between Android components.
 */
package com.welnelin.mishifeng.product.free.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnelin.mishifeng.common.model.ImageLink;
import com.welnelin.mishifeng.common.model.InteractionShareMode;
import com.welnelin.mishifeng.common.model.Page;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends Page<T>, so the paged item list comes from the parent class and this class adds only the
 * page-level extras.
 */
public class FreePage<T> extends Page<T> implements Parcelable {

    @SerializedName("top_banner")
    public String topBanner;
    @SerializedName("top_scroll_banner")
    public TopScrollBanner topScrollBanner;
    @SerializedName("bg_color")
    public String bgColor;
    @SerializedName("national_entry")
    public NationalEntry nationalEntry;
    @SerializedName("share")
    public InteractionShareMode share;
    @SerializedName("winner_list")
    public ArrayList<WinnerBean> winnerList;
    @SerializedName("wait_article_orders")
    public ArrayList<WaitArticleOrder> waitArticleOrders;

    /**
     * One winner entry in the page's winner list, holding the text to show beside the avatar;
     * userId is a String here, unlike User.userId.
     */
    public static class WinnerBean implements Parcelable {

        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_avatar")
        public String userAvatar;
        @SerializedName("show_text")
        public String showText;

        /**
         * Android uses CREATOR to rebuild instances: createFromParcel calls the Parcel
         * constructor, and newArray sizes arrays for typed-list reads.
         */
        public static final Creator<WinnerBean> CREATOR = new Creator<WinnerBean>() {
            @Override
            public WinnerBean createFromParcel(Parcel in) {
                return new WinnerBean(in);
            }

            @Override
            public WinnerBean[] newArray(int size) {
                return new WinnerBean[size];
            }
        };

        /**
         * Reads the three strings in the same order writeToParcel writes them; swapping two lines
         * would silently move a value into the wrong field rather than fail.
         */
        protected WinnerBean(Parcel in) {
            userId = in.readString();
            userAvatar = in.readString();
            showText = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userId);
            dest.writeString(userAvatar);
            dest.writeString(showText);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Its fields have no SerializedName, so Gson expects the JSON keys "width", "height" and
     * "list" exactly as the field names are spelled.
     */
    public static class TopScrollBanner implements Parcelable {

        public int width;
        public int height;
        public List<ImageLink> list;

        protected TopScrollBanner(Parcel in) {
            width = in.readInt();
            height = in.readInt();
            // createTypedArrayList pairs with writeTypedList in writeToParcel: it reads a length
            // and then builds each ImageLink through its CREATOR, and a list written as null comes
            // back as null.
            list = in.createTypedArrayList(ImageLink.CREATOR);
        }

        public static final Creator<TopScrollBanner> CREATOR = new Creator<TopScrollBanner>() {
            @Override
            public TopScrollBanner createFromParcel(Parcel in) {
                return new TopScrollBanner(in);
            }

            @Override
            public TopScrollBanner[] newArray(int size) {
                return new TopScrollBanner[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeTypedList(list);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * num and users also take their JSON keys from the field names; num is stored separately from
     * users, so it need not equal users.size().
     */
    public static class NationalEntry implements Parcelable {

        public int num;
        public List<User> users;

        protected NationalEntry(Parcel in) {
            num = in.readInt();
            users = in.createTypedArrayList(User.CREATOR);
        }

        public static final Creator<NationalEntry> CREATOR = new Creator<NationalEntry>() {
            @Override
            public NationalEntry createFromParcel(Parcel in) {
                return new NationalEntry(in);
            }

            @Override
            public NationalEntry[] newArray(int size) {
                return new NationalEntry[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(num);
            dest.writeTypedList(users);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Unlike WinnerBean, this user carries a long numeric ID and a nickname, and it is parcelled
     * as a long followed by two strings.
     */
    public static class User implements Parcelable {

        @SerializedName("user_id")
        public long userId;
        @SerializedName("user_nickname")
        public String userNickname;
        @SerializedName("user_avatar")
        public String userAvatar;

        protected User(Parcel in) {
            userId = in.readLong();
            userNickname = in.readString();
            userAvatar = in.readString();
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(userId);
            dest.writeString(userNickname);
            dest.writeString(userAvatar);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * id has no annotation, so Gson reads it from the key "id"; the other five IDs come from their
     * annotated snake_case keys, and all six are longs.
     */
    public static class WaitArticleOrder implements Parcelable {

        public long id;
        @SerializedName("order_id")
        public long orderId;
        @SerializedName("af_id")
        public long afId;
        @SerializedName("activity_id")
        public long activityId;
        @SerializedName("branch_id")
        public long branchId;
        @SerializedName("article_id")
        public long articleId;

        /**
         * Six longs are read back in the order written; because every field has the same type, a
         * reordering here would go unnoticed and swap IDs instead of failing.
         */
        protected WaitArticleOrder(Parcel in) {
            id = in.readLong();
            orderId = in.readLong();
            afId = in.readLong();
            activityId = in.readLong();
            branchId = in.readLong();
            articleId = in.readLong();
        }

        public static final Creator<WaitArticleOrder> CREATOR = new Creator<WaitArticleOrder>() {
            @Override
            public WaitArticleOrder createFromParcel(Parcel in) {
                return new WaitArticleOrder(in);
            }

            @Override
            public WaitArticleOrder[] newArray(int size) {
                return new WaitArticleOrder[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeLong(orderId);
            dest.writeLong(afId);
            dest.writeLong(activityId);
            dest.writeLong(branchId);
            dest.writeLong(articleId);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Fields are read in the order writeToParcel writes them: share, winners, banner string,
     * scroll banner, colour, national entry, waiting orders. Only these fields are restored from
     * the parcel.
     */
    protected FreePage(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so the parcel can resolve the
        // concrete type it recorded when it was written.
        share = in.readParcelable(InteractionShareMode.class.getClassLoader());
        winnerList = in.createTypedArrayList(WinnerBean.CREATOR);
        topBanner = in.readString();
        topScrollBanner = in.readParcelable(TopScrollBanner.class.getClassLoader());
        bgColor = in.readString();
        nationalEntry = in.readParcelable(NationalEntry.class.getClassLoader());
        waitArticleOrders = in.createTypedArrayList(WaitArticleOrder.CREATOR);
    }

    /**
     * The raw FreePage type is used for the creator, so a page rebuilt from a parcel has no type
     * argument at runtime.
     */
    public static final Creator<FreePage> CREATOR = new Creator<FreePage>() {
        @Override
        public FreePage createFromParcel(Parcel in) {
            return new FreePage(in);
        }

        @Override
        public FreePage[] newArray(int size) {
            return new FreePage[size];
        }
    };

    /**
     * The write order here defines the parcel layout; a field added to the class must be written
     * here and read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(share, flags);
        dest.writeTypedList(winnerList);
        dest.writeString(topBanner);
        dest.writeParcelable(topScrollBanner, flags);
        dest.writeString(bgColor);
        dest.writeParcelable(nationalEntry, flags);
        dest.writeTypedList(waitArticleOrders);
    }

    /**
     * Returns 0 because none of the contents holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
