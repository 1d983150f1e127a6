/*
 * Ties a bridge callback id to a BridgeHandler. handleMessage forwards a message to the handler by
 * its handler name and returns null when there is no handler; onCallback is an empty hook.
 */
package com.welnelin.android.browser.bridge;

public class Callback {

    protected final String callbackId;
    protected final BridgeHandler handler;

    protected Callback(BridgeHandler handler, String callbackId) {
        this.handler = handler;
        this.callbackId = callbackId;
    }

    public void onCallback(String method, String data) {
    }

    public BridgeHandler.Result handleMessage(Message message) {
        return handler != null ? handler.handle(message.getHandlerName(), message) : null;
    }
}
