/*
 * Turns a JSON array carried in a bridge message into toolbar menu entries. For each array item it
 * reads an id, a title, an icon value and a color, and drops items without a positive id or a
 * non-empty title. It then picks the icon: an icon value starting with "http" is kept only as
 * iconUrl, a known keyword maps to a bundled drawable, and any other value gets a drawable drawn
 * from the title text. The "setting" keyword adds a red-point drawable driven by a stored flag,
 * plus a click listener that clears that flag. Each entry also keeps the raw item JSON and the
 * message callback id in its extras map.
 */
package com.welnelin.android.browser.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.core.content.res.ResourcesCompat;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.browser.R;
import com.welnelin.android.browser.bridge.Message;
import com.welnelin.android.browser.util.ColorUtils;
import com.welnelin.mishifeng.common.UpdateManager;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.widget.RedPointDrawable;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.common.widget.TextDrawable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicMenuHelper {
    /**
     * Returns null when the message has no data, or when the key holds a missing or empty array.
     * Otherwise it returns a list, which is empty if every item is skipped. Only the first
     * maxCount array slots are read, and skipped slots still count toward that limit: with
     * maxCount 3 and items [bad, ok, ok, ok], only two entries come back. A maxCount of zero or
     * less gives an empty list.
     */
    public ArrayList<SimpleToolbar.MenuEntity> parseMenuEntities(Context context, Message message, String key,
                                                                 int maxCount) {
        if (message.data == null) {
            return null;
        }
        JSONArray menuList = message.data.optJSONArray(key);
        if (menuList != null && menuList.length() > 0) {
            ArrayList<SimpleToolbar.MenuEntity> menuList2 = new ArrayList<>();
            for (int i = 0; i < Math.min(maxCount, menuList.length()); i++) {
                JSONObject menuObject = menuList.optJSONObject(i);
                if (menuObject != null) {
                    SimpleToolbar.MenuEntity menu = new SimpleToolbar.MenuEntity();
                    menu.extras = new HashMap<>();
                    menu.id = menuObject.optInt("id", -1);
                    // A missing id defaults to -1, so absent, zero and negative ids all skip the
                    // item.
                    if (menu.id <= 0) {
                        continue;
                    }
                    menu.title = menuObject.optString("text", "");
                    // Items whose text is missing or empty are skipped, so every kept entry has a
                    // title.
                    if (TextUtils.isEmpty(menu.title)) {
                        continue;
                    }
                    menu.iconUrl = menuObject.optString("icon", "");
                    // The color string goes through ColorUtils.formatColor with "#000000" as its
                    // default argument. The result is parsed again further down, but only for text
                    // icons.
                    menu.color = ColorUtils.formatColor(menuObject.optString("color"), "#000000");
                    // Any icon value starting with "http", including "https", gets neither iconRes
                    // nor icon here; all other values are treated as keywords. An empty icon
                    // string falls through to the default branch.
                    if (!menu.iconUrl.startsWith("http")) {
                        switch (menu.iconUrl) {
                            case "share":
                                menu.iconRes = R.drawable.ic_btn_share;
                                break;
                            case "nav_partager":
                                menu.iconRes = R.drawable.nav_partager;
                                break;
                            case "search":
                                menu.iconRes = R.drawable.ic_btn_search;
                                break;
                            case "service":
                                menu.iconRes = R.drawable.ic_btn_service;
                                break;
                            case "setting":
                                // The settings icon wraps the bundled drawable in a
                                // RedPointDrawable placed at the end edge and centred vertically.
                                // Its dot is shown while the stored missingVersionsToolbar flag is
                                // true.
                                RedPointDrawable drawable = new RedPointDrawable(context,
                                        ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_btn_setting,
                                                null));
                                drawable.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                                drawable.setShowPoint(PreferenceUtils.getBoolean(UpdateManager.missingVersionsToolbar, false));
                                menu.icon = drawable;
                                // The listener is stored in extras under a string key rather than
                                // set on a MenuItem. On click it hides the dot, clears the stored
                                // flag so later parses also start without the dot, tracks an
                                // event, and returns false, so the click is not reported as
                                // consumed.
                                menu.extras.put("MenuItem.OnMenuItemClickListener",
                                        (MenuItem.OnMenuItemClickListener) item -> {
                                            drawable.setShowPoint(false);
                                            PreferenceUtils.putBoolean(UpdateManager.missingVersionsToolbar, false);
                                            Tracker.trackEventValue("c_my_setting", "");
                                            return false;
                                        });
                                break;
                            case "bg_back":
                                menu.iconRes = R.drawable.ic_browser_nav_bridge_back;
                                break;
                            case "bg_more":
                                menu.iconRes = R.drawable.ic_browser_nav_bridge_more;
                                break;
                            // Unknown keywords get a drawable of the title text in menu.color. If
                            // Color.parseColor rejects that color, black is used instead. The
                            // isEmpty check always passes here, because empty titles were skipped
                            // above.
                            default:
                                if (!TextUtils.isEmpty(menu.title)) {
                                    int color;
                                    try {
                                        color = Color.parseColor(menu.color);
                                    } catch (Throwable ignore) {
                                        color = Color.BLACK;
                                    }
                                    menu.icon = new TextDrawable(context, menu.title, color);
                                }
                                break;
                        }
                    }
                    // Every kept entry, whatever its icon kind, stores the item's full JSON text
                    // and the message's callbackId in extras.
                    menu.extras.put("data", menuObject.toString());
                    menu.extras.put("callbackId", message.callbackId);
                    menuList2.add(menu);
                }
            }
            return menuList2;
        }
        return null;
    }
}
