package com.welnelin.vendor.payment;

/**
 * Only the status code survives. Result and memo are accepted and dropped.
 */
public class PayResult {
    private String resultStatus;

    // the platform name is not kept
    PayResult(String platform) {

    }

    /**
     * 获取支付结果状态码
     */
    public String getResultStatus() {
        // Stays null until setResultStatus is called.
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    // the value is not kept
    public void setResult(String result) {
    }

    // the value is not kept
    public void setMemo(String memo) {
    }
}
