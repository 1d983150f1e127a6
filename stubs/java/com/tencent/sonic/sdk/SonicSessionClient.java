/*
 * Stand-in for Tencent VasSonic (com.tencent.sonic.sdk), which no registry serves: the members the
 * app calls, written from its callers. A session fetches its page (through a connection that an
 * interceptor may supply) while the web view starts, keeps it in a disk cache, and hands it to the
 * client as data or as the answer to the page request.
 */
package com.tencent.sonic.sdk;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The web view's side of a session.
 */
public abstract class SonicSessionClient {
    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    /**
     * The web view is set up: the session loads the page into it.
     */
    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    public void pageFinish(String url) {
        if (session != null) {
            session.onClientPageFinished(url);
        }
    }

    /**
     * The session's answer to the web view's request for url, or null to let it load by itself.
     */
    public Object requestResource(String url) {
        return session == null ? null : session.onClientRequestResource(url);
    }

    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers);
}
