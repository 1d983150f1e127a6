/*
 * Groups the values returned after a phone-number login step. The class stores an int code, and
 * six strings: a code description, a user-facing message, the local number, a carrier agreement
 * name, its page link, and a carrier code. None of the fields has a SerializedName annotation, so
 * any name-based mapping must use the Java field names exactly as written. The int code defaults
 * to 0 and the strings default to null until a setter runs.
 */
package com.welnelin.mishifeng.common.model;

import java.io.Serializable;

/**
 * 一键登录返回后的相关信息
 */
public class OneKeyLoginPhoneInfo implements Serializable{
    private int    innerCode; //内部码
    private String innerDesc; //内部码详细说明
    private String message; //提示用户的具体文案
    private String number; //本机号码
    private String protocolName;//运营商协议名称
    private String protocolUrl;//运营商协议h5链接
    private String telecom; //电信代码

    public int getInnerCode() {
        return innerCode;
    }

    public void setInnerCode(int innerCode) {
        this.innerCode = innerCode;
    }

    public String getInnerDesc() {
        return innerDesc;
    }

    public void setInnerDesc(String innerDesc) {
        this.innerDesc = innerDesc;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public String getTelecom() {
        return telecom;
    }

    public void setTelecom(String telecom) {
        this.telecom = telecom;
    }
}
