/*
 * Shows a share popup for a ShareBean and sends the picked channel's content through a
 * ShareHandler, and can also render a poster image and save it to disk. The static entry points
 * share and shareWithListener either share straight to the channel named by the bean's wakeup
 * value, or join the allowed channels into a comma-separated string and open the popup. The
 * overrides loadIconItems and setupContentView supply the icon list and wire the inflated layout,
 * and a grid click ends in shareToChannel. Only one instance is kept in the static current:
 * opening another dismisses it, and destroying its activity clears it. Poster flows store the
 * saved file path in shareBean.diskPath, which the save-to-album item later reads.
 */
package com.welnelin.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.share.html.HtmlTextView;
import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.auth.AuthConst;
import com.welnelin.vendor.share.ShareHandler;
import com.welnelin.vendor.share.model.ShareInfo;
import com.welnelin.vendor.share.util.BitmapUtils;
import com.welnelin.vendor.weidgt.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils extends AbsSharePop {

    /**
     * The single live popup. Each showPopup or showWakeupShare call dismisses and replaces it, and
     * the lifecycle callback set up in the constructor clears it when its activity is destroyed.
     */
    private static ShareUtils current;

    /**
     * When null, getDefaultChannels builds and returns a fresh weixin/weibo list instead.
     */
    private static List<String> defaultChannels;

    /**
     * Once true, the bottom grid uses ShareAdapterNew, and WeChat, Moments and Weibo shares send
     * an empty title and description. The poster item (channel code 8) sets it.
     */
    private boolean imageMode = false;

    /**
     * Reused list: loadIconItems clears and refills it and returns this same object, and
     * setupContentView may rebuild it for image layouts before splitting it into the two grids by
     * the enabled flag.
     */
    private ArrayList<IconItem> shareIconItems = new ArrayList<>();

    /**
     * Comma-separated channel names kept from showPopup so the poster item can reopen the popup
     * with the same channel set.
     */
    private String channels;

    /**
     * 1 selects the product layout and any other value the default one; it is also passed on to
     * both click listeners.
     */
    private int layoutType = 0;
    /**
     * Per-popup listener, called after the static globalClickListener on each grid click.
     */
    private OnItemClickListener itemClickListener;
    private ShareBean shareBean;
    /**
     * Built by initShareHandler in the constructor and set to null when the owning activity is
     * destroyed.
     */
    private ShareHandler shareHandler;
    /**
     * Shared by all bitmap loads in setupContentView: the first onStart creates and shows it, and
     * each onDownloaded dismisses it if it is showing.
     */
    LoadingDialog loadingDialog;
    /**
     * Poster container chosen in setupContentView for object types 0 and 1; after the QR bitmap
     * arrives, saveLayoutToDisk snapshots it.
     */
    FrameLayout imageLayout;

    /**
     * Stores the bean, builds the ShareHandler, then registers an application-wide lifecycle
     * callback so static state tied to this activity is released when that activity goes away.
     */
    private ShareUtils(Activity activity, ShareBean bean) {
        super(activity);
        shareBean = bean;
        initShareHandler();

        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity destroyActivity) {
                // Only the activity captured by the constructor counts; destroying any other
                // activity leaves this popup and the callback in place.
                if (destroyActivity == activity) {
                    current = null;
                    shareHandler = null;
                    // The callback removes itself here, so it fires once for its activity and does
                    // not pile up in the application across popups.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * Shares at once without showing a popup, mapping the bean's wakeup name to the channel code
     * shareToChannel expects, for example "qq" to 2, which shareToChannel then sends to platform
     * 3. An unknown name returns after current has already been replaced, so no share happens.
     */
    public static void showWakeupShare(Activity activity, ShareBean bean) {
        if (current != null) {
            current.dismissPopup();
            current = null;
        }

        current = new ShareUtils(activity, bean);

        int shareType = 0;
        if ("weixin".equals(bean.wakeup)) {
            shareType = 0;
        } else if ("weixin_timeline".equals(bean.wakeup)) {
            shareType = 1;
        } else if ("weibo".equals(bean.wakeup)) {
            shareType = 4;
        } else if ("qq".equals(bean.wakeup)) {
            shareType = 2;
        } else if ("qzone".equals(bean.wakeup)) {
            shareType = 3;
        } else {
            return;
        }

        // A null anchor is acceptable here because only codes 8 and 9 read it, and the mapping
        // above yields only 0 to 4.
        current.shareToChannel(shareType, null);
    }

    /**
     * The fallback uses double-brace initialisation, so each call returns a new anonymous
     * ArrayList subclass holding "weixin" and "weibo"; changing it does not affect later calls.
     */
    public static List<String> getDefaultChannels() {
        return defaultChannels != null ? defaultChannels : new ArrayList<String>(2) {
            {
                add("weixin");
                add("weibo");
            }
        };
    }

    /**
     * Sets the WeChat and Weibo credentials from AuthConst. The constructor calls it before
     * anything else, since loadIconItems and the image fallback query shareHandler for platform
     * availability.
     */
    public void initShareHandler() {
        shareHandler = new ShareHandler(getContext());
        shareHandler.setWeixinConfig(AuthConst.wxAppId, AuthConst.wxAppSecret);
        shareHandler.setWeiboConfig(AuthConst.weiboAppKey, AuthConst.weiboAppSecret, AuthConst.weiboRedirectUrl);
    }

    /**
     * All fields are set before showPop because the icon loading and content setup read channels,
     * layoutType and itemClickListener. A previous popup is dismissed first so only one is on
     * screen.
     */
    public static void showPopup(Activity activity, ShareBean bean, String channels,
                                 int layoutType, OnItemClickListener itemClickListener) {
        if (current != null) {
            current.dismissPopup();
            current = null;
        }

        current = new ShareUtils(activity, bean);
        current.layoutType = layoutType;
        current.channels = channels;
        current.itemClickListener = itemClickListener;

        // A fresh View created on the activity acts as the anchor; it is not attached to any
        // layout.
        current.showPop(new View(activity), channels);
    }

    /**
     * Chooses the layout resource from layoutType, where 1 is the product layout, and hands the
     * channel string on to the base class showPopup.
     */
    public void showPop(View v, String channels) {
        if (layoutType != 1) {
            showPopup(v, channels, R.layout.model_share_pop);
        } else {
            showPopup(v, channels, R.layout.model_share_pop_product);
        }

    }

    /**
     * Builds icons for the comma-separated names, matched case-insensitively, in the given order.
     * A null bean gives an empty list, and an empty string uses
     * "weixin,weixin_timeline,copy_link". Platform icons appear only when shareHandler reports
     * them available, unknown names are skipped, and a repeated name adds its icon twice. For
     * example "weixin,,Report" gives the WeChat icon (if available) followed by the report icon.
     */
    @Override
    protected ArrayList<IconItem> loadIconItems(String channels) {
        shareIconItems.clear();

        // 排除无效参数判断
        if (shareBean == null) {
            return shareIconItems;
        }

        // 待加载的平台列表
        if (TextUtils.isEmpty(channels)) {
            channels = "weixin,weixin_timeline,copy_link";
        }
        String[] channelArray = channels.split(",");
        // String.split drops trailing empty strings, so input such as ",," gives a zero-length
        // array and returns the empty list, while a lone empty entry is skipped by the check in
        // the loop.
        if (channelArray.length <= 0) {
            return shareIconItems;
        }


        // 装载ICON数据
        for (String channel : channelArray) {
            if (TextUtils.isEmpty(channel)) {
                continue;
            }
            // Each IconItem id is the channel code later handed to shareToChannel. The
            // availability check uses the ShareHandler platform id, which differs for QQ
            // (IconItem id 2, platform id 3), QQ空间 (3, 4) and 微博 (4, 5). enabled=true puts an
            // item in the top platform grid; false puts it in the bottom function grid.
            switch (channel.toLowerCase()) {
                case "weixin":
                    if (shareHandler.isPlatformAvailable(0)) {
                        shareIconItems.add(new IconItem(0, "weixin", "微信好友", R.drawable.ic_share_wechat, "weixin", true));
                    }
                    break;
                case "weixin_timeline":
                    if (shareHandler.isPlatformAvailable(1)) {
                        shareIconItems.add(new IconItem(1, "weixin_timeline", "朋友圈", R.drawable.ic_share_pyq, "weixin_timeline", true));
                    }
                    break;
                case "qq":
                    if (shareHandler.isPlatformAvailable(3)) {
                        shareIconItems.add(new IconItem(2, "qq", "QQ", R.drawable.ic_share_qq, "qq", true));
                    }
                    break;
                case "qzone":
                    if (shareHandler.isPlatformAvailable(4)) {
                        shareIconItems.add(new IconItem(3, "qzone", "QQ空间", R.drawable.ic_share_qzone, "qzone", true));
                    }
                    break;
                case "weibo":
                    if (shareHandler.isPlatformAvailable(5)) {
                        shareIconItems.add(new IconItem(4, "weibo", "微博", R.drawable.ic_share_weibo, "weibo", true));
                    }
                    break;
                case "copy_link":
                    shareIconItems.add(new IconItem(5, "copy_link", "复制链接", R.drawable.ic_share_link, "copy_link", false));
                    break;
                case "delete":
                    shareIconItems.add(new IconItem(6, "delete", "删除", R.drawable.ic_share_delete, "delete", false));
                    break;
                case "report":
                    shareIconItems.add(new IconItem(7, "report", "举报", R.drawable.ic_share_report, "report", false));
                    break;
                case "image":
                    shareIconItems.add(new IconItem(8, "image", "生成海报", R.drawable.ic_share_img, "image", false));
                    break;
                // Both names produce the same icon, whose packageName is "key_save_sdcard" and
                // whose code 9 means save to album.
                case "image_save":
                case "key_save_sdcard":
                    shareIconItems.add(new IconItem(9, "image_save", "保存到相册", R.drawable.ic_share_save_sdcard, "key_save_sdcard", false));
                    break;
                case "article_update":
                    shareIconItems.add(new IconItem(10, "article_update", "编辑", R.drawable.ic_share_edit, "article_update", false));
                default:
                    break;
            }
        }
        return shareIconItems;
    }

    /**
     * Snapshots a laid-out view into a file and records the path in shareBean.diskPath, which
     * shareToChannel copies into ShareInfo for image shares and for saving to the album.
     * createBitmap copies the cache before destroyDrawingCache, because destroying the cache
     * recycles the cached bitmap. Every caller wraps this in try/catch, which also catches a
     * failure when the view has no drawing cache yet.
     */
    private void saveLayoutToDisk(FrameLayout imageLayout) {
        imageLayout.setDrawingCacheEnabled(true);
        Bitmap tBitmap = Bitmap.createBitmap(imageLayout.getDrawingCache());
        imageLayout.setDrawingCacheEnabled(false);
        imageLayout.destroyDrawingCache();
        String dir = BitmapUtils.saveBitmapToFile(imageLayout.getContext(), tBitmap);
        shareBean.diskPath = dir;
    }

    /**
     * Overlays the non-empty fields of a per-channel bean onto target and returns target, so empty
     * channel values keep the base values. For example, a weixin bean with only a title keeps
     * shareBean.desc as the description. Mini-program fields are copied only when source.isMini is
     * set, and a false source never clears target.isMini. If either argument is null, target comes
     * back unchanged.
     */
    private ShareInfo fillShareInfo(ShareBean source, ShareInfo target) {
        if (source == null || target == null) {
            return target;
        }
        if (!TextUtils.isEmpty(source.title)) {
            target.title = source.title;
        }
        if (!TextUtils.isEmpty(source.desc)) {
            target.description = source.desc;
        }
        if (!TextUtils.isEmpty(source.link)) {
            target.target = source.link;
        }
        if (!TextUtils.isEmpty(source.imgUrl)) {
            target.image = source.imgUrl;
        }
        //小程序分享信息
        if (source.isMini) {
            target.isMini = true;
            if (!TextUtils.isEmpty(source.userName)) {
                target.userName = source.userName;
            }
            if (!TextUtils.isEmpty(source.pagePath)) {
                target.pagePath = source.pagePath;
            }
        }
        return target;
    }

    /**
     * Static, so it applies to every popup. Grid clicks call it before the per-popup
     * itemClickListener.
     */
    private static OnItemClickListener globalClickListener;

    public static void setGlobalClickListener(OnItemClickListener globalClickListener) {
        ShareUtils.globalClickListener = globalClickListener;
    }

    /**
     * 分享调用入口
     */
    public static void share(Activity activity, ShareBean shareBean) {
        shareWithListener(activity, shareBean, null);
    }

    /**
     * 分享调用入口
     */
    public static void shareWithListener(Activity activity, ShareBean shareBean, OnItemClickListener itemClickListener) {
        if (TextUtils.isEmpty(shareBean.wakeup)) {
            StringBuilder builder = new StringBuilder();
            if (shareBean.onlySelectChannel != null) {
                for (int i = 0; i < shareBean.onlySelectChannel.size(); i++) {
                    builder.append(shareBean.onlySelectChannel.get(i));
                    builder.append(',');
                }
            }
            // Drops the trailing comma the loop leaves behind.
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
            // Any intType other than 0 or 1 is written back into the bean as 0, so a value of 3
            // opens the default layout and is reported as layoutType 0 to the listeners.
            int shareType = shareBean.intType;
            if (shareType != 0) {
                if (shareType != 1) {
                    shareBean.intType = 0;
                }
            }
            showPopup(activity, shareBean, builder.toString(), shareBean.intType, itemClickListener);
        } else {
            showWakeupShare(activity, shareBean);
        }
    }

    @SuppressLint({"CheckResult", "SetTextI18n"})
    @Override
    protected void setupContentView(View view) {
        final ArrayList<IconItem> iconItemsTop = new ArrayList<>();
        final ArrayList<IconItem> iconItemsBottom = new ArrayList<>();
        // 关闭分享窗口
        view.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        final View closeCard = view.findViewById(R.id.iv_close);

        // The title comes from the bean's "share_title" value; when it is empty the text is set to
        // "" so that no text from the layout shows.
        TextView tvShareTitle = view.findViewById(R.id.tv_share_title);
        if (tvShareTitle != null) {
            String shareText = shareBean.getString("share_title");
            if (!TextUtils.isEmpty(shareText)) {
                tvShareTitle.setText(shareText);
            } else {
                tvShareTitle.setText("");
            }

        }

        // An empty "share_desc" hides the description view entirely instead of leaving a blank
        // gap.
        HtmlTextView tvShareDesc = view.findViewById(R.id.tv_share_desc);
        if (tvShareDesc != null) {
            String shareDesc = shareBean.getString("share_desc");
            if (!TextUtils.isEmpty(shareDesc)) {
                tvShareDesc.setHtmlColorSize(shareDesc);
            } else {
                tvShareDesc.setVisibility(View.GONE);
                tvShareDesc.setText("");
            }
        }

        // From here on the share is treated as an image: the shareType "image" and isMini false
        // stored on the bean carry into every later shareToChannel call for this bean.
        if (closeCard != null) {  //关闭按钮存在，即认为是图片分享
            shareBean.shareType = "image";
            shareBean.isMini = false;
            shareIconItems.clear();
            List<String> imageShareChannel = shareBean.imageShareChannel;


            // Configured image channels go through the normal loader, but every icon is forced to
            // enabled=false, so in image mode all of them land in the bottom grid.
            if (imageShareChannel != null && !imageShareChannel.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (String value : shareBean.imageShareChannel) {
                    builder.append(value);
                    builder.append(',');
                }
                if (builder.length() > 0) {
                    builder.setLength(builder.length() - 1);
                }
                // loadIconItems returns shareIconItems itself, not a copy. Copying first is what lets
                // shareIconItems be cleared and refilled below without emptying the list being read.
                ArrayList<IconItem> iconItems = new ArrayList<>(loadIconItems(builder.toString()));
                shareIconItems.clear();
                ArrayList<IconItem> arrayList = iconItems;
                int size = arrayList.size();
                int i = 0;
                while (i < size) {
                    IconItem iconItem = arrayList.get(i);
                    iconItem.enabled = false;
                    shareIconItems.add(iconItem);
                    i++;
                }

            }
            // The fallback set is used when no image channels are configured or none of them
            // produced an icon: save first (code 9), then WeChat, Moments and Weibo when
            // available, all in the bottom grid.
            if (shareIconItems.isEmpty()) {
                shareIconItems.add(0, new IconItem(9, "image", "保存", R.drawable.ic_share_save, "key_save_sdcard", false));
                if (shareHandler.isPlatformAvailable(0)) {
                    shareIconItems.add(new IconItem(0, "weixin", "微信", R.drawable.ic_share_wechat, "weixin", false));
                }
                if (shareHandler.isPlatformAvailable(1)) {
                    shareIconItems.add(new IconItem(1, "weixin_timeline", "朋友圈", R.drawable.ic_share_pyq, "weixin_timeline", false));
                }
                if (shareHandler.isPlatformAvailable(5)) {
                    shareIconItems.add(new IconItem(4, "weibo", "微博", R.drawable.ic_share_weibo, "weibo", false));
                }
            }

            int widthPixels = view.getResources().getDisplayMetrics().widthPixels;
            int heightPixels = view.getResources().getDisplayMetrics().heightPixels;
            // The threshold test below compares this value with 5.5 together with the pixel size.
            double AspectRatio = ScreenUtil.getScreenInches(activityRef.get());
            // Object types 0 and 1 use the poster layouts with avatar, name, picture and QR views;
            // any other type builds its poster in code in the else branch.
            if (shareBean.getShareObjectType() == 0 ||
                    shareBean.getShareObjectType() == 1) {   //商品||攻略海报
                SimpleImageView background = view.findViewById(R.id.img_bg);
                SimpleDraweeView iv_avatar = view.findViewById(R.id.siv_avatar);
                SimpleImageView iv_qr_code = view.findViewById(R.id.siv_qr_code);
                SimpleImageView iv_item_pic = view.findViewById(R.id.siv_poster);
                TextView tv_item_name = view.findViewById(R.id.tv_nick_name);
                TextView tv_item_desc = view.findViewById(R.id.tv_title);
                TextView tv_item_time = view.findViewById(R.id.tv_content);
                TextView tv_favourite = view.findViewById(R.id.iv_low_price);
                TextView iv_close = view.findViewById(R.id.tv_close);


                // The close text is hidden only when all three limits hold. For example 1080x1920
                // with a value of 5.0 hides it, while 1080x2340 shows it.
                if (widthPixels <= 1080 && heightPixels <= 1920
                        && AspectRatio <= 5.5) {
                    // 关闭按钮隐藏
                    iv_close.setVisibility(View.GONE);
                } else {
                    //关闭按钮显示
                    iv_close.setVisibility(View.VISIBLE);
                }
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPopup();
                    }
                });
                // These defaults remain if extras fails to parse, so the avatar URI below is then
                // built from "".
                String user_avatar = "";
                String qr_img = null;
                String user_name = null;
                int user_level = 0;
                String picUrl = "";
                try {
                    // extras must be a JSON object string. optString and optInt give "" and 0 for
                    // missing keys, but getInt("source_type") throws when the key is absent, which
                    // skips all the remaining text and image loading in this block.
                    JSONObject extJO = new JSONObject(shareBean.extras);
                    user_avatar = extJO.optString("user_avatar");
                    user_name = extJO.optString("user_name");
                    qr_img = extJO.optString("qr_img");
                    user_level = extJO.optInt("user_level");
                    if (shareBean.getShareObjectType() == 1) {
                        int price_now = extJO.optInt("price_now");
                        int price_pre = extJO.optInt("price_pre");
                        String title = extJO.optString("title");
                        String desc = extJO.optString("desc");
                        String pic = extJO.optString("pic");
                        int source_type = extJO.getInt("source_type");
                        TextView tv_item_price_now = view.findViewById(R.id.tv_price_now);
                        TextView tv_item_price_pre = view.findViewById(R.id.tv_price_pre);
                        // Prices are integers in hundredths, so price_pre 12900 shows as
                        // "¥129.00".
                        tv_item_price_pre.setText(String.format(Locale.US, "¥%.2f", price_pre * 0.01));
                        // For source type 1 the discount badge is shown only when the current
                        // price is below the old one.
                        if (source_type == 1) {
                            if (price_now >= price_pre) {
                                tv_favourite.setVisibility(View.GONE);
                            } else {
                                tv_favourite.setVisibility(View.VISIBLE);
                            }

                            // The ratio is rounded to two places, multiplied by 10 and kept to one
                            // place: 8990 over 12900 is 0.6969, rounding gives 0.70, then 7.00,
                            // then "7.0折". The price_pre > 0 guard avoids a division by zero in
                            // BigDecimal.divide.
                            if (price_pre > 0) {
                                BigDecimal pre = new BigDecimal(price_pre);
                                BigDecimal now = new BigDecimal(price_now);
                                String tips = now.divide(pre, 2, BigDecimal.ROUND_HALF_UP)
                                        .multiply(new BigDecimal(10)).setScale(1, BigDecimal.ROUND_HALF_UP) + "折";
                                tv_favourite.setText(tips);
                            }
                            tv_item_price_now.setText(String.format(Locale.US, "¥%.2f", price_now * 0.01));
                        } else if (source_type == 2) {
                            tv_favourite.setText("最低价");
                            // Type 2 shows price_pre in yuan to two places, so 9990 is shown as
                            // "￥99.90".
                            String val = "￥" + new BigDecimal(price_pre).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                            tv_item_price_now.setText(val);
                        }
                        picUrl = pic;
                        tv_item_desc.setText(title);
                        tv_item_time.setText(desc);

                        // 设置中分划线
                        tv_item_price_pre.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    } else if (shareBean.getShareObjectType() == 0) {

                        // Article posters take the picture and title from the bean itself and
                        // strip "<br />" from the extras description.
                        picUrl = shareBean.imgUrl;
                        String desc = extJO.optString("desc");
                        tv_item_desc.setText(shareBean.title);
                        tv_item_time.setText(desc.replace("<br />", ""));


                    }

                    // The first load fetches the picture for the blurred background (radius 25).
                    // It runs even when the URL is empty, and it shows the loading dialog while in
                    // progress.
                    final String finalPic = picUrl;
                    RpcEngine.loadBitmapAsync(finalPic, 0, new RpcEngine.OnBitmapDownloadedListener() {
                        @Override
                        public void onStart() {
                            if (loadingDialog == null) {
                                loadingDialog = LoadingDialog.createDefault(view.getContext());
                                loadingDialog.show();
                            } else if (loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }

                        @Override
                        public void onDownloaded(int status, Bitmap b) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            background.setImageBitmap(b);
                            Fglass.blurImageView(view.getContext(), background, 25.0f);
                        }
                    });

                    // The same picture is fetched a second time for the poster view, and only
                    // after it has arrived is the QR code fetched. Chaining the loads this way
                    // means the snapshot taken after the QR bitmap contains both images.
                    if (!TextUtils.isEmpty(finalPic)) {
                        iv_item_pic.setImageURI(Uri.parse(finalPic));
                        final String finalQr_img = qr_img;
                        RpcEngine.loadBitmapAsync(finalPic, 0, new RpcEngine.OnBitmapDownloadedListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onDownloaded(int status, Bitmap b) {
                                try {
                                    iv_item_pic.setImageBitmap(b);
                                    if (!TextUtils.isEmpty(finalQr_img)) {
                                        RpcEngine.loadBitmapAsync(finalQr_img, 0, new RpcEngine.OnBitmapDownloadedListener() {
                                            @Override
                                            public void onStart() {
                                                if (loadingDialog == null) {
                                                    loadingDialog = LoadingDialog.createDefault(view.getContext());
                                                    loadingDialog.show();
                                                } else if (loadingDialog.isShowing()) {
                                                    loadingDialog.show();
                                                }
                                            }

                                            @Override
                                            public void onDownloaded(int status, Bitmap b) {
                                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                try {
                                                    iv_qr_code.setImageBitmap(b);
                                                    // The poster is written to disk only at this point,
                                                    // so when qr_img is empty this branch never sets
                                                    // diskPath and saving to the album has no new file.
                                                    saveLayoutToDisk(imageLayout);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                iv_avatar.setImageURI(Uri.parse(user_avatar));

                // The poster container differs by type: articles use fl_image and show the user's
                // level icon beside the name, and products use fl_image_new with "向你推荐" appended
                // to the name.
                if (shareBean.getShareObjectType() == 0) {
                    tv_item_name.setText(user_name);
                    tv_item_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, UserUIConfig.getUserLevelIcon(user_level), 0);
                    imageLayout = view.findViewById(R.id.fl_image);
                } else if (shareBean.getShareObjectType() == 1) {
                    tv_item_name.setText(user_name + "向你推荐");
                    imageLayout = view.findViewById(R.id.fl_image_new);
                } else {
                    imageLayout = view.findViewById(R.id.fl_image);

                }
                iv_qr_code.setImageURI(Uri.parse(qr_img));
            } else {
                // Generic poster: the background fills a computed box, and the name, QR code and
                // tip views are added into fl_cache_image at fractions of that box's height.
                ImageView qr_code = view.findViewById(R.id.iv_image);

                FrameLayout fl_cache_image = view.findViewById(R.id.fl_cache_image);
                // Horizontal margin in dp: 120 on screens at most 720px wide and 60 otherwise. It
                // is subtracted from the screen width below.
                int width = 60;
                if (widthPixels <= 720) {
                    width = 120;
                }
                int w;
                int h;
                String qr_content = null;
                String name = null;
                String pic = null;
                String qr_img = null;
                try {
                    JSONObject object = new JSONObject(shareBean.extras);
                    // Missing keys give 0. When parsing fails, w=1 and h=0 make the background
                    // height 0.
                    w = object.optInt("width");
                    h = object.optInt("height");
                    qr_content = object.optString("tip");
                    name = object.optString("user_name");
                    pic = object.optString("bg_img");
                    qr_img = object.optString("qr_img");
                } catch (JSONException e) {
                    e.printStackTrace();
                    w = 1;
                    h = 0;
                }
                // Worked example: widthPixels 1080 and a 60dp margin that dp2px turns into 180px
                // give width 900; extras of 750 by 1334 then give bgHeight 1334 / 750 * 900 =
                // 1600.8, stored as 1600.
                width = widthPixels - ScreenUtil.dp2px(width, view.getContext());
                double bgHeight = (h / (double) w) * width;
                qr_code.getLayoutParams().height = (int) bgHeight;
                qr_code.getLayoutParams().width = width;

                // With bgHeight 1600, the name sits 566px from the top, the QR code at 880px and
                // half the width square (450px at width 900), and the tip at 880 + 450 + 5dp.
                TextView tv = new TextView(view.getContext());
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setText(name);
                tv.setTextColor(Color.WHITE);
                fl_cache_image.addView(tv);
                // The layout params are read after addView, because addView gives the child
                // default FrameLayout params; reading them before that would not give this cast
                // and margin setup.
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) tv.getLayoutParams();
                layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams1.setMargins(0, (int) (bgHeight * 0.354), 0, 0);

                ImageView qr_iv = new ImageView(getContext());
                qr_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                fl_cache_image.addView(qr_iv);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) qr_iv.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, (int) (bgHeight * 0.55), 0, 0);
                layoutParams.width = (int) (width * 0.5);
                layoutParams.height = (int) (width * 0.5);

                TextView tipTV = new TextView(view.getContext());
                tipTV.setText(qr_content);
                tipTV.setTextColor(Color.RED);
                tipTV.setGravity(Gravity.CENTER_HORIZONTAL);
                tipTV.setTextSize(17);
                fl_cache_image.addView(tipTV);
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) tipTV.getLayoutParams();
                layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams2.setMargins(0, (int) (bgHeight * 0.55) + layoutParams.height + ScreenUtil.dp2px(5, view.getContext()), 0, 0);

                closeCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPopup();
                    }
                });
                final ImageView finalQr_code = qr_code;
                final ImageView finalQr_iv = qr_iv;
                final String finalQr_img = qr_img;
                // With no background URL nothing is loaded and no snapshot is saved, so diskPath
                // keeps whatever value it had before.
                if (!TextUtils.isEmpty(pic)) {
                    RpcEngine.loadBitmapAsync(pic, 0, new RpcEngine.OnBitmapDownloadedListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onDownloaded(int status, Bitmap b) {
                            try {
                                finalQr_code.setImageBitmap(b);
                                // Without a QR URL the snapshot is taken as soon as the background
                                // is set; otherwise it waits for the QR bitmap.
                                if (!TextUtils.isEmpty(finalQr_img)) {
                                    RpcEngine.loadBitmapAsync(finalQr_img, 0, new RpcEngine.OnBitmapDownloadedListener() {
                                        @Override
                                        public void onStart() {
                                            if (loadingDialog == null) {
                                                loadingDialog = LoadingDialog.createDefault(view.getContext());
                                                loadingDialog.show();
                                            } else if (loadingDialog.isShowing()) {
                                                loadingDialog.show();
                                            }
                                        }

                                        @Override
                                        public void onDownloaded(int status, Bitmap b) {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            try {
                                                finalQr_iv.setImageBitmap(b);
                                                saveLayoutToDisk(fl_cache_image);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    saveLayoutToDisk(fl_cache_image);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }

        }


        // In image mode every icon was made disabled above, so the top grid stays empty and is
        // left unconfigured.
        for (IconItem iconItem : shareIconItems) {
            if (iconItem.enabled) {
                iconItemsTop.add(iconItem);
            } else {
                iconItemsBottom.add(iconItem);
            }
        }

        // The grid is exactly as wide as its columns, 70dp times the icon count: three icons give
        // 210dp and three columns.
        if (!iconItemsTop.isEmpty()) {
            GridView gridView = view.findViewById(R.id.share_btn_layout_platform);
            gridView.getLayoutParams().width = BitmapUtils.dpToPx(getContext(), 70)
                    * iconItemsTop.size();
            gridView.setNumColumns(iconItemsTop.size());
            gridView.setColumnWidth(BitmapUtils.dpToPx(getContext(), 70));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            ShareAdapter adapter = new ShareAdapter(iconItemsTop);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The popup is dismissed before the share is sent. The item's channelType
                    // picks the action, and both listeners then get the item's packageName rather
                    // than its code.
                    dismissPopup();
                    if (shareBean == null) {
                        return;
                    }
                    IconItem iconItem = (IconItem) parent.getItemAtPosition(position);
                    shareToChannel(iconItem.channelType, view);
                    if (globalClickListener != null) {

                        globalClickListener.onItemClick2(layoutType, iconItem.packageName, shareBean.url, shareBean.link);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick2(layoutType, iconItem.packageName, shareBean.url, shareBean.link);
                    }
                }
            });
        }

        if (!iconItemsBottom.isEmpty()) {
            GridView gridView = view.findViewById(R.id.share_btn_layout_function);
            gridView.getLayoutParams().width = BitmapUtils.dpToPx(getContext(), 70)
                    * iconItemsBottom.size();
            gridView.setNumColumns(iconItemsBottom.size());
            gridView.setColumnWidth(BitmapUtils.dpToPx(getContext(), 70));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Poster popups (imageMode) use a different adapter for the function row; the click
            // handling is the same in both cases.
            if (imageMode) {
                ShareAdapterNew shareAdapterNew = new ShareAdapterNew(iconItemsBottom);
                gridView.setAdapter(shareAdapterNew);
            } else {
                ShareAdapter adapter = new ShareAdapter(iconItemsBottom);
                gridView.setAdapter(adapter);
            }


            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismissPopup();
                    if (shareBean == null) {
                        return;
                    }
                    IconItem iconItem = (IconItem) parent.getItemAtPosition(position);
                    shareToChannel(iconItem.channelType, view);

                    if (globalClickListener != null) {

                        globalClickListener.onItemClick2(layoutType, iconItem.packageName, shareBean.url, shareBean.link);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick2(layoutType, iconItem.packageName, shareBean.url, shareBean.link);
                    }
                }
            });
        }
    }

    /**
     * Builds a ShareInfo from the bean's base fields, overlays the per-channel bean through
     * fillShareInfo, and sends it to ShareHandler using that handler's platform ids. WeChat,
     * Moments and Weibo also post a sticky ShareTask, and every handled code records a
     * "share_channel_click" event. Codes 6, 7 and 10 have no case here, so those items act only
     * through the click listeners.
     */
    private void shareToChannel(int channelType, final View anchor) {
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = shareBean.title;
        shareInfo.description = shareBean.desc;
        shareInfo.target = shareBean.link;
        shareInfo.image = shareBean.imgUrl;
        shareInfo.shareType = shareBean.shareType;
        shareInfo.diskPath = shareBean.diskPath;
        shareInfo.userName = shareBean.userName;
        shareInfo.pagePath = shareBean.pagePath;
        shareInfo.isMini = shareBean.isMini;

        switch (channelType) {
            case 0: // 微信好友
                if (shareBean.weixin != null) {
                    // The fields are blanked on the channel bean as well as on ShareInfo, because
                    // fillShareInfo skips empty values; clearing only ShareInfo would let the
                    // channel title come back in the overlay.
                    if (imageMode) {
                        shareInfo.title = "";
                        shareInfo.description = "";
                        shareBean.weixin.title = "";
                        shareBean.weixin.desc = "";
                    }
                    fillShareInfo(shareBean.weixin, shareInfo);
                }
                shareHandler.share(0, shareInfo);
                // Posted as sticky, so a subscriber that registers after this point, once the
                // share has left the app, still receives the task.
                EventBus.getDefault().postSticky(new ShareTask(shareBean.getShareId(), String.valueOf(shareBean.getTaskId())));

                {
                    // share_id is added only when the option type is non-empty, while page_name
                    // and option_type are always put, even when null.
                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("page_name", shareBean.getPageName());
                    trackMap.put("option_type", shareBean.getOptionType());
                    if (shareBean.getOptionType() != null && !shareBean.getOptionType().equals("")) {
                        trackMap.put("share_id", shareBean.getShareId());
                    }
                    trackMap.put("channel_name", "微信");
                    // trackShare gets the same map before the Tracker event is built, so any
                    // entries it adds also end up in the event.
                    trackShare(trackMap);
                    TrackEvent.Builder eventBuilder = TrackEvent.track();
                    eventBuilder.setValue(trackMap);
                    Tracker.trackEventObject("share_channel_click", eventBuilder.build());
                }
                break;
            case 1: // 朋友圈
                if (shareBean.weixin_timeline != null) {
                    if (imageMode) {
                        shareInfo.title = "";
                        shareInfo.description = "";
                        shareBean.weixin_timeline.title = "";
                        shareBean.weixin_timeline.desc = "";
                    }
                    fillShareInfo(shareBean.weixin_timeline, shareInfo);
                }
                shareHandler.share(1, shareInfo);
                EventBus.getDefault().postSticky(new ShareTask(shareBean.getShareId(), String.valueOf(shareBean.getTaskId())));

                {
                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("page_name", shareBean.getPageName());
                    trackMap.put("option_type", shareBean.getOptionType());
                    if (shareBean.getOptionType() != null && !shareBean.getOptionType().equals("")) {
                        trackMap.put("share_id", shareBean.getShareId());
                    }
                    trackMap.put("channel_name", "朋友圈");
                    trackShare(trackMap);
                    TrackEvent.Builder eventBuilder = TrackEvent.track();
                    eventBuilder.setValue(trackMap);
                    Tracker.trackEventObject("share_channel_click", eventBuilder.build());
                }
                break;
            case 2: // QQ
                if (shareBean.qq != null) {
                    fillShareInfo(shareBean.qq, shareInfo);
                }
                // QQ uses channel code 2 but ShareHandler platform 3, the same offset noted in
                // loadIconItems.
                shareHandler.share(3, shareInfo);

                {
                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("page_name", shareBean.getPageName());
                    trackMap.put("option_type", shareBean.getOptionType());
                    if (shareBean.getOptionType() != null && !shareBean.getOptionType().equals("")) {
                        trackMap.put("share_id", shareBean.getShareId());
                    }
                    trackMap.put("channel_name", "QQ");
                    trackShare(trackMap);
                    TrackEvent.Builder eventBuilder = TrackEvent.track();
                    eventBuilder.setValue(trackMap);
                    Tracker.trackEventObject("share_channel_click", eventBuilder.build());
                }
                break;
            case 3: // QQ空间
                if (shareBean.qzone != null) {
                    fillShareInfo(shareBean.qzone, shareInfo);
                }
                shareHandler.share(4, shareInfo);

                {
                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("page_name", shareBean.getPageName());
                    trackMap.put("option_type", shareBean.getOptionType());
                    if (shareBean.getOptionType() != null && !shareBean.getOptionType().equals("")) {
                        trackMap.put("share_id", shareBean.getShareId());
                    }
                    trackMap.put("channel_name", "QQ空间");
                    trackShare(trackMap);
                    TrackEvent.Builder eventBuilder = TrackEvent.track();
                    eventBuilder.setValue(trackMap);
                    Tracker.trackEventObject("share_channel_click", eventBuilder.build());
                }
                break;
            case 4: // 微博
                if (shareBean.weibo != null) {
                    if (imageMode) {
                        shareBean.weibo. title = "";
                        shareBean.weibo. desc = "";
                        shareInfo.title = "";
                        shareInfo.description = "";
                    }
                    fillShareInfo(shareBean.weibo, shareInfo);
                    // Outside image mode, Weibo article shares replace the description with the
                    // title, while other object types get the title followed by the link unless
                    // the title already contains "http". For example title "A" and target "T" give
                    // "AT", and a null title counts as "".
                    if (!imageMode && shareBean.getShareObjectType() == 0) {
                        shareInfo.description = shareInfo.title;
                    }
                }
                if (!imageMode && shareBean.getShareObjectType() != 0) {
                    if(shareInfo.target != null && (shareInfo.title == null || !shareInfo.title.contains("http"))){
                        shareInfo.description =  (shareInfo.title == null ? "" : shareInfo.title) + shareInfo.target;
                    }else {
                        shareInfo.description =  shareInfo.title ;
                    }
                }
                shareHandler.share(5, shareInfo);
                EventBus.getDefault().postSticky(new ShareTask(shareBean.getShareId(), String.valueOf(shareBean.getTaskId())));
                {
                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("page_name", shareBean.getPageName());
                    trackMap.put("option_type", shareBean.getOptionType());
                    if (shareBean.getOptionType() != null && !shareBean.getOptionType().equals("")) {
                        trackMap.put("share_id", shareBean.getShareId());
                    }
                    trackMap.put("channel_name", "微博");
                    trackShare(trackMap);
                    TrackEvent.Builder eventBuilder = TrackEvent.track();
                    eventBuilder.setValue(trackMap);
                    Tracker.trackEventObject("share_channel_click", eventBuilder.build());
                }
                break;
            case 5: // 复制链接
                // The link is copied as plain text. Any Throwable is swallowed, and the toast
                // appears only when the clipboard service was found, though the track event is
                // recorded either way.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null) {
                        ClipData clipData = ClipData.newPlainText(null, shareInfo.target);
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable t) {
                }

                {
                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("page_name", shareBean.getPageName());
                    trackMap.put("option_type", shareBean.getOptionType());
                    if (shareBean.getOptionType() != null && !shareBean.getOptionType().equals("")) {
                        trackMap.put("share_id", shareBean.getShareId());
                    }
                    trackMap.put("channel_name", "文字链接");
                    trackShare(trackMap);
                    TrackEvent.Builder eventBuilder = TrackEvent.track();
                    eventBuilder.setValue(trackMap);
                    Tracker.trackEventObject("share_channel_click", eventBuilder.build());
                }
                break;
            // imageMode is set before the popup is reopened, because setupContentView reads it to
            // choose the bottom-grid adapter; the layout is picked by object type and the stored
            // channels are reused.
            case 8: // 生成海报
                dismissPopup();
                imageMode = true;
                if (shareBean.getShareObjectType() == 0) {
                    showPopup(anchor, channels, R.layout.model_share_pop_image_article);
                } else if (shareBean.getShareObjectType() == 1) {
                    showPopup(anchor, channels, R.layout.model_share_pop_image_product);
                } else {
                    showPopup(anchor, channels, R.layout.model_share_pop_image);
                }
                {
                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("page_name", shareBean.getPageName());
                    trackMap.put("option_type", shareBean.getOptionType());
                    if (shareBean.getOptionType() != null && !shareBean.getOptionType().equals("")) {
                        trackMap.put("share_id", shareBean.getShareId());
                    }      trackMap.put("channel_name", "海报分享");
                    trackShare(trackMap);
                    TrackEvent.Builder eventBuilder = TrackEvent.track();
                    eventBuilder.setValue(trackMap);
                    Tracker.trackEventObject("share_channel_click", eventBuilder.build());
                }
                break;
            // Saving runs on RpcEngine's executor using the path captured in shareInfo when this
            // method started; it uses the clicked item's view for its context.
            case 9: // 保存到相册
                dismissPopup();
                RpcEngine.execute(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.saveImageToGallery(anchor.getContext(), shareInfo.diskPath);
                    }
                });

                {
                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("page_name", shareBean.getPageName());
                    trackMap.put("option_type", shareBean.getOptionType());
                    if (shareBean.getOptionType() != null && !shareBean.getOptionType().equals("")) {
                        trackMap.put("share_id", shareBean.getShareId());
                    }
                    trackMap.put("channel_name", "海报保存");
                    trackShare(trackMap);
                    TrackEvent.Builder eventBuilder = TrackEvent.track();
                    eventBuilder.setValue(trackMap);
                    Tracker.trackEventObject("share_channel_click", eventBuilder.build());
                }
                break;
        }
    }

    /**
     * Hook called with the track map just before each channel's "share_channel_click" event is
     * built; its body is empty here.
     */
    public static void trackShare(HashMap<String, Object> trackMap) {
        //case: 全局埋点
    }


    /**
     * Grid clicks report the popup's layoutType, the clicked icon's packageName (such as "weixin"
     * or "key_save_sdcard"), and the bean's url and link.
     */
    public interface OnItemClickListener {
        void onItemClick2(int layoutType, String packageName, String url, String link);


    }
}
