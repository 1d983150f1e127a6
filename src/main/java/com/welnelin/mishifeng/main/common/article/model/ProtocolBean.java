/*
 * Carries a block of text read from JSON: description, title, tip, a status flag and a version
 * code, each mapped by Gson through its annotated key. Missing strings stay null, and a missing
 * status reads false, the same as an explicit false.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProtocolBean implements Serializable {

    /**
     * description : 1.提现的奖励是官方从广告收入中给达人的提成，和每个订单的提现机制不同，提现的奖励一经提现，不会有扣除费用。
     2.提现的金额在脆笔判定合理和达成认证是，一般是第二个自然月的底部到账
     3.如遇节假日顺延，提现时请仔细核对申请提现数据。
     * status : true
     * tip :
     * title :
     * version_code : 1
     */

    @SerializedName("description")
    private String description;
    @SerializedName("status")
    private boolean status;
    @SerializedName("tip")
    private String tip;
    @SerializedName("title")
    private String title;
    /**
     * Declared as String although the sample shows a bare number. Gson's string adapter accepts a
     * JSON number and stores its text, so version_code 1 becomes "1". Comparing versions is then a
     * string comparison unless the caller converts the value.
     */
    @SerializedName("version_code")
    private String versionCode;

    public String getDescription() {
        return description;
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public boolean isStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
