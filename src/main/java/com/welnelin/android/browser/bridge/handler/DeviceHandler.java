/*
 * Serves device and storage bridge calls. These cover route config, a key-value store in the
 * private "browser_storage" preferences file, a hand-built system-info JSON, location, a captcha
 * screen and a comment keyboard. Most cases answer the callback before returning. Location may
 * answer later from a locate listener, and securityGuard and showKeyboard hop to the current
 * activity's UI thread and answer from there. The udid is cached in a static field, so one lookup
 * serves every instance in the process. Unlisted names leave the returned Result unhandled.
 */
package com.welnelin.android.browser.bridge.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.browser.R;
import com.welnelin.android.browser.bridge.Callback;
import com.welnelin.android.browser.bridge.Message;
import com.welnelin.android.browser.util.SoftHideKeyBoardUtil;
import com.welnelin.android.common.utils.AppUtil;
import com.welnelin.android.common.utils.NetUtil;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.UpdateManager;
import com.welnelin.mishifeng.common.locate.LocationResult;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.repository.CaptchaRepository;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.AppVersionUtil;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class DeviceHandler implements MethodHandler {

    private CaptchaRepository captchaRepository = CaptchaRepository.getInstance();
    /**
     * Process-wide cache of the device udid, filled by the first getSystemInfo call that finds it
     * null or empty.
     */
    private static String udid;

    @Override
    public Result handleMessage(Message message, final Callback callback) {
        Result result = new Result();
        switch (message.getHandlerName()) {
            case "getNativePath":
                callback.onCallback("success", RouteMapped.buildConfigJson());
                result.handled = true;
                break;
            case "getStorage":
                // Reads the same private preferences file that setStorage writes, and an unknown
                // key answers with an empty string rather than null.
                SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences("browser_storage", Context.MODE_PRIVATE);
                String key = message.data.optString("key", "");
                String data = preferences.getString(key, "");
                callback.onCallback("success", data);
                result.handled = true;
                break;
            case "setStorage":
                SharedPreferences preferences1 = BaseApplication.getInstance().getSharedPreferences("browser_storage", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences1.edit();
                // A missing key or data is stored under, or as, an empty string. apply() writes to
                // disk asynchronously, but the in-memory value is visible to an immediate
                // getStorage.
                editor.putString(message.data.optString("key", ""), message.data.optString("data", ""));
                editor.apply();
                callback.onCallback("success", null);
                result.handled = true;
                break;
            case "getSystemInfo":
                // If the lookup returns empty again, the cache stays empty and the next call
                // retries.
                if (TextUtils.isEmpty(udid)) {
                    udid = AccountUtils.getDeviceUdid();
                }
                // Every field is emitted as a JSON string, including numeric ones. navBarH is the
                // dimension in pixels as float text such as "48.0", and version takes the form
                // v<APP_VERSION>(<ENV>): for example, 1.2 and prod give "v1.2(prod)".
                String info = "{\"platform\":\"android\",\"device\":\"" + Build.MODEL + "\",\"net\":\"" + NetUtil.getNetworkType(BaseApplication.getInstance()) + "\",\"udid\":\"" + udid
                        + "\",\"osVersion\":\"" + Build.VERSION.RELEASE
                        + "\",\"navBarH\":\"" + BaseApplication.getInstance().getResources().getDimension(R.dimen.toolbar_height_status_bar_h5)
                        + "\",\"versionName\":\"" + AppUtil.getVersionName(BaseApplication.getInstance()) + "\",\"version\":\"" + String.format("v%s(%s)", AppConst.APP_VERSION, AppConst.ENV)
                        + "\",\"versionCode\":\"" + AppVersionUtil.getVersionCode(BaseApplication.getInstance())
                        + "\",\"newVersion\":\"" + PreferenceUtils.getString(UpdateManager.lastCheckVersionName, "") + "\",\"blackBox\":\"" + PreferenceUtils.getString("tong_dun_black_box", "") + "\",\"env\":\"" + AppConst.ENV + "\"}";
                callback.onCallback("success", info);
                result.handled = true;
                break;
            case "getLocationInfo":
                // Types 1 to 4 may trigger a fresh fix. Type 0 (the default when data or type is
                // absent) and any other value answer at once with the last known location JSON.
                int type = message.data != null ? message.data.optInt("type", 0) : 0;
                result.handled = true;
                if (type < 1 || type > 4) {
                    callback.onCallback("success", LocateUtils.toJson());
                    break;
                }
                // Without a live activity, or without both fine and coarse location permission,
                // the cached JSON is returned instead of locating.
                final Activity activity = BaseApplication.getInstance().getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    callback.onCallback("success", LocateUtils.toJson());
                    break;
                }
                if (!AppUtil.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) || !AppUtil.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    callback.onCallback("success", LocateUtils.toJson());
                    break;
                }
                // Types 3 and 4 accept an existing cached fix, while types 1 and 2 always locate
                // again.
                if ((type == 3 || type == 4) && LocateUtils.getLastLocation() != null) {
                    callback.onCallback("success", LocateUtils.toJson());
                    break;
                }
                // onLocateFailed is empty, so a failed fix sends the page no reply.
                LocateUtils.locate(0, new LocateUtils.OnLocateListener() {
                    @Override
                    public void onLocateFailed() {

                    }

                    @Override
                    public void onLocated(int isCache, LocationResult locationResult, City city) {
                        // The reply is read back through LocateUtils.toJson rather than built from
                        // locationResult, giving the same shape as the other branches.
                        callback.onCallback("success", LocateUtils.toJson());
                    }
                });
                break;
            case "securityGuard":
                // With no live activity there is no reply, and runOnUiThread starts the verify
                // screen on the activity's UI thread whatever thread the bridge call came on.
                final Activity captchaActivity = BaseApplication.getInstance().getCurrentActivity();
                if (captchaActivity == null || captchaActivity.isFinishing()) {
                    break;
                }
                captchaActivity.runOnUiThread(() -> showCaptchaVerify(captchaActivity, callback));
                break;
            case "showKeyboard":
                try {
                    final Activity keyboardActivity = BaseApplication.getInstance().getCurrentActivity();
                    if (keyboardActivity == null || keyboardActivity.isFinishing()) {
                        break;
                    }
                    // The request data is converted through its JSON text into the keyboard config
                    // bean. A null data object or a mismatched shape lands in the catch below and
                    // is only logged.
                    final SoftHideKeyBoardUtil.KeyBoardConfigBean bean = new Gson().fromJson(message.data.toString(), SoftHideKeyBoardUtil.KeyBoardConfigBean.class);
                    keyboardActivity.runOnUiThread(() -> SoftHideKeyBoardUtil.getInstance().attach(keyboardActivity).show(bean, (content) -> {
                        // Each value passes through String.valueOf and then JSONObject.quote, so a
                        // null becomes the quoted text "null" and quotes or backslashes in the
                        // typed content are escaped.
                        callback.onCallback("success", String.format("{\"content\":%s,\"reply_to\":%s,\"userName\":%s,\"reply_pid\":%s,\"id\":%s}",
                                JSONObject.quote(String.valueOf(content)), JSONObject.quote(String.valueOf(bean.getReplyTo())),
                                JSONObject.quote(String.valueOf(bean.getUserName())), JSONObject.quote(String.valueOf(bean.getReplyPid())),
                                JSONObject.quote(String.valueOf(bean.getId()))));
                        result.handled = true;
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

    private void showCaptchaVerify(Activity activity, Callback callback) {
        // Back press and result code 0 both answer "success" with no data. Only code 1 carries
        // data: the result map serialised by Gson.
        VerifyActivity.startSimpleVerifyUI(activity, VerifyType.NOCAPTCHA, "0335", null, new IActivityCallback() {
            @Override
            public void onNotifyBackPressed() {
                callback.onCallback("success", null);
            }

            @Override
            public void onResult(int i, Map map) {
                // Result codes other than 0 and 1 send no reply.
                switch (i) {
                    case 0:
                        callback.onCallback("success", null);
                        break;
                    case 1:
                        callback.onCallback("success", new Gson().toJson(map));
                        break;
                }
            }
        });
    }
}
