/*
 * Carries a push target url and a login flag; the one-argument constructor sets the flag to false.
 */
package com.welnelin.mishifeng.main.message.model;

/**
 * 推送数据事件：跳转地址及是否需要先登录
 */
public class PushDataEven {

    /**
     * Package-private and not final, so code in the same package can change these after
     * construction.
     */
    String url;
    boolean needStartLoginActivity;

    public String getUrl() {
        return url;
    }

    public boolean isNeedStartLoginActivity() {
        return needStartLoginActivity;
    }

    public PushDataEven(String url,boolean need){
        this.url = url;
        this.needStartLoginActivity = need;
    }

    public PushDataEven(String url){
        this.url = url;
        this.needStartLoginActivity = false;
    }
}
