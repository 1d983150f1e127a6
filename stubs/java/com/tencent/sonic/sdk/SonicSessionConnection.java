/*
 * Stand-in for Tencent VasSonic (com.tencent.sonic.sdk), which no registry serves: the members the
 * app calls, written from its callers. A session fetches its page (through a connection that an
 * interceptor may supply) while the web view starts, keeps it in a disk cache, and hands it to the
 * client as data or as the answer to the page request.
 */
package com.tencent.sonic.sdk;

import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Fetches a session's page.
 */
public abstract class SonicSessionConnection {
    protected final SonicSession session;
    protected final Intent intent;

    public SonicSessionConnection(SonicSession session, Intent intent) {
        this.session = session;
        this.intent = intent == null ? new Intent() : intent;
    }

    /**
     * @return the HTTP status, or a negative code when no connection was made
     */
    public abstract int connect();

    public abstract InputStream getResponseStream();

    public abstract Map<String, List<String>> getResponseHeaderFields();

    public abstract void disconnect();

    /**
     * The page over HTTP, with the runtime's cookies and user agent.
     */
    public static class Http extends SonicSessionConnection {
        private HttpURLConnection connection;

        public Http(SonicSession session, Intent intent) {
            super(session, intent);
        }

        @Override
        public int connect() {
            try {
                SonicRuntime runtime = SonicEngine.getInstance().getRuntime();
                connection = (HttpURLConnection) new URL(session.srcUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(15000);
                String cookie = runtime.getCookie(session.srcUrl);
                if (!TextUtils.isEmpty(cookie)) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                String userAgent = runtime.getUserAgent();
                if (!TextUtils.isEmpty(userAgent)) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                return connection.getResponseCode();
            } catch (IOException e) {
                return SonicSession.ERROR_CONNECT;
            }
        }

        @Override
        public InputStream getResponseStream() {
            try {
                return connection == null ? null : connection.getInputStream();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public Map<String, List<String>> getResponseHeaderFields() {
            return connection == null ? null : connection.getHeaderFields();
        }

        @Override
        public void disconnect() {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
