/*
 * Wraps a value with a LOADING, SUCCESS or ERROR status, a server result code, a message, and
 * optional extras and tag. Factories fill the common cases; createError, and createErrorSimple
 * through it, first checks for the session-expired code, which logs the user out, opens login and
 * shows a toast before the error is returned.
 */
package com.welnelin.mishifeng.common.network;

import android.os.Bundle;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;

import java.util.HashMap;

public class Resource <T> {
    public final Status status;
    public final int code;
    public final T data;
    public final HashMap<String, Object> extras;
    public final String message;
    public final String tag;

    /**
     * Judged by code alone, not status: 0 or 200 counts as success, so results from wrapSuccess
     * and createLoading, both built with code 0, also pass.
     */
    public boolean isSuccess() {
        return code == 0 || code == 200;
    }

    public enum Status {SUCCESS, ERROR, LOADING}

    public static <T> Resource<T> wrapSuccess(T success) {
        return new Resource<>(Status.SUCCESS, 0, "success", success);
    }

    public static <T> Resource<T> createSuccess(int resultCode,String message, T data, HashMap<String, Object> extras, String tag) {
        return new Resource<>(Status.SUCCESS,resultCode,message, data, extras, tag);
    }

    public static <T> Resource<T> createErrorSimple(int resultCode,String message, T data) {
        return createError(resultCode,message, data, null);
    }

    public static <T> Resource<T> createError(int resultCode,String message, T data, HashMap<String, Object> extras) {
        handleLoginExpired(resultCode, message);
        return new Resource<>(Status.ERROR,resultCode,message,data, extras, null);
    }
    public static <T> Resource<T> createSuccessCoded(int resultCode,String message,  T data) {
        return new Resource<>(Status.SUCCESS,resultCode,message,data);
    }

    public static <T> Resource<T> createLoading(T data) {
        return new Resource<>(Status.LOADING,0,"",data);
    }

    public Resource(Status status,int code,String message, T data) {
        this(status,code, message, data, null);
    }

    public Resource(Status status,int code,String message, T data, String tag) {
        this(status, code,message,data, null, tag);
    }

    public Resource(Status status,int code,String message, T data, HashMap<String, Object> extras, String tag) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.message = message;
        this.extras = extras;
        this.tag = tag;
    }

    public String getMessage() {
        // Concatenating with an empty string turns a null message into the text "null" rather than
        // returning null.
        return message + "";
    }

    public Object getExtra(String key) {
        return extras != null ? extras.get(key) : null;
    }

    /**
     * Returns null when extras is null, the key is absent or its value is null; otherwise the
     * value's toString().
     */
    public String getExtraString(String key) {
        Object result = getExtra(key);
        return result != null ? result.toString() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Resource.class != o.getClass()) return false;

        @SuppressWarnings("unchecked")
        Resource<T> resource = (Resource<T>) o;

        // Only status, message and data are compared; code, extras and tag are ignored, so two
        // results differing only in code are equal.
        if (status != resource.status) return false;
        if (message != null ? !message.equals(resource.message) : resource.message != null)
            return false;
        return data != null ? data.equals(resource.data) : resource.data == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals with the usual multiply-by-31 scheme, e.g. null
        // message and data give status.hashCode() * 961.
        int result = status.hashCode();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    /**
     * Public, so callers outside the factories can apply the same check; String.valueOf makes a
     * null message display as the text "null".
     */
    public static void handleLoginExpired(int resultCode, String resultMsg){
        // this result code logs the user out and opens the login screen
        if(resultCode == 9610010){
            AccountUtils.logout();
            JumpService.startLogin((Bundle)null);
            ToastUtils.showToast(String.valueOf(resultMsg));
        }
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
