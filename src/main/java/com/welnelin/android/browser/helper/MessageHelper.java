/*
 * Sends a reply back to page script through a WebView. sendResponse builds a JSON envelope holding
 * the response id, the status and the data. It escapes that envelope so it fits inside a
 * single-quoted script string, then passes it to WebViewJavascriptBridge._handleMessageFromNative.
 * The script runs through evaluateJavascript, and falls back to loading a javascript: URL if that
 * call throws.
 */
package com.welnelin.android.browser.helper;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

import timber.log.Timber;

public class MessageHelper {
    private static final String TAG = MessageHelper.class.getSimpleName();

    /**
     * A null view does nothing. If evaluateJavascript throws, the script is loaded as a
     * javascript: URL instead, and that URL load is also reported to the analytics helper. The
     * callback is not used on the fallback path.
     */
    private static void evaluateScript(WebView view, String script, ValueCallback<String> callback) {
        if (view == null) {
            return;
        }
        try {
            view.evaluateJavascript(script, callback);
        } catch (Throwable ignore) {
            String newUrlString = "javascript:" + script;
            view.loadUrl(newUrlString);
            SensorsDataAutoTrackHelper.loadUrl2(view, newUrlString);
        }
    }

    /**
     * Escapes backslash, single quote, CR, LF and the U+2028/U+2029 separators, any of which would
     * end or break the single-quoted literal the JSON is placed in. For example, it's becomes
     * it\'s. Double quotes are left alone because the literal uses single quotes.
     */
    private static String escapeJavaScriptString(String value) {
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }

    /**
     * responseId and status are quoted as JSON strings, but data is inserted raw, so it must
     * already be valid JSON; null or empty data becomes {}. For id "7", status "ok" and data [1],
     * the envelope is {"responseId":"7","responseData":{"status":"ok","data":[1]}}.
     */
    public static void sendResponse(WebView view, String responseId, String status, String data) {
        StringBuilder json = new StringBuilder();
        json.append("{\"responseId\":");
        json.append(JSONObject.quote(responseId));
        json.append(",");
        json.append("\"responseData\":{");
        json.append("\"status\":");
        json.append(JSONObject.quote(status));
        json.append(",");
        json.append("\"data\":");
        if (data == null || data.isEmpty()) {
            json.append("{}");
        } else {
            json.append(data);
        }
        json.append("}");
        json.append("}");
        StringBuilder response = new StringBuilder();
        response.append("WebViewJavascriptBridge._handleMessageFromNative");
        response.append("('");
        response.append(escapeJavaScriptString(json.toString()));
        response.append("');");
        Timber.tag(TAG).d("response: %s", response.toString());
        MessageHelper.evaluateScript(view, response.toString(), null);
    }

}
