/*
 * Broadcast receiver whose onReceive does nothing with the intent it is given.
 */
package com.welnelin.mishifeng.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
