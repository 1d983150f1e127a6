/*
 * Stand-in for the Tongdun fraud-detection SDK (cn.tongdun.android.shell), which no registry
 * serves: only the members the app calls. The SDK gathers a device fingerprint and hands out a
 * "black box" token that the app's server checks with Tongdun; this stand-in makes the token
 * locally: a random id made once per install, with the app package and the time of the call.
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FMAgent {
    public static final String ENV_PRODUCTION = "production";

    private static final String PREFS = "cn.tongdun.android.shell";
    private static final String KEY_DEVICE_ID = "device_id";
    private static String environment;

    /**
     * Sets the environment and makes the device id ahead of the first token.
     */
    public static synchronized void init(Context context, String env) {
        environment = env;
        deviceId(context.getApplicationContext());
    }

    /**
     * The black box: a Base64 token of "device id|package|environment|seconds".
     */
    public static synchronized String onEvent(Context context) {
        Context app = context.getApplicationContext();
        String token = deviceId(app) + "|" + app.getPackageName() + "|"
                + (environment != null ? environment : ENV_PRODUCTION) + "|"
                + System.currentTimeMillis() / 1000;
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String deviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
