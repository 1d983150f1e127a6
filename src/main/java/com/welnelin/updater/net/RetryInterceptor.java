/*
 * Resends a request while its response is unsuccessful, up to maxRetries extra attempts, so at
 * most maxRetries + 1 requests go out.
 */
package com.welnelin.updater.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp 网络请求重试拦截器
 */
public class RetryInterceptor implements Interceptor {
    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retryCount = 0;
        System.out.println(("retryNum=" + retryCount));
        Response response = chain.proceed(request);
        // Only unsuccessful responses are retried; an IOException from proceed propagates at once.
        while (!response.isSuccessful() && retryCount < maxRetries) {
            retryCount++;
            System.out.println(("retryNum=" + retryCount));
            // Each discarded response is closed before the next attempt so its connection is
            // released.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
