/*
 * Wraps a fixed value, possibly null, in a LiveData; the constructor posts it, so observers
 * receive it on the main thread after creation.
 */
package com.welnelin.android.arch.http.util;

import androidx.lifecycle.LiveData;

/**
 * 在没有可用的查询输入时，用于提供一个固定值（可为空）的LiveData。
 */
public class AbsentLiveData<T> extends LiveData<T> {

    private AbsentLiveData(T value) {
        postValue(value);
    }

    public static <T> LiveData<T> absent() {
        return new AbsentLiveData(null);
    }

    public static <T> LiveData<T> of(T value) {
        return new AbsentLiveData(value);
    }
}
