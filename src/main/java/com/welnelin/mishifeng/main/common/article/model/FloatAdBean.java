/*
 * Holds four lists that Gson reads from the JSON keys home_page_float, home_page_head,
 * home_page_pop and profile_page_float. All four share the element type HomePageFloatBean, so a
 * caller reads picture, size, link and login flag the same way whichever list an entry came from.
 * A key missing from the response leaves its list null, so callers check for null before
 * iterating. The outer class and both nested classes implement Serializable, which lets a parsed
 * object be serialized along with its list elements.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FloatAdBean implements Serializable {

    @SerializedName("home_page_float")
    private List<HomePageFloatBean> homePageFloat;

    @SerializedName("home_page_head")
    private List<HomePageFloatBean> homePageHead;

    /**
     * Elements of this list are parsed as HomePageFloatBean, not as the nested HomePagePop type.
     * Each entry therefore uses that class's annotated keys, including link, is_need_login and
     * ad_need_user_identify.
     */
    @SerializedName("home_page_pop")
    private List<HomePageFloatBean> homePagePops;

    @SerializedName("profile_page_float")
    private List<HomePageFloatBean> profilePageFloat;

    public List<HomePageFloatBean> getHomePageFloat() {
        return homePageFloat;
    }

    public List<HomePageFloatBean> getHomePageHead() {
        return homePageHead;
    }

    public List<HomePageFloatBean> getHomePagePops() {
        return homePagePops;
    }

    public List<HomePageFloatBean> getProfilePageFloat() {
        return profilePageFloat;
    }

    public void setHomePageFloat(List<HomePageFloatBean> homePageFloat) {
        this.homePageFloat = homePageFloat;
    }

    public void setHomePageHead(List<HomePageFloatBean> homePageHead) {
        this.homePageHead = homePageHead;
    }

    public void setHomePagePops(List<HomePageFloatBean> homePagePops) {
        this.homePagePops = homePagePops;
    }

    public void setProfilePageFloat(List<HomePageFloatBean> profilePageFloat) {
        this.profilePageFloat = profilePageFloat;
    }

    /**
     * One entry in any of the four lists, with each field read from the key in its annotation. An
     * absent numeric key stays 0, an absent string stays null and an absent is_need_login reads
     * false.
     */
    public static class HomePageFloatBean implements Serializable {
        /**
         * height : 0
         * id : 0
         * is_need_login : true
         * pic : /promotion/1537333958_1480.png
         * title :
         * width : 0
         */

        @SerializedName("height")
        private int height;
        @SerializedName("id")
        private int id;
        @SerializedName("is_need_login")
        private boolean isNeedLogin;
        @SerializedName("link")
        private String link;
        @SerializedName("pic")
        private String pic;
        @SerializedName("title")
        private String title;
        @SerializedName("width")
        private int width;
        /**
         * Starts at -1, so an entry whose JSON lacks ad_need_user_identify keeps -1 rather than 0.
         * This works because Gson builds the object through the implicit no-argument constructor,
         * which runs field initializers. For example, {"id":3} yields getId() 3 and
         * getUserIdentify() -1.
         */
        @SerializedName("ad_need_user_identify")
        private int userIdentify  = -1;

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public int getUserIdentify() {
            return userIdentify;
        }

        public int getWidth() {
            return width;
        }

        public boolean isNeedLogin() {
            return isNeedLogin;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLink(String link) {
            this.link = link;
        }

        /**
         * The setter drops the "is" prefix but writes isNeedLogin, the same field the getter
         * isNeedLogin() returns.
         */
        public void setNeedLogin(boolean needLogin) {
            isNeedLogin = needLogin;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUserIdentify(int userIdentify) {
            this.userIdentify = userIdentify;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
    public static class HomePagePop implements Serializable {
        /**
         * height : 0
         * id : 0
         * pic : /promotion/1537333958_1480.png
         * width : 0
         */
        private int height;
        private int id;
        private String link;
        private String pic;
        private int width;

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getPic() {
            return pic;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
