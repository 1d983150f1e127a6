/*
 * Shows a popup of share targets built from a comma-separated platform string. show() keeps one
 * static instance: it dismisses any existing popup and builds a new one around the ShareBean, and
 * the constructor initializes a ShareHandler with the app credentials. getIconItems turns the
 * platform string into IconItems, adding app-backed targets only when the handler reports them
 * available. initContentView sizes the grid from that list and maps each tapped item's type to a
 * ShareHandler channel or to a clipboard copy of the link.
 */
package com.welnelin.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.welnelin.vendor.auth.AuthConst;
import com.welnelin.vendor.share.ShareHandler;
import com.welnelin.vendor.share.model.ShareInfo;

import java.util.ArrayList;

public class SharePop extends AbsSharePop {

    /**
     * Holds the only popup created through show(), so a second call replaces rather than stacks.
     */
    private static SharePop instance;

    private ArrayList<IconItem> iconItems = new ArrayList<>();
    private ShareBean shareBean;
    private ShareHandler shareHandler;

    private SharePop(Activity activity, ShareBean shareBean) {
        super(activity);
        this.shareBean = shareBean;
        initShareHandler();
    }

    public static void show(Activity activity, ShareBean shareInfo, String platform) {
        if (null != instance) {
            instance.dismiss();
            instance = null;
        }
        instance = new SharePop(activity, shareInfo);
        // A newly created View, not one from the activity's layout, is passed as the parent.
        instance.show(new View(activity), platform);
    }

    public void show(View parent, String platform) {
        showPopup(parent, platform, R.layout.model_share_pop);
    }

    public void initShareHandler() {
        shareHandler = new ShareHandler(getActivity());
        shareHandler.init(AuthConst.APP_ID, AuthConst.APP_SECRET);
    }

    @Override
    protected ArrayList<IconItem> getIconItems(String platform) {
        // Cleared first so repeated calls rebuild the list rather than append duplicates.
        iconItems.clear();
        if (shareBean == null) {
            return iconItems;
        }
        if (TextUtils.isEmpty(platform)) {
            // An empty or null platform string falls back to WeChat friends, Moments and copy
            // link.
            platform = "weixin,weixin_timeline,copy_link";
        }
        String[] sharePlatforms = platform.split(",");
        // split drops trailing empty strings, so input made only of commas, such as ",,", yields a
        // zero-length array and an empty list.
        if (sharePlatforms.length <= 0) {
            return iconItems;
        }
        for (String p : sharePlatforms) {
            // Empty entries such as the middle one in "weixin,,qq" are skipped. Matching ignores
            // case, unknown names are ignored, and a repeated name adds its item twice.
            if (!TextUtils.isEmpty(p)) {
                // An item's type is its own index, not the handler channel: types 0, 1, 2, 3 and 4
                // are shared through channels 0, 1, 3, 4 and 5 respectively in onItemClick.
                switch (p.toLowerCase()) {
                    case "weixin":// 微信好友
                        if (shareHandler.isAvailable(0)) {
                            iconItems.add(new IconItem(0, "微信好友", R.drawable.ic_share_wechat, "weixin"));
                        }
                        break;
                    case "weixin_timeline":// 朋友圈
                        if (shareHandler.isAvailable(1)) {
                            iconItems.add(new IconItem(1, "朋友圈", R.drawable.ic_share_pyq, "weixin_timeline"));
                        }
                        break;
                    case "qq":
                        if (shareHandler.isAvailable(3)) {
                            iconItems.add(new IconItem(2, "QQ", R.drawable.ic_share_qq, "qq"));
                        }
                        break;
                    case "qzone":// QQ空间
                        if (shareHandler.isAvailable(4)) {
                            iconItems.add(new IconItem(3, "QQ空间", R.drawable.ic_share_qzone, "qzone"));
                        }
                        break;
                    case "weibo":
                        if (shareHandler.isAvailable(5)) {
                            iconItems.add(new IconItem(4, "微博", R.drawable.ic_share_weibo, "weibo"));
                        }
                        break;
                    case "copy_link":
                        // Copy link needs no installed app, so it is added without an availability
                        // check.
                        iconItems.add(new IconItem(5, "复制链接", R.drawable.ic_share_link, "copy_link"));
                        break;
                    case "image":
                        // "image" reuses type 5, so tapping it copies the link just as copy_link
                        // does.
                        iconItems.add(new IconItem(5, "分享图", R.drawable.ic_share_img, "copy_link"));
                        break;
                    default:
                        break;
                }
            }
        }
        return iconItems;
    }

    @Override
    protected void initContentView(View contentView) {
        View shareLayout = contentView.findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        GridView shareBtnLayout = (GridView) contentView.findViewById(R.id.share_btn_layout);
        // Columns equal the item count capped at 5: three items give three columns, seven give
        // five.
        shareBtnLayout.setNumColumns(iconItems.size() <= 5 ? iconItems.size() : 5);
        shareBtnLayout.setAdapter(new ShareAdapter());
        shareBtnLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before any sharing, even when there is no ShareBean.
                dismiss();
                if (shareBean == null) {
                    return;
                }
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.title = shareBean.title;
                shareInfo.description = shareBean.desc;
                shareInfo.target = shareBean.link;
                shareInfo.image = shareBean.imgUrl;
                // The cast requires ShareAdapter to return IconItem objects for each position.
                IconItem item = (IconItem) parent.getItemAtPosition(position);
                switch (item.type) {
                    case 0:
                        shareHandler.share(0, shareInfo);
                        break;
                    case 1:
                        shareHandler.share(1, shareInfo);
                        break;
                    case 2:
                        shareHandler.share(3, shareInfo);
                        break;
                    case 3:
                        shareHandler.share(4, shareInfo);
                        break;
                    case 4:
                        shareHandler.share(5, shareInfo);
                        break;
                    case 5:
                        try {
                            // Copies the share link as plain text with no label; the toast shows
                            // only if the copy succeeds, and any Throwable is swallowed.
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                ClipData clip = ClipData.newPlainText(null, shareInfo.target);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(getActivity(), "已复制", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Throwable e) {
                            // 复制失败时忽略
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
