/*
 * Parses a JSON array of bridge messages into Message objects that hold a handler name, a callback
 * id and a data object.
 */
package com.welnelin.android.browser.bridge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message {
	public String callbackId;
	public String handlerName;
	public JSONObject data;

	public String getHandlerName() {
		return handlerName;
	}

	public static ArrayList<Message> parseMessages(String messageJson) {
		ArrayList<Message> messages = new ArrayList<>();
		// Parse errors are printed and swallowed, so the caller gets the messages read so far, or
		// an empty list for invalid JSON.
		try {
			JSONArray array = new JSONArray(messageJson);
			for (int i = 0; i < array.length(); i++) {
                Message m = new Message();
				JSONObject jsonObject = array.optJSONObject(i);
				// Missing keys default to "", and a missing or non-object data gives null.
				m.handlerName = jsonObject.optString("handlerName", "");
				m.callbackId = jsonObject.optString("callbackId", "");
				m.data = jsonObject.optJSONObject("data");
				messages.add(m);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return messages;
	}
}
