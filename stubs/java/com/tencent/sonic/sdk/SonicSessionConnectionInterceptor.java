/*
 * Stand-in for Tencent VasSonic (com.tencent.sonic.sdk), which no registry serves: the members the
 * app calls, written from its callers. A session fetches its page (through a connection that an
 * interceptor may supply) while the web view starts, keeps it in a disk cache, and hands it to the
 * client as data or as the answer to the page request.
 */
package com.tencent.sonic.sdk;

import android.content.Intent;

/**
 * Supplies the connection that fetches a session's page.
 */
public abstract class SonicSessionConnectionInterceptor {
    public abstract SonicSessionConnection getConnection(SonicSession session, Intent intent);
}
