/*
 * Drives the app under Robolectric as the system would. launch resolves the manifest's launcher
 * activity, and open builds each activity through its full setup, keeping every controller in
 * opened so that comeBack can replay a return to it and close can destroy it. follow and
 * deliverResult read the intents an activity started from its shadow, then open the next screen or
 * hand back a result. waitFor lets looper time pass while server answers arrive. The static side
 * starts one API server per sandbox, points the app's settings at it, and readies the device once
 * per test application.
 */
package com.welnelin.mishifeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.MSFFileUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would on Robolectric: starts the launcher activity of the manifest,
 * lets time pass, opens each activity the app starts, and hands results back to the activity that
 * asked for them.
 */
public class AppDriver {
    /**
     * Started lazily by server() and then kept for the rest of the sandbox's life.
     */
    private static ApiServer server;
    /** The application that readyDevice last readied the host for. */
    private static Application readied;
    /**
     * Controllers in the order this driver opened them. close walks the list newest first and then
     * empties it.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * The server replacement, once per run, on the port of the app's base URL setting, or on a
     * free one (the setting's override then points the app at it) when another run holds that.
     * Each Robolectric sandbox (one per graphics mode) has a server of its own, while the settings'
     * overrides are the JVM's: each call points them at this sandbox's server.
     */
    public static synchronized ApiServer server() throws IOException {
        if (server == null) {
            try {
                // The default port is tried first. If another run holds it, port 0 takes any free
                // port, and the properties below carry that port to the app.
                server = ApiServer.start(ApiServer.DEFAULT_PORT);
            } catch (BindException e) {
                server = ApiServer.start(0);
            }
        }
        // These are set on every call, because system properties belong to the JVM and another
        // sandbox may have pointed them at its own server.
        System.setProperty("api.base.url", server.baseUrl());
        System.setProperty("upload.host", "127.0.0.1:" + server.port());
        // buildTag is compared with this server's base URL. When they differ, it is set to that
        // URL, and the web host and HTTP client are set up again for this server.
        if (!server.baseUrl().equals(AppConst.buildTag)) {
            // this test's application started before the server did
            AppConst.buildTag = server.baseUrl();
            // A base URL ending in one or more slashes gives a web host without them.
            RouteMapped.webHost = server.baseUrl().replaceAll("/+$", "");
            HttpUtils.initClient(server.baseUrl(), AppConst.versionName, false);
        }
        // Robolectric gives each test a new Application, so a different instance means the device
        // setup must be done again for it.
        if (readied != RuntimeEnvironment.getApplication()) {
            readied = RuntimeEnvironment.getApplication();
            readyDevice(readied);
        }
        return server;
    }

    /**
     * Makes the host what a phone is for the app, once per test's application: Fresco on Java
     * buffers and the platform's decoder, since the pipeline's native libraries and its bitmap
     * reuse do not run on Robolectric (a native memory chunk stops the test JVM); external storage
     * mounted, where the app keeps its publish folders; an Android id, which names the files the
     * photo editor writes (Robolectric's is unset).
     */
    private static void readyDevice(Context context) {
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setImageDecoder((image, length, quality, options) -> {
                    Bitmap bitmap = BitmapFactory.decodeStream(image.getInputStream());
                    return new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(), quality,
                            image.getRotationAngle(), image.getExifOrientation());
                });
        // With native code off and the Java transcoder and BitmapFactory decoder set above, Fresco
        // works only with Java buffer memory.
        config.experiment().setNativeCodeDisabled(true);
        // Shutting down first lets this application's config replace one that an earlier test's
        // application set up.
        Fresco.shutDown();
        Fresco.initialize(context, config.build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The publish folders are made only after external storage is reported as mounted, since
        // they live there.
        MSFFileUtils.getInstance().initDirs();
        // A fixed Android id keeps the names of the photo editor's files the same in every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21d04b68");
    }

    /** Whether a shown text of the view holds the words. */
    public static boolean shows(View view, String words) {
        // A view that is null or not VISIBLE shows nothing. Its children are not searched either,
        // because a hidden parent hides them.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return true;
        }
        // Children are searched depth first, and the first match ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The answer envelope of a call to the server replacement; params as "key", "value", ... */
    public static JsonObject call(String method, String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        // Params go in pairs, so an odd count reads past the array's end. Each value is
        // URL-encoded as UTF-8 while keys are used as given, e.g. "q", "a b" gives q=a+b.
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        String base = AppDriver.server().baseUrl() + path;
        // GET puts the query in the URL, even when it is empty, leaving a bare ?. POST sends it as
        // a form body, and any other method sends no params.
        HttpURLConnection http = (HttpURLConnection) new URL("GET".equals(method) ? base + "?" + query : base).openConnection();
        http.setRequestMethod(method);
        if ("POST".equals(method)) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for an HTTP error status, so only successful answers
        // are parsed as a JSON object.
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public Activity launch() throws ReflectiveOperationException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager answers from the manifest Robolectric loaded, giving the activity
        // with the MAIN and LAUNCHER filter.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        return open(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws ReflectiveOperationException {
        // The intent must name a component. Its class is loaded by name and built with the intent,
        // and setup takes it through create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The screen this driver opened, left for another one and come back to, as when that one is closed. */
    public void comeBack(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                // Replays leaving and coming back: pause and stop, then restart, start and resume.
                // An activity this driver did not open is left as it is.
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /**
     * Destroys the screens this driver opened, the newest first, as the system does with screens
     * that are done: none stays subscribed to the app's events or keeps its state in the app's
     * statics for the tests that come after.
     */
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            try {
                // A screen the test already destroyed throws from its controller. The exception is
                // ignored so that the remaining screens are still closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        opened.clear();
    }

    /**
     * Lets up to timeout pass on the main looper, in steps, while the server answers, until
     * condition holds; false if it never did.
     */
    public boolean waitFor(BooleanSupplier condition, Duration timeout) throws InterruptedException {
        // Each round moves the looper clock 100 ms and sleeps 20 ms of real time for the server
        // threads. A 1 second timeout gives 11 rounds, at 0 through 1000.
        for (long waited = 0; waited <= timeout.toMillis(); waited += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The next activity of the app that was started, opened; null when none was. System screens
     * (such as a permission request) are passed over.
     */
    public Activity follow(Activity from) throws ReflectiveOperationException {
        Intent next;
        do {
            // Started intents are read and consumed in order. Those without a component, such as
            // system screens, are skipped, and the first one that names an activity is opened.
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : open(next);
    }

    /**
     * Hands a finished activity's result to the activity that started it for a result.
     */
    public void deliverResult(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult request;
        do {
            // Requests for a result are consumed until one names the finished activity's class, so
            // the caller must have started that class for a result. Any earlier requests are
            // dropped along the way.
            request = shadowOf(caller).getNextStartedActivityForResult();
        } while (request.intent.getComponent() == null
                || !request.intent.getComponent().getClassName().equals(finished.getClass().getName()));
        ShadowActivity shadow = shadowOf(finished);
        // The finished activity's result code and data go to the caller's onActivityResult through
        // its shadow.
        shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    public static File screenshot(Activity activity, File dir) throws IOException {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Width and height are at least 1, since a bitmap can't have a zero size and the decor
        // view may not have been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        // The file is named by the activity's simple class name, so a second shot of the same
        // screen in dir overwrites the first.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
