/*
 * Stand-in for Tencent VasSonic (com.tencent.sonic.sdk), which no registry serves: the members the
 * app calls, written from its callers. A session fetches its page (through a connection that an
 * interceptor may supply) while the web view starts, keeps it in a disk cache, and hands it to the
 * client as data or as the answer to the page request.
 */
package com.tencent.sonic.sdk;

public class SonicSessionConfig {
    SonicCacheInterceptor cacheInterceptor;
    SonicSessionConnectionInterceptor connectionInterceptor;

    private SonicSessionConfig() {
    }

    public static class Builder {
        private final SonicSessionConfig config = new SonicSessionConfig();

        public Builder setCacheInterceptor(SonicCacheInterceptor interceptor) {
            config.cacheInterceptor = interceptor;
            return this;
        }

        public Builder setConnectionInterceptor(SonicSessionConnectionInterceptor interceptor) {
            config.connectionInterceptor = interceptor;
            return this;
        }

        public SonicSessionConfig build() {
            return config;
        }
    }
}
