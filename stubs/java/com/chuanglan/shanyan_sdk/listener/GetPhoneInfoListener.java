/*
 * Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk), which no registry
 * serves: only the members the app calls. Answers the pre-fetch of the SIM's number.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    /**
     * @param code   1022 when the number was fetched, another code otherwise
     * @param result JSON with the details
     */
    void getPhoneInfoStatus(int code, String result);
}
