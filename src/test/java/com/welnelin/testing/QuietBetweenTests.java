package com.welnelin.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

/**
 * Before each test's application starts: the HTTP calls an earlier test left running in the app's
 * client are cancelled and waited for, and what they posted to the main looper is dropped, so no
 * answer reaches the screens of a test that has ended.
 */
public class QuietBetweenTests implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field field = Class.forName("com.welnelin.android.arch.http.RetrofitService").getDeclaredField("httpClient");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            if (client != null) {
                client.dispatcher().cancelAll();
                for (int i = 0; i < 100 && client.dispatcher().runningCallsCount() > 0; i++) {
                    Thread.sleep(50);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedLooper.resetLoopers();
    }
}
