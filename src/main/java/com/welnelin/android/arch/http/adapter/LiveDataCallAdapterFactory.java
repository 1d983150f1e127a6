/*
 * Supplies LiveDataCallAdapter for service methods declared to return LiveData<BaseResult<T>>. For
 * example, LiveData<BaseResult<User>> yields an adapter whose response type is User. For return
 * types other than LiveData it returns null, so Retrofit can try other factories. For LiveData of
 * anything but a parameterized BaseResult it throws.
 */
package com.welnelin.android.arch.http.adapter;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    public static CallAdapter.Factory create() {
        return new LiveDataCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (CallAdapter.Factory.getRawType(type) != LiveData.class) {
            return null;
        }

        // The cast assumes LiveData carries a type argument.
        Type observableType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) type);
        Type rawObservableType = CallAdapter.Factory.getRawType(observableType);
        if (rawObservableType != BaseResult.class) {
            throw new IllegalArgumentException("type must be a resource");
        }
        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }
        // Passes T rather than BaseResult<T>, so the response converter is looked up with the
        // payload type.
        Type bodyType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) observableType);
        return new LiveDataCallAdapter<Object>(bodyType);
    }
}
