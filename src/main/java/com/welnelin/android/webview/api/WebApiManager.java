/*
 * Routes calls from page JavaScript to native handlers. createNativeApi wraps a WebView in an
 * object whose invokeNative method is exposed to JavaScript and forwards the API name, function
 * name and data string to callApi. callApi looks up a handler in a static map keyed by the view's
 * hash code plus the API name, holds each handler only weakly, and returns the handler's result or
 * null.
 */
package com.welnelin.android.webview.api;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.welnelin.android.webview.log.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WebApiManager {
    private final static String logTag = "WebApiManager";
    private final static HashMap<String, WeakReference<WebApi>> apiRefs = new HashMap<>();

    public static Object createNativeApi(WebView view) {
        return new InjectNativeApi(view);
    }

    public static String callApi(WebView view, String apiName, String method, String... args) {
        if (view == null) {
            return null;
        }
        try {
            // Prefixing the view's hash code keeps handlers of different WebViews with the same
            // API name apart, e.g. "12345_share".
            String key = view.hashCode() + "_" + apiName;
            if (apiRefs.containsKey(key)) {
                WeakReference<WebApi> weakReference = apiRefs.get(key);
                if (weakReference != null) {
                    WebApi api = weakReference.get();
                    if (api != null) {
                        return api.invoke(view, method, args);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure in lookup or invoke is logged and turned into a null result; appending
            // "" turns a null message into the text "null" for the log call.
            Log.e(logTag, t.getMessage() + "", t);
        }
        return null;
    }

    static class InjectNativeApi {
        /**
         * The weak reference keeps this object from holding the view reachable; once the view is
         * collected, get returns null and callApi returns null.
         */
        private final WeakReference<WebView> viewRef;

        InjectNativeApi(WebView view) {
            viewRef = new WeakReference<>(view);
        }

        @JavascriptInterface
        public String invokeNative(String apiName, String funcName, String data) {
            String res = WebApiManager.callApi(viewRef.get(), apiName, funcName, data);
            // JavaScript receives an empty string instead of null when no handler answers or the
            // view is gone.
            return res == null ? "" : res;
        }
    }
}
