/*
 * Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk), which no registry
 * serves: only the members the app calls. Answers the request for a login token.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {
    /**
     * @param code   1000 with a JSON result holding "token" on success, another code otherwise
     * @param result JSON with the token or the error
     */
    void getLoginTokenStatus(int code, String result);
}
