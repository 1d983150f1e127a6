/*
 * Holds the reply to a redeem request. It carries a result string, a message, a reward limit flag,
 * a popup link with an int amount, a source type code and a rule page URL. Most fields come from
 * snake_case JSON keys through Gson annotations. result and message have no annotation and map to
 * keys of the same name. Missing keys leave strings null, ints 0 and the flag false.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedeemEntity implements Serializable {
    private String result;
    /**
     * Read from honey_limit and exposed through isHoneyLimit rather than a get-prefixed getter.
     */
    @SerializedName("honey_limit")
    private boolean honeyLimit;
    @SerializedName("pop_link")
    private String popLink;
    /**
     * pop_honey is an int paired with pop_link, and both are stored with no checks.
     */
    @SerializedName("pop_honey")
    private int popHoney;
    @SerializedName("source_type")
    private int sourceType;
    private String message;
    @SerializedName("honey_rule_url")
    private String honeyRuleUrl;

    public String getHoneyRuleUrl() {
        return honeyRuleUrl;
    }
    public String getMessage() {
        return message;
    }
    public int getPopHoney() {
        return popHoney;
    }
    public String getPopLink() {
        return popLink;
    }
    public String getResult() {
        return result;
    }
    public int getSourceType() {
        return sourceType;
    }
    public boolean isHoneyLimit() {
        return honeyLimit;
    }
    public void setHoneyLimit(boolean honeyLimit) {
        this.honeyLimit = honeyLimit;
    }
    public void setHoneyRuleUrl(String honeyRuleUrl) {
        this.honeyRuleUrl = honeyRuleUrl;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setPopHoney(int popHoney) {
        this.popHoney = popHoney;
    }
    public void setPopLink(String popLink) {
        this.popLink = popLink;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
