/*
 * Fetches a Weibo user's profile by uid and access token and gives it to a listener as JSON.
 * fetchUserInfo calls onStart on the caller's thread and runs the HTTP request on RpcEngine's
 * background executor. It then posts back to the main thread to deliver onSuccess with the parsed
 * body, or onError.
 */
package com.welnelin.vendor.auth.helper;

import android.util.Log;

import com.welnelin.vendor.RpcEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaAuthService {

    /**
     * The synchronized modifier only covers scheduling the work, because the request itself runs
     * later on another thread.
     */
    public synchronized void fetchUserInfo(final String uid, final String accessToken, final DataListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        RpcEngine.execute(new Runnable() {
            @Override
            public void run() {
                // The token and uid are put into the query string as they are, with no URL
                // encoding.
                final String response = RpcEngine.requestString(String.format("https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s", accessToken, uid));
                RpcEngine.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // An empty body is reported as onError with an empty message.
                            if (!response.isEmpty()) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // The status code passed here is always 200, whatever the
                                    // server actually answered.
                                    listener.onSuccess(200, json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("vendor.auth", e.getMessage(), e);
                                    // String.valueOf turns a null exception message into the text
                                    // "null".
                                    listener.onError(String.valueOf(e.getMessage()));
                                }
                            } else {
                                listener.onError("");
                            }
                        }
                    }
                });
            }
        });
    }

    public interface DataListener {
        void onStart();

        void onSuccess(int statusCode, JSONObject result);

        void onError(String error);
    }
}
