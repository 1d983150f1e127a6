/*
 * Builds a ShareBean for a product and passes it to ShareUtils with the current activity. The
 * setters fill static fields that shareProduct reads into a JSON extras string, next to the
 * product's share info and the logged-in account's nickname, avatar and level. shareProductDetail
 * wraps a ProductDetail in a fresh Product, keeps the detail set only while shareProduct runs,
 * then clears it. The source type chooses the option label, the channel list and the share-sheet
 * title. Any exception while building or sharing is printed and swallowed, so a failed share shows
 * nothing to the user.
 */
package com.welnelin.mishifeng.product.util;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All share inputs live in static fields and stay set across calls, so call the setters before
 * shareProduct. A later share reuses whatever the previous caller left, except the detail, which
 * shareProductDetail keeps for its own share only.
 */
public class ShareInfoUtils {
    /**
     * Written into extras as price_now; stays 0 until setPriceNow is called.
     */
    private static int priceNow;
    private static int pricePre;
    private static String shareTitle;
    private static String shareDesc;
    private static String pageName;
    private static String qrCodeUrl;
    /**
     * Non-null only while shareProductDetail runs; it decides the share id, the "pic" extra and
     * whether the "image" channel is offered.
     */
    private static ProductDetail productDetail;

    /**
     * A null detail is ignored. Only the share info and source type are copied, so the share id
     * later comes from this detail's activity id, not from a product id. The detail is kept for
     * this share only.
     */
    public static void shareProductDetail(ProductDetail productDetail){
        if(productDetail == null) return;
        ShareInfoUtils.productDetail = productDetail;
        Product product = new Product();
        product.setShareInfo(productDetail.getShareInfo());
        product.setSourceType(productDetail.getSourceType());
        shareProduct(product);
        ShareInfoUtils.productDetail = null;
    }

    public static void setPriceNow(int priceNow) {
        ShareInfoUtils.priceNow = priceNow;
    }

    public static void setPricePre(int pricePre) {
        ShareInfoUtils.pricePre = pricePre;
    }

    public static void setShareTitle(String shareTitle) {
        ShareInfoUtils.shareTitle = shareTitle;
    }

    public static void setPageName(String pageName) {
        ShareInfoUtils.pageName = pageName;
    }

    public static void setShareDesc(String shareDesc) {
        ShareInfoUtils.shareDesc = shareDesc;
    }

    public static void setQrCodeUrl(String qrCodeUrl) {
        ShareInfoUtils.qrCodeUrl = qrCodeUrl;
    }

    /**
     * Expects product.getShareInfo() to be non-null; otherwise the first read throws, the outer
     * catch prints it, and nothing is shared.
     */
    public static void shareProduct(Product product) {
        try {
            ShareBean bean = new ShareBean();
            bean.setShareObjectType(1);

            bean.title = product.getShareInfo().title;
            bean.isMini = product.getShareInfo().isMini;
            bean.imgUrl = product.getShareInfo().pic;
            bean.desc = product.getShareInfo().desc;
            bean.link = product.getShareInfo().link;
            bean.userName = product.getShareInfo().userName;
            bean.pagePath = product.getShareInfo().pagePath;
            bean.popDesc = product.getShareInfo().popDesc;
            // Page name comes from the static field, so it is whatever setPageName last stored,
            // possibly null.
            bean.setPageName(ShareInfoUtils.pageName);
            // A detail is set only during shareProductDetail, whose share takes its activity id.
            if(productDetail != null){
                bean.setShareId(productDetail.getActivityId());
            }else{
                bean.setShareId(product.getId());
            }
            // Source type 1 gets the group-buy label; every other type, including 4, gets the
            // store-visit label.
            if(product.getSourceType() == 1){
                bean.setOptionType("团购活动");
            }else{
                bean.setOptionType("探店活动");
            }
            bean.url = "product";
            bean.setTaskId(2);

            bean.intType = 1;

            // The Weibo variant joins title and link with one space, e.g. title "Cake" and link
            // "L" give "Cake L"; a null title becomes the text "null".
            ShareBean subBean = new ShareBean();
            subBean.desc = bean.title + " " + bean.link;
            subBean.imgUrl = bean.imgUrl;
            bean.weibo = subBean;


            // Only JSONException is caught here, so a failed put skips the remaining keys but the
            // partial object is still serialized below; other exceptions go to the outer catch.
            // Android's JSONObject.put drops a key whose value is null, so unset strings are
            // absent rather than null.
            JSONObject extras = new JSONObject();
            try {
                extras.put("width", 1);
                extras.put("height", 1);
                extras.put("tip", "");
                extras.put("user_name", AccountUtils.getAccount().getNickname());
                extras.put("bg_img", "");
                extras.put("qr_img", ShareInfoUtils.qrCodeUrl);
                extras.put("user_avatar", AccountUtils.getAccount().getAvatar());
                extras.put("user_level", AccountUtils.getAccount().getUserLevel());
                extras.put("price_now", priceNow);
                extras.put("price_pre", pricePre);
                extras.put("title", shareTitle);
                extras.put("desc", shareDesc);
                // The item picture is included only for a detail share whose detail has a picture.
                if(productDetail != null && productDetail.getItemPic() != null){
                    extras.put("pic", productDetail.getItemPic());
                }
                extras.put("source_type", product.getSourceType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean.extras = extras.toString();

            // Types 1 and 4 get a fixed channel list; the anonymous ArrayList is mutable, so
            // "image" can still be appended.
            if (product.getSourceType() == 1 ||
                    product.getSourceType() == 4) {
                bean.onlySelectChannel = new ArrayList<String>() {
                    {
                        add("weixin");
                        add("weixin_timeline");
                        add("weibo");
                        add("copy_link");
                    }
                };
                // "image" is offered only for type 1 with a detail picture, never for type 4.
                if (productDetail != null && productDetail.getItemPic() != null && product.getSourceType() != 4) {
                    bean.onlySelectChannel.add("image");
                }

                bean.putString("share_title", "分享至");
                bean.putString("share_desc", product.getShareInfo().popDesc);
            } else {
                // Configured channels win; the defaults are used only when the config returns
                // null.
                bean.onlySelectChannel = AppConfig.getInstance().getShareChannel() == null
                        ? ShareUtils.getDefaultChannels() : AppConfig.getInstance().getShareChannel();
                // Products not shown in a list also get "image"; the contains checks keep "image"
                // and "weibo" from appearing twice.
                if (!product.isInList()) {
                    if(!bean.onlySelectChannel.contains("image")) {
                        bean.onlySelectChannel.add("image");
                    }
                }

                if(!bean.onlySelectChannel.contains("weibo")){
                    bean.onlySelectChannel.add("weibo");
                }

                bean.putString("share_title", "分享更优惠");
                bean.putString("share_desc", product.getShareInfo().popDesc);
            }
            // With no current activity the share is silently skipped.
            if(BaseApplication.getInstance().getCurrentActivity() != null){
                ShareUtils.share(BaseApplication.getInstance().getCurrentActivity(), bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
