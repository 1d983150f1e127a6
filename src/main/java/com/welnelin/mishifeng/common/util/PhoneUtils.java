/*
 * Device and screen helpers used across the app: immersive system UI flags, screen and status bar
 * sizes, memory checks, notch detection, a persisted device id, dp conversion, MD5 hex and the
 * one-key phone number lookup. hasNotch tries the platform DisplayCutout first on API 28 and
 * above, then falls back to a vendor probe chosen from Build.MANUFACTURER. deviceId and phoneInfo
 * are static and shared by all callers. deviceId is filled once and cached both in memory and in
 * SharedPreferences; phoneInfo holds the last parsed one-key login result.
 */
package com.welnelin.mishifeng.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.vod.upload.common.utils.StringUtil;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.welnelin.android.common.utils.NetUtil;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.OneKeyLoginPhoneInfo;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneUtils {

    /**
     * Null until getDeviceId2 first fills it; after that it is returned as is for the life of the
     * process.
     */
    protected static String deviceId;
    /**
     * Set in getPhoneNumber's success branch and overwritten on each later success.
     */
    protected static OneKeyLoginPhoneInfo phoneInfo;
    public static void setImmersiveFlags(View decorView) {
        // The LAYOUT_ flags lay content out behind both bars, so it does not resize when they hide
        // or show. IMMERSIVE lets an edge swipe bring the bars back, and they stay until the flags
        // are applied again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics from the default display; widthPixels follows the current orientation,
        // so it swaps with height on rotation.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    public static int getStatusBarHeight(Context context) {

        int result = 0;

        try {

            // Looks up the platform's own status_bar_height dimen by name. An id of 0 means not
            // found and leaves the result at 0, as does any exception.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {

                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取手机总内存
     */
    public static long getTotalMemory(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // totalMem is reported in bytes.
        am.getMemoryInfo(info);
        return info.totalMem;
    }
    /**
     * 小米刘海屏判断
     */
    private static boolean hasMiuiNotch(Activity activity) {
        boolean ret = false;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method  method = cls.getMethod("getInt", String.class, int.class);
            // Reads the ro.miui.notch system property through SystemProperties.getInt by
            // reflection, with a default of 0. Only the value 1 counts as a notch, and any
            // reflection failure leaves false.
            ret = (Integer)method.invoke(cls, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    public static void setImmersiveMode(Activity activity) {

        // A null activity is ignored.
        if (activity != null) {
            setImmersiveFlags(activity.getWindow().getDecorView());
        }
    }

    public static boolean isLowMemoryDevice(Context context) {
        // Reads total memory through the application instance; below 3,500,000,000 bytes counts as
        // low. A device reporting 3 GB (3,221,225,472 bytes) returns true, and one reporting 4 GB
        // returns false.
        long size = getTotalMemory(BaseApplication.getInstance());
        return size < 3500000000L;
    }
    /**
     * 判断页面栈里是否大于2个页面
     *
     */
    public static boolean hasMultipleActivitiesRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task. It returns true when that task holds more than two
        // activities, so a stack of exactly two returns false.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
            if(runningTaskInfo.numActivities>2){
                return true;
            }
        }
        return false;

    }
    /**
     * 判断手机是否安装微信
     */
    public static boolean isWeChatInstalled(Context context) {
        // 获取所有安装的应用程序的信息（参数为flag标记位）
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                // 获取应用包名
                String packName = packageInfos.get(i).packageName;
                // The package name must match com.tencent.mm exactly.
                if (packName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // heightPixels follows the current orientation, as in getScreenWidth.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    /**
     * 打开微信
     */
    public static void openWeChat(Context context){
        try {
            Uri uri = Uri.parse("weixin://");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * oppo真刘海 判断
     */
    private static boolean hasOppoNotch(Activity activity) {

        // A system feature declared by the vendor's build; false on devices that don't declare it.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 是否存在刘海屏 true:存在 false:不存在
     */
    public static boolean hasNotch(Activity activity) {
        boolean ret = false;
        WindowInsets windowInsets;
        // DisplayCutout exists from API 28; a non-null cutout on the root insets settles the
        // answer as true. The insets are null until the decor view is attached, so a call made too
        // early falls through to the manufacturer checks.
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout displayCutout = null;
            try {
                windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    displayCutout = windowInsets.getDisplayCutout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (displayCutout != null) {
                return true;
            }
        }

        String MANUFACTURER = Build.MANUFACTURER;
        // With no manufacturer string there is nothing to probe, so the answer is false.
        if (StringUtil.isEmpty(MANUFACTURER)) {
            return false;
        }
        // The manufacturer name, compared ignoring case, picks one vendor probe. The third branch
        // sends two names to the same probe, and manufacturers not listed keep false.
        if (MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            ret = hasHuaweiNotch(activity);
        } else if (MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            ret = hasMiuiNotch(activity);
        } else if (MANUFACTURER.equalsIgnoreCase("oppo") || MANUFACTURER.equalsIgnoreCase("realme")) {
            ret = hasOppoNotch(activity);
        } else if (MANUFACTURER.equalsIgnoreCase("vivo")) {
            ret = hasVivoNotch(activity);
        }
        return ret;
    }
    /**
     * Vivo 是否有刘海屏
     */
    private static boolean hasVivoNotch(Activity activity) {
        boolean ret = false;
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
           // Calls the vendor FtFeature.isFeatureSupport with the mask passed here and returns its
           // Boolean; any reflection failure leaves false.
           Object object =  get.invoke(FtFeature, 0x00000020);
            ret = (Boolean) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     *  获取设备ID  使用androidId，如果androidId与已知BUG值匹配，则使用基于设备硬件信息生成id
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId2(Context context) {
        // Lazy initialisation with a double check: once the id is cached, the outer check skips
        // locking.
        if (deviceId == null) {

            synchronized (context) {
                if (deviceId == null) {
                    SharedPreferences preferences = context.getSharedPreferences("gank_device_id.xml", Context.MODE_PRIVATE);
                    // A stored id wins, so the id stays the same across launches until app data is
                    // cleared.
                    String id = preferences.getString("gank_device_id", null);
                    if (id != null) {
                        deviceId = id;
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // Any Android ID other than that fixed string becomes a name-based
                            // UUID of its UTF-8 bytes, so the same Android ID always yields the
                            // same id.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                // With the fixed Android ID and READ_PHONE_STATE granted, the
                                // telephony device id is hashed the same way. A random UUID is
                                // used when that device id is null.
                                final String hardwareId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                deviceId = hardwareId != null ? UUID.nameUUIDFromBytes(hardwareId.getBytes("utf8")).toString() : UUID.randomUUID().toString();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // The charset is looked up by name at run time, so its checked
                            // exception is rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                        // Persists what deviceId holds now, so later launches read it back in the
                        // stored-id branch.
                        preferences.edit().putString("gank_device_id", deviceId).apply();
                    }
                }
            }
        }
        return deviceId;
    }

    public static int dp2px(Context context,float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int)(dp*scale+0.5f);
    }

    /**
     * True on a 2G or 3G mobile connection, where pictures are sent smaller.
     */
    public static boolean isWeakNetwork(Context context) {
        // Only the exact strings "2G" and "3G" from NetUtil.updateNetworkType count as weak; any
        // other string returns false.
        String type = NetUtil.updateNetworkType(context);
        return "2G".equals(type) || "3G".equals(type);
    }
    /**
     * 华为刘海屏判断
     */
    private static boolean hasHuaweiNotch(Activity activity) {
        try {
            ClassLoader cl = activity.getClassLoader();
            // Loads the vendor HwNotchSizeUtil through the activity's class loader and calls its
            // static hasNotchInScreen. Where the class is absent, the exception yields false.
            Class HwNotchSizeUti = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUti.getMethod("hasNotchInScreen");
            return (boolean)get.invoke(HwNotchSizeUti);
        } catch (Exception e) {
            return false;
        }
    }
    public static String md5(String string) {
                
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset, which is UTF-8 on Android.
            md5.update(string.getBytes());
            byte[] bytes = md5.digest();
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Two digits a byte, so 0x0a gives "0a", as in the standard MD5 hex.
                result.append(String.format("%02x", 0xff & bytes[i]));
            }
            return result.toString();
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when no MD5 algorithm is available; the caller then gets an empty string.
        return "";
    }

    /**
     * Called only on getPhoneNumber's success branch, with the parsed info.
     */
    public interface onGetPhoneNumFinished{
        void onPhoneInfoReady(OneKeyLoginPhoneInfo phoneInfo);
    }

    public static void getPhoneNumber(Bundle bundle, onGetPhoneNumFinished onGetPhoneNumFinished){
        // The SDK answers through this callback. Code 1022 takes the parse branch; any other code
        // sends the user to the login route with the given bundle.
        OneKeyLoginManager.getInstance().getPhoneInfo((code, result) -> {
            Gson gson = new Gson();
            if (1022 == code) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Round-trips the result through JSONObject, so malformed text fails as a
                    // JSONException, which is caught and printed, before Gson maps it to
                    // OneKeyLoginPhoneInfo.
                    Object  object = jsonObj.toString();
                    phoneInfo = gson.fromJson((String) object, OneKeyLoginPhoneInfo.class);
                    if(onGetPhoneNumFinished!=null){
                        onGetPhoneNumFinished.onPhoneInfoReady(phoneInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The bundle is changed in place, so the caller's bundle carries loginType 1 and
                // canBack to the login route.
                bundle.putInt("loginType",1);
                boolean canBack = false;
                if(BaseApplication.getInstance().getCurrentActivity()!=null){
                    // canBack starts true only when the current activity's class name contains
                    // MainActivity.
                    canBack = BaseApplication.getInstance().getCurrentActivity().getLocalClassName().contains("MainActivity");

                }

                // The event is posted before navigation starts.
                EventBus.getDefault().post(new NotifyEvent(-293));
                // Back is allowed only from MainActivity and only when the isForceLogin preference
                // is false. When that preference is unset it defaults to true, so back is blocked.
                bundle.putBoolean("canBack",canBack&&!PreferenceUtils.getBoolean("isForceLogin",true));
                JumpService.navigate("/user/login",bundle);

            }
        });
    }
}
