/*
 * A Robolectric lifecycle plugin whose one hook runs before each test's application is set up. The
 * order of steps matters. In-flight HTTP calls are cancelled and waited for before the loopers are
 * reset, so that messages their callbacks posted are among those dropped. The event bus is then
 * swapped for a new one, keeping only the MethodHandler subscribers. Last, FileProvider's root
 * cache is emptied. Any reflection that fails becomes an IllegalStateException and fails the
 * setup.
 */
package com.welnelin.testing;

import com.welnelin.android.browser.bridge.handler.MethodHandler;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Before each test's application starts: the HTTP calls an earlier test left running in the app's
 * client are cancelled and waited for, and what they posted to the main looper is dropped, so no
 * answer reaches the screens of a test that has ended; and the app gets a new event bus, so that no
 * event reaches them either; FileProvider forgets the roots of earlier tests' folders. The host
 * gets the default handler of uncaught exceptions that a phone's runtime has.
 */
public class QuietBetweenTests implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The analytics SDK's handler (SensorsDataExceptionHandler, installed at the first app
        // start) hands an uncaught exception on to the default handler it found, which a phone's
        // runtime always has; finding none, it calls System.exit(10), which would end the whole
        // test JVM when a call left by an earlier test fails off the main thread. The host's
        // handler prints the exception, as a JVM does.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Set only when no handler exists yet, so a handler already installed is kept.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        try {
            Field field = Class.forName("com.welnelin.android.arch.http.RetrofitService").getDeclaredField("httpClient");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            // Null when the app has not yet built its client, leaving nothing to cancel.
            if (client != null) {
                client.dispatcher().cancelAll();
                // Waits at most 100 times 50 ms, five seconds, for running calls to finish, then
                // goes on regardless.
                for (int i = 0; i < 100 && client.dispatcher().runningCallsCount() > 0; i++) {
                    Thread.sleep(50);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and skips the rest of the wait.
            Thread.currentThread().interrupt();
        }
        // Done after the wait, so what the cancelled calls posted is discarded with everything
        // else on the loopers.
        ShadowPausedLooper.resetLoopers();
        // A new process has a new event bus, and so has each test's application here: the screens
        // of earlier tests stay subscribed to the old one (Robolectric destroys none that a test
        // left open) and would act on this test's events, as would the plug-ins each application
        // installs anew; its sticky events stay with it; and its main-thread poster, which sends
        // itself one message at a time, waits for good for one dropped with the main looper's
        // messages, holding back every later event posted off the main thread. What the app
        // subscribes once per process goes over to the new bus: the handlers NativeBridge makes
        // when its class is loaded.
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            // Null when no bus was made yet, and then there is nothing to carry over.
            EventBus old = (EventBus) instance.get(null);
            if (old != null) {
                Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
                subscribers.setAccessible(true);
                List<Object> kept = new ArrayList<>();
                // EventBus changes its subscriber map while holding its own lock, so holding it
                // keeps the map steady during the scan.
                synchronized (old) {
                    for (Object subscriber : ((Map<?, ?>) subscribers.get(old)).keySet()) {
                        if (subscriber instanceof MethodHandler) {
                            kept.add(subscriber);
                        }
                    }
                }
                // Clearing the static instance makes the next getDefault() build a new bus.
                instance.set(null, null);
                for (Object subscriber : kept) {
                    EventBus.getDefault().register(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // FileProvider keeps each authority's roots, read once per process; each test's
        // application has folders of its own.
        try {
            Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            // Emptying the map makes roots be read again for the current test's application.
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
