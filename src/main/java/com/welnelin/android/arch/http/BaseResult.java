/*
 * Holds one HTTP call's outcome: the request's URL, method, body and timing (filled in by the call
 * adapter), the status and message (read from the server's reply or set for a failure), the raw
 * and inner JSON, and the typed payload. Success is judged from statusCode alone.
 */
package com.welnelin.android.arch.http;

public class BaseResult<T> {
    /**
     * 下行网络请求GET/POST
     */
    public String url;
    public String method;
    public String requestBody;
    public long startTime;
    public long endTime;

    /**
     * status code
     */
    public int statusCode;
    public long timestamp;
    public String message;
    public T payload;
    public Throwable throwable;

    /**
     * original data
     */
    public String dataJson;
    public String rawResponse;

    public BaseResult() {
    }

    /**
     * The converted payload.
     */
    public T getResult() {
        return payload;
    }

    public String getErrorDescription() {
        // Codes above -100 get an "A" tag and the rest get "E". For example, "ok" with code 500
        // gives "ok(A500)", and with -100 gives "ok(E-100)", because -100 is not greater than
        // -100.
        return this.message + (statusCode > -100 ? "(A" : "(E") + statusCode + ")";
    }

    public boolean isSuccess() {
        return statusCode == 0 || statusCode == 200;
    }

    @Override
    public String toString() {
        return "url='" + url +
                "', data='" + requestBody + '\'' +
                ", method='" + method + '\'' +
                ", statusCode=" + statusCode +
                ", message='" + message + '\'' +
                ", costTime=" + (endTime - startTime) + "ms" +
                ", rawResponse='" + rawResponse + '\'' +
                ", timestamp=" + timestamp +
                ", throwable=" + throwable;
    }

    /**
     * The statusCode of 500 and the message set here stand only until the adapter's failure
     * handler overwrites both in each branch.
     */
    public BaseResult(Throwable throwable) {
        this.statusCode = 500;
        this.payload = null;
        this.message = throwable.getMessage();
    }
}
