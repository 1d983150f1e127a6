/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves: only the members
 * the app calls. It queues tracking requests (Matomo HTTP API
 * query strings) and sends them in batches to the URL it was built with: on dispatch, and by
 * itself at most every two minutes while requests come in. Requests that can't be sent stay queued
 * (the oldest are dropped past 1000).
 */
package org.matomo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {
    private static final int MAX_QUEUED = 1000;
    private static final long DISPATCH_INTERVAL_MS = 120_000L;
    private static final ExecutorService DISPATCHER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Matomo-dispatch");
        thread.setDaemon(true);
        return thread;
    });

    private final String apiUrl;
    private final int siteId;
    private final String visitorId;
    private final String applicationBaseUrl;
    private final String resolution;
    private final LinkedList<String> queue = new LinkedList<>();
    private long lastDispatch = System.currentTimeMillis();
    private boolean dispatching;

    Tracker(Matomo matomo, TrackerBuilder builder) {
        this.apiUrl = builder.apiUrl;
        this.siteId = builder.siteId;
        Context context = matomo.getContext();
        SharedPreferences prefs = context.getSharedPreferences("org.matomo.sdk", Context.MODE_PRIVATE);
        String key = "tracker." + builder.trackerName + ".visitorId";
        String id = prefs.getString(key, null);
        if (id == null) {
            // A visitor id is 16 hex characters.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString(key, id).apply();
        }
        this.visitorId = id;
        this.applicationBaseUrl = "https://" + context.getPackageName() + "/";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.resolution = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The base that relative screen paths are resolved against: https://PACKAGE/.
     */
    public String getApplicationBaseURL() {
        return applicationBaseUrl;
    }

    /**
     * Queues one request with the given Matomo API parameters, adding the site, visitor and
     * time ones.
     */
    public void track(Map<String, String> params) {
        // Only these parameters are added in this stub; the library also adds others, such as the
        // user agent and language.
        Uri.Builder query = new Uri.Builder()
                .appendQueryParameter("idsite", String.valueOf(siteId))
                .appendQueryParameter("rec", "1")
                .appendQueryParameter("apiv", "1")
                .appendQueryParameter("_id", visitorId)
                .appendQueryParameter("res", resolution)
                .appendQueryParameter("cdt", String.valueOf(System.currentTimeMillis() / 1000));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                query.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        boolean due;
        synchronized (queue) {
            queue.add(query.build().toString());
            while (queue.size() > MAX_QUEUED) {
                queue.removeFirst();
            }
            // A dispatch starts only when a request is queued after the interval has passed, so
            // queued requests wait for the next track() or dispatch(); the library's dispatcher
            // sends on its own every interval.
            due = System.currentTimeMillis() - lastDispatch >= DISPATCH_INTERVAL_MS;
        }
        if (due) {
            dispatch();
        }
    }

    /**
     * Sends the queued requests now, in the background.
     */
    public void dispatch() {
        final List<String> batch;
        synchronized (queue) {
            lastDispatch = System.currentTimeMillis();
            if (dispatching || queue.isEmpty()) {
                return;
            }
            dispatching = true;
            batch = new ArrayList<>(queue);
        }
        DISPATCHER.execute(() -> {
            boolean sent = send(batch);
            synchronized (queue) {
                if (sent) {
                    // Only what was sent leaves the queue; later requests stay for the next batch.
                    for (String request : batch) {
                        if (!queue.isEmpty() && queue.getFirst() == request) {
                            queue.removeFirst();
                        }
                    }
                }
                dispatching = false;
            }
        });
    }

    private boolean send(List<String> batch) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("requests", new JSONArray(batch));
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
