/*
 * Receives calls from web page script through a JavaScript interface, parses each one into a
 * Message and routes it first to a fixed chain of MethodHandler instances, then to a switch on the
 * handler name. Each message gets its own Callback, built from the BridgeHandler and the message's
 * callback id, and that Callback delivers results back to the page on the main thread. The
 * activity and BridgeHandler are held weakly, so UI actions re-read the activity and return
 * quietly when it has been collected or is finishing. Anything that touches dialogs, toasts or the
 * activity lifecycle is posted to a shared main-looper Handler, because interface methods are
 * invoked off the UI thread.
 */
package com.welnelin.android.browser.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.browser.bridge.handler.AccountHandler;
import com.welnelin.android.browser.bridge.handler.DeviceHandler;
import com.welnelin.android.browser.bridge.handler.HardwareHandler;
import com.welnelin.android.browser.bridge.handler.MethodHandler;
import com.welnelin.android.browser.bridge.handler.SlideVerifyHandler;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.UpdateManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.welnelin.vendor.RpcEngine;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class NativeBridge {
    /**
     * Shared by every bridge instance and bound to the main looper, so each Runnable posted
     * through it runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled once in the static initializer and shared by all instances. dispatchToHandlers asks
     * the handlers in insertion order, and the first one that reports handled wins, so the order
     * of the add calls decides precedence.
     */
    private static ArrayList<MethodHandler> handlers = new ArrayList<>();

    static {
        handlers.add(new AccountHandler());
        handlers.add(new DeviceHandler());
        handlers.add(new HardwareHandler());
        handlers.add(new SlideVerifyHandler());
    }

    /**
     * Weak so the bridge does not keep a destroyed activity alive; get() can return null, which is
     * why each use checks it.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Read once per incoming message in callNative; if it has been cleared, that message's
     * callback is built with a null handler and never reaches the page.
     */
    private final WeakReference<BridgeHandler> handlerRef;

    public NativeBridge(Activity activity, WebView webView, BridgeHandler handler) {
        this.activityRef = new WeakReference<>(activity);
        new WeakReference<>(webView);
        this.handlerRef = new WeakReference<>(handler);
    }

    /**
     * Returns the first Result whose handled flag is set. Returns null when no handler claims the
     * message, including when a handler returns null, and the caller then falls through to its own
     * switch.
     */
    private MethodHandler.Result dispatchToHandlers(final Message message, final Callback callback) {
        for (MethodHandler handler : handlers) {
            MethodHandler.Result result = handler.handleMessage(message, callback);
            if (result != null && result.handled) {
                return result;
            }
        }
        return null;
    }

    /**
     * Entry point for page script. One string may hold several messages, which are handled in
     * order, each with a callback tied to its own callbackId.
     */
    @JavascriptInterface
    public void callNative(String msg) {
        Timber.d("handle message: %s", msg);
        for (Message message : Message.parseMessages(msg)) {
            handleMessage(message, createCallback(handlerRef.get(), message.callbackId));
        }
    }

    /**
     * The base onCallback runs first on the calling thread, and delivery to script is then posted
     * to the main thread. The lambda holds the handler captured here, so the BridgeHandler stays
     * reachable as long as the callback does, even though the bridge itself holds it weakly.
     */
    private Callback createCallback(final BridgeHandler handler, final String callbackId) {
        return new Callback(handler, callbackId) {
            @Override
            public void onCallback(String code, String message) {
                super.onCallback(code, message);
                if (handler != null) {
                    postToMain(() -> handler.callJsHandler(callbackId, code, message));
                }
            }
        };
    }

    private void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The MethodHandler chain is consulted before the switch, so a handler in the list can take
     * over any name below. Names the switch does not know go to default, which passes the message
     * to callback.handleMessage on the main thread.
     */
    private void handleMessage(final Message message, final Callback callback) {
        MethodHandler.Result result = dispatchToHandlers(message, callback);
        if (result != null && result.handled) {
            Timber.d("handled %s", message.getHandlerName());
            return;
        }
        switch (message.getHandlerName()) {
            case "getAppConfig": {
                // The stored config string is converted by StringUtils.toCamelCase before it is
                // returned as the callback's message.
                String config = Settings.getString("config");
                config = StringUtils.toCamelCase(config);
                callback.onCallback("success", config);
                break;
            }

            case "getAuthSignInfo": {
                // Only the page-supplied timestamp is signed; a missing key yields an empty string
                // from optString. The reply is the Gson JSON of whatever signParams returns.
                String timestamp = message.data.optString("timestamp");
                HashMap<String, String> params = new HashMap<>();
                params.put("timestamp", timestamp);
                Gson gson = new Gson();
                callback.onCallback("success", gson.toJson(HttpUtils.signParams(params)));
                break;
            }

            case "checkUpdate": {
                // Posted because UpdateManager is built on the activity, and the cast requires the
                // host to be a FragmentActivity. Success with a null message is sent once
                // checkUpdateManually returns; no update outcome is passed back.
                postToMain(() -> {
                    final Activity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    new UpdateManager((FragmentActivity) activity).checkUpdateManually();
                    callback.onCallback("success", null);
                });

                break;
            }

            case "requestPermission": {
                String title = message.data.optString("title");
                String authKey = message.data.optString("authKey");
                String content = message.data.optString("message");
                // Only the "notify" key is acted on; for any other authKey no dialog is shown and
                // no callback is sent.
                if ("notify".equals(authKey)) {
                    postToMain(() -> {
                        final Activity activity = activityRef.get();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Single-element array so the lambdas can write to it. Confirm, cancel and
                        // the negative button each set it. Because the dismiss listener also fires
                        // after every one of those, it answers only when none of them did, so the
                        // page gets exactly one reply.
                        final boolean[] answered = {false};
                        new AlertDialog.Builder(activity) //1.实例化
                                .setTitle(title) //2.设置对话框标题
                                .setMessage(content) //3.设置显示的内容
                                .setPositiveButton("确定", (dialog, which) -> {
                                    answered[0] = true;
                                    PermissionUtil.openNotificationSettings(activity);
                                    // The reply for the confirm path is left to
                                    // AnswerNotificationPermissionOnResume, started 300 ms after
                                    // the settings screen is opened. The flag stops the dismiss
                                    // listener from answering early with the state from before the
                                    // user visited settings.
                                    RpcEngine.postToMainDelayed(new AnswerNotificationPermissionOnResume(activity, callback), 300L);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                })
                                .setOnCancelListener(dialog -> {
                                    answered[0] = true;
                                    // The enabled state is formatted into a quoted string, for
                                    // example {"granted":"true"}, not a JSON boolean.
                                    callback.onCallback("success",
                                        String.format("{\"granted\":\"%s\"}",
                                                NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                                })
                                .setOnDismissListener(dialog -> {
                                    if (!answered[0]) {
                                        callback.onCallback("success",
                                            String.format("{\"granted\":\"%s\"}",
                                                NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                                    }
                                })
                                .setNegativeButton("取消", (dialog, which) -> {
                                    answered[0] = true;
                                    callback.onCallback("success",
                                            String.format("{\"granted\":\"%s\"}",
                                                    NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                })//7.设置取消按钮
                                .create()//创建AlertDialog对象
                                .show();//显示对话框
                    });
                }
                break;
            }
            case "checkPermission": {
                // Runs on the calling thread without posting. As with requestPermission, only the
                // "notify" key produces a reply.
                final Activity activity = activityRef.get();
                String authKey = message.data.optString("authKey");
                if ("notify".equals(authKey)) {
                    callback.onCallback("success",
                            String.format("{\"granted\":\"%s\"}",
                                    NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                }
                break;
            }

            case "switchTab": {
                String url = message.data.optString("url", "");
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    if (path != null) {
                        // 去掉路径的斜杠
                        if (path.contains("/")) {
                            path = path.replaceAll("/", "");
                        }
                    }
                    JumpService.openHomeTarget(path);
                    // The coupon code is read from the same URL. The plugin runs 1000 ms later
                    // with the activity that BaseApplication reports as current at that moment,
                    // not the bridge's own activity.
                    String couponBagCode = uri.getQueryParameter("coupon_bag_code");
                    if (!TextUtils.isEmpty(couponBagCode)) {
                        // 延迟调用优惠券插件
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PluginUtils.invokePlugin("popup", "getCouponBagPopupData", BaseApplication.getInstance().getCurrentActivity(),couponBagCode);
                                } catch (PluginException e) {
                                    // A PluginException is printed and swallowed, and nothing is
                                    // reported to the page.
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);
                    }
                }
                break;
            }
            case "navigateTo": {
                // No callback is sent, and an empty or missing url does nothing.
                String url = message.data.optString("url", "");
                if (!TextUtils.isEmpty(url)) {
                    JumpService.openScheme(url);
                }
                break;
            }
            case "redirectTo": {
                String url = message.data.optString("url", "");
                if (!TextUtils.isEmpty(url)) {
                    // The target is opened first, and this activity is then finished on the main
                    // thread, so the new screen replaces the current one instead of stacking on
                    // it.
                    JumpService.openScheme(url);
                    postToMain(() -> {
                        final Activity activity = activityRef.get();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.finish();
                    });
                }
                break;
            }

            case "navigateBack": {
                // The finishing check prevents calling finish twice when the page sends
                // navigateBack while the activity is already closing.
                postToMain(() -> {
                    Activity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.finish();
                });
                break;
            }

            case "showToast": {
                // Checked before posting; if the activity is gone, handleMessage returns with no
                // toast and no reply. The lambda then holds a strong reference to it until it
                // runs.
                final Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                postToMain(() -> {
                    JSONObject data = message.data;
                    if (data == null) {
                        return;
                    }
                    // Missing data or empty content shows nothing, and no reply is sent in either
                    // case.
                    String content = data.optString("content");
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
                });
                break;
            }

            case "toWeChat": {
                final Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                postToMain(() -> {
                    if (PhoneUtils.isWeChatInstalled(activity)) {
                        ToastUtils.showToast("正在打开微信，请稍等");
                        PhoneUtils.openWeChat(activity);
                    } else {
                        ToastUtils.showToast("抱歉，您还没有安装微信，请安装微信后打开");
                    }
                });
            }

            case "showAlert": {
                // The dialog is built later on the main thread by showAlertDialog, which sends the
                // reply when a button is pressed or the dialog is cancelled.
                final Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                postToMain(() -> {
                    showAlertDialog(activity, message, callback);
                });
                break;
            }
            // These refresh, loading and navigation-bar requests are passed to
            // callback.handleMessage on the main thread, the same treatment the default branch
            // gives unknown names.
            case "enableRefresh":
            case "disableRefresh":
            case "stopRefresh":

            case "showLoading":
            case "hideLoading":

            case "setNavigationBar":
            case "addNavigationBarMenu":
            case "removeNavigationBarMenu": {
                postToMain(() -> callback.handleMessage(message));
                break;
            }
            case "showShare": {
                final Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                postToMain(() -> {
                    JSONObject data = message.data;
                    Timber.e("参数->%s", data);
                    if (data == null) {
                        return;
                    }
                    try {
                        // The bean is filled by Gson from the page JSON. Its extras field is
                        // itself a JSON string, parsed separately for shareId and pageName.
                        ShareBean bean = new Gson().fromJson(data.toString(), ShareBean.class);
                        String shareId = "";
                        String pageName = "";
                        if (bean.extras != null && !bean.extras.equals("")) {
                            JSONObject jsonObject = new JSONObject(bean.extras);
                            shareId = jsonObject.optString("shareId");
                            pageName = jsonObject.optString("pageName");
                        }
                        // 分享小程序的兼容处理
                        JSONObject jsonObject = new JSONObject(data.toString());
                        boolean isMiniProgram = jsonObject.optBoolean("isMini");
                        String imgUrl = jsonObject.optString("imgUrl");
                        String userName = jsonObject.optString("userName");
                        String pagePath = jsonObject.optString("pagePath");
                        bean.isMini = isMiniProgram;
                        bean.imgUrl = imgUrl;
                        bean.userName = userName;
                        bean.pagePath = pagePath;

                        // Falls back to the share title when extras did not supply a page name.
                        // The option type then depends on a literal comparison with one page name,
                        // and every other page gets the second type.
                        if (pageName.equals("")) {
                            pageName = bean.title;
                        }
                        bean.setPageName(pageName);
                        bean.setShareId(shareId);
                        if (pageName.equals("店铺详情")) {
                            bean.setOptionType("店铺详情");
                        } else {
                            bean.setOptionType("专题");
                        }
                        // Recorded before the permission request, so a share is tracked even if
                        // the user then denies storage access.
                        TrackManager.trackShare(pageName, bean.getOptionType(), shareId, null);

                        // Storage permissions are requested before sharing. On denial, a dialog
                        // offers to open the app settings page; the share is not retried
                        // afterwards.
                        PermissionManager.Builder builder = PermissionManager.with(activity);
                        builder.setListener((granted, permissions, grantResults, requestCode) -> {
                            if (granted) {
                                ShareUtils.share(activity, bean);
                            } else {
                                androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                build.setTitle("权限申请");
                                build.setMessage("需要您提供文件读写权限，才能分享\n请在\"设置->权限\"中开启");
                                build.setPositiveButton("去设置", (dialog, which) -> {
                                    PermissionManager.openAppSettings(activity);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                });
                                build.setNegativeButton("取消", null);
                                build.show();
                            }
                        });
                        builder.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        builder.request();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                break;
            }
            case "userUpgradeTask": {
                JSONObject data = message.data;
                String url = data.optString("link");
                int taskId = data.optInt("id");
                int browseTime = data.optInt("browse_duration");
                int eventType = data.optInt("event_type");
                // An event_type of 4 sets the countdown flag for the opened link. An event_type of
                // 8 takes the notification branch below instead and never opens the link.
                boolean isShowCountdown =( eventType == 4);
                if ( eventType == 8) {
                    postToMain(() -> {
                        final Activity activity = activityRef.get();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Same one-reply scheme as requestPermission, but with a fixed title and
                        // message.
                        final boolean[] answered = {false};
                        new AlertDialog.Builder(activity) //1.实例化
                                .setTitle("打开通知权限") //2.设置对话框标题
                                .setMessage("请打开通知权限获取积分哦~") //3.设置显示的内容
                                .setPositiveButton("确定", (dialog, which) -> {
                                    answered[0] = true;
                                    PermissionUtil.openNotificationSettings(activity);
                                    RpcEngine.postToMainDelayed(new AnswerNotificationPermissionOnResume(activity, callback), 300L);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                })
                                .setOnCancelListener(dialog -> {
                                    answered[0] = true;
                                    callback.onCallback("success",
                                        String.format("{\"granted\":\"%s\"}",
                                                NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                                })
                                .setOnDismissListener(dialog -> {
                                    if (!answered[0]) {
                                        callback.onCallback("success",
                                            String.format("{\"granted\":\"%s\"}",
                                                NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                                    }
                                })
                                .setNegativeButton("取消", (dialog, which) -> {
                                    answered[0] = true;
                                    callback.onCallback("success",
                                            String.format("{\"granted\":\"%s\"}",
                                                    NotificationManagerCompat.from(activity).areNotificationsEnabled()));
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                })//7.设置取消按钮
                                .create()//创建AlertDialog对象
                                .show();//显示对话框
                    });
                    // Leaving here skips the URL building, so the event_type 8 path sends only the
                    // permission reply.
                    break;
                }
                // Example: link "x/task", id 7, browse_duration 30 and event_type 4 give the path
                // plus isShowCountdown=true, task_id=7, browse_duration=30 and event_type=4,
                // encoded by URLBuilder. Missing integers become 0.
                URLBuilder uInfo = new URLBuilder();
                uInfo.appendPath(url);
                uInfo.appendParam("isShowCountdown", isShowCountdown ? String.valueOf(true) :String.valueOf(false));
                uInfo.appendParam("task_id",String.valueOf(taskId));
                uInfo.appendParam("browse_duration",String.valueOf(browseTime));
                uInfo.appendParam("event_type",String.valueOf(eventType));
                JumpService.openScheme(uInfo.toString());
                break;
            }
            case "sendMessage": {
                JSONObject data = message.data;
                if (data == null) {
                    break;
                }
                data.optString("type");
                Timber.e("sendMessage=======%s",data.toString());
                try {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // The verification fields sit in a nested "data" object and are re-keyed, for
                    // example csessionid to session_id and nc_token to token. They are posted as a
                    // sticky event, so a subscriber that registers afterwards still receives them.
                    data = (JSONObject) data.opt("data");
                    String sessionId = data.optString("csessionid");
                    String value = data.optString("value");
                    String sig = data.optString("sig");
                    String token = data.optString("nc_token");
                    hashMap.put("session_id", sessionId);
                    hashMap.put("value", value);
                    hashMap.put("sig", sig);
                    hashMap.put("token", token);
                    EventBus.getDefault().postSticky(new NotifyEvent(-292, hashMap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The activity is finished whether or not the event was posted, because the try
                // block swallows any exception first.
                final Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                break;
            }
            case "saveImageToPicture" : {
                final Activity activity = activityRef.get();
                postToMain(() -> {
                    // The permission request is made against the activity BaseApplication reports
                    // as current, while the save listener and the denial dialog use the bridge's
                    // activity, captured before posting.
                    PermissionManager.Builder builder = PermissionManager.with(BaseApplication.getInstance().getCurrentActivity());
                    builder.setListener((granted, permissions, grantResults, requestCode) -> {
                        if (granted) {
                            // The image URL from "img" is loaded asynchronously, and
                            // SaveImageToGalleryListener receives both this bridge and the
                            // activity.
                            RpcEngine.loadBitmapAsync(message.data.optString("img"), 0, new SaveImageToGalleryListener(this, activity));
                        } else {
                            androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(activity);
                            build.setTitle("权限申请");
                            build.setMessage("需要您提供文件读写权限，才能保存图片\n请在\"设置->权限\"中开启");
                            build.setPositiveButton("去设置", (dialog, which) -> {
                                PermissionManager.openAppSettings(activity);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            });
                            build.setNegativeButton("取消", null);
                            build.show();
                        }
                    });
                    builder.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    builder.request();
                });
                break;
            }

            default: {
                // Any name not matched above reaches callback.handleMessage on the main thread.
                postToMain(() -> {
                    callback.handleMessage(message);
                });
            }
        }
    }

    /**
     * Returns without a dialog or reply when data is null or content is empty. Only the first two
     * btns entries are used. A single entry becomes the positive button. With two entries, the
     * first becomes the negative button and the second the positive one, so
     * [{"text":"A"},{"text":"B"}] places A as negative and B as positive. Each click replies with
     * the clicked entry's JSON object as a string.
     */
    private void showAlertDialog(Activity activity, Message message, Callback callback) {
        final JSONObject data = message.data;
        if (data == null) {
            return;
        }
        String title = data.optString("title");
        String content = data.optString("content");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        JSONArray btns = data.optJSONArray("btns");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
        if (btns != null && btns.length() > 0) {
            final int length = btns.length();
            for (int i = 0; i < Math.min(2, btns.length()); i++) {
                final JSONObject object = btns.optJSONObject(i);
                if (i == 0) {
                    if (length == 1) {
                        builder.setPositiveButton(object.optString("text", ""), (dialog, which) -> {
                            callback.onCallback("success", object.toString());
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                    } else if (length == 2) {
                        builder.setNegativeButton(object.optString("text", ""), (dialog, which) -> {
                            callback.onCallback("success", object.toString());
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                    }
                } else {
                    builder.setPositiveButton(object.optString("text", ""), (dialog, which) -> {
                        callback.onCallback("success", object.toString());
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                }
            }
        } else {
            // Without buttons, a default confirm button with no listener closes the dialog and
            // sends no reply.
            builder.setPositiveButton("确定", null);
        }
        // Back press or a touch outside cancels the dialog and replies success with a null
        // message; button clicks do not trigger this listener.
        builder.setOnCancelListener(dialog -> callback.onCallback("success", null));
        builder.show();
    }
}
