/*
 * Stand-in for the Alibaba verification (captcha) SDK (com.alibaba.verificationsdk), which no
 * registry serves: only the members the app calls. The kind of check to show.
 */
package com.alibaba.verificationsdk.ui;

public enum VerifyType {
    /**
     * The slide-to-verify check ("no captcha").
     */
    NOCAPTCHA,
}
