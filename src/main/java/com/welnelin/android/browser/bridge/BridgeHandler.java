package com.welnelin.android.browser.bridge;

/**
 * Defines a handler for bridge messages.
 */
public interface BridgeHandler {

	/**
	 * Sends a call to the page's JavaScript, with the callback id for its reply.
	 */
	void callJsHandler(String method, String data, String callback);

	Result handle(String method, Message message);

	class Result {

	}
}
