/*
 * Gives Robolectric's package manager a com.tencent.mm package that the WeChat SDK accepts, then
 * carries messages both ways through the shadow application's queue of started activities. install
 * must run before the app's code asks the SDK whether WeChat is there. request pulls the app's
 * outgoing intent off that queue. answer sends a response through MMessageActV2 and hands back the
 * intent it started, for a test to pass to Robolectric.buildActivity. request and answer read the
 * same queue, and both consume what they read.
 */
package com.welnelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Plays WeChat on the host: its package, as the SDK checks it (WeChat's signature, its pay entry),
 * takes the app's requests, and its answers reach the app's wxapi entry activities as WeChat sends
 * them (the SDK's own Resp.toBundle and MMessageActV2).
 */
public final class WeChat {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChat() {
    }

    public static void install() throws ReflectiveOperationException {
        // The signature is read from the SDK's own private field, so the package carries whatever
        // value the SDK compares against; if the field is renamed, install throws
        // NoSuchFieldException.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = PACKAGE;
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = PACKAGE;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".plugin.wallet_index.ui.OrderHandlerUI");
        // Registers the package with Robolectric's shadow package manager, so later lookups of
        // com.tencent.mm find it with this signature and meta-data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The newest request the app handed to WeChat; null when none reached it. */
    public static Intent request() {
        Intent started;
        // Every poll removes an intent from the queue, so starts aimed at other packages are
        // dropped on the way, and a later call sees only intents started after the one returned.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && PACKAGE.equals(started.getComponent().getPackageName())) {
                return started;
            }
        }
        return null;
    }

    /** WeChat's answer as it starts the app's entry activity (".wxapi.WXEntryActivity" etc.). */
    public static Intent answer(BaseResp resp, String entry) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // entry is appended as it stands, so it must start with a dot: app package com.example
        // with ".wxapi.WXEntryActivity" targets com.example.wxapi.WXEntryActivity.
        args.targetClassName = app.getPackageName() + entry;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.content = "weixin://sendresp?appid=" + app.getPackageName();
        MMessageActV2.send(app, args);
        // The intent that MMessageActV2.send started is taken off the queue here, so a following
        // request() won't see it; null if the send started nothing.
        return shadowOf(app).getNextStartedActivity();
    }
}
