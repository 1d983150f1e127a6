/*
 * Stand-in for Tencent VasSonic (com.tencent.sonic.sdk), which no registry serves: the members the
 * app calls, written from its callers. A session fetches its page (through a connection that an
 * interceptor may supply) while the web view starts, keeps it in a disk cache, and hands it to the
 * client as data or as the answer to the page request.
 */
package com.tencent.sonic.sdk;

public class SonicEngine {
    private static SonicEngine instance;
    private final SonicRuntime runtime;
    private final SonicConfig config;

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
        this.config = config;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine(runtime, config);
        }
        return instance;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SonicEngine::createInstance() needs to be called before SonicEngine::getInstance()!");
        }
        return instance;
    }

    public SonicRuntime getRuntime() {
        return runtime;
    }

    /**
     * Starts fetching the page; null for a URL the runtime does not take.
     */
    public SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
        if (url == null || !runtime.isSonicUrl(url) || !runtime.isNetworkValid()) {
            return null;
        }
        SonicSession session = new SonicSession(url, sessionConfig, runtime);
        session.start();
        return session;
    }
}
