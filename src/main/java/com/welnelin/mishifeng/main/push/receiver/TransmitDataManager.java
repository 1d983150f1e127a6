/*
 * Builds and reads the broadcast intents that carry push payloads within the app: createIntent
 * packs a Parcelable under one extra key that extractData reads back, and sendBroadcastData sends
 * the intent.
 */
package com.welnelin.mishifeng.main.push.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class TransmitDataManager {

    public static Intent createIntent(Context context, String action, Parcelable data) {
        Intent intent = new Intent(action);
        intent.putExtra("one_push_data", data);
        intent.addCategory(context.getPackageName());
        intent.putExtra("isPush", true);
        // The explicit component in this package means the broadcast is delivered only to that
        // receiver class.
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.welnelin.mishifeng.main.push.PushReceiver");
        intent.setComponent(componentName);
        return intent;
    }

    public static void sendBroadcastData(Context context, String action, Parcelable data) {
        context.sendBroadcast(createIntent(context, action, data));
    }

    public static <T extends Parcelable> T extractData(Intent intent) {
        return intent.getParcelableExtra("one_push_data");
    }

}
