/*
 * Gson-mapped bundle of captcha setup values from the server (app key, scene, app id, token prefix
 * and fetch URL), with plain getters and setters.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaptchaInitEntity implements Serializable {
    @SerializedName("app_key")
    private String appKey; // 应用标识
    @SerializedName("scene")
    private String scene; // 场景
    @SerializedName("dwd_appid")
    private String dwdAppid; // 应用ID
    /**
     * Only the prefix is stored; nothing in this class combines it with a token.
     */
    @SerializedName("prefix_token")
    private String prefixToken; // token前缀
    @SerializedName("url")
    private String url;      // 验证码获取地址

    public String getAppKey() {
        return appKey;
    }

    public String getDwdAppid() {
        return dwdAppid;
    }

    public String getPrefixToken() {
        return prefixToken;
    }

    public String getScene() {
        return scene;
    }

    public String getUrl() {
        return url;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDwdAppid(String dwdAppid) {
        this.dwdAppid = dwdAppid;
    }

    public void setPrefixToken(String prefixToken) {
        this.prefixToken = prefixToken;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
