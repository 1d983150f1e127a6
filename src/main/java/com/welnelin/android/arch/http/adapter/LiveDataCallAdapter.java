/*
 * Turns a Retrofit Call into a LiveData that starts the request when it first gains an active
 * observer, then posts a BaseResult for it. Successful replies get the request's URL, method, body
 * and timing stamped on them. Non-2xx replies and transport failures are wrapped in a new
 * BaseResult with a negative statusCode: -100 for an HTTP error or an unknown failure, -101 when
 * no connection can be made, -102 on timeout, and -106 when an SSL failure repeats after one
 * retry. The casts to R assume R is BaseResult, which the factory enforces.
 */
package com.welnelin.android.arch.http.adapter;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.android.arch.http.RetrofitService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<R>> {
    /**
     * The factory passes the inner type T of BaseResult<T>. Retrofit uses this type to look up the
     * response converter, so the converter receives T's Gson adapter.
     */
    private final Type responseType;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public LiveData<R> adapt(final Call<R> call) {
        return new LiveData<R>() {
            // Ensures the call is enqueued only once, even if observers come and go. Observing
            // again never re-runs the request; a fresh LiveData from the service method is needed
            // for that.
            AtomicBoolean started = new AtomicBoolean(false);
            // Captured when adapt builds the LiveData, not when the call is enqueued. The reported
            // cost therefore includes any wait for the first observer.
            long startTime = System.currentTimeMillis();
            // Allows exactly one retry after an SSL failure.
            int retriesLeft = 1;

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            /**
                             * http状态为 2xx 的请求
                             */
                            if (response.isSuccessful()) {
                                R result = response.body();
                                // A reply without a body (204, 205) is posted as an empty one,
                                // as the converter reports an empty body, never as null.
                                if (result == null) {
                                    // This replaces a null body so that observers always receive a
                                    // result. isSuccess is false because -105 is neither 0 nor
                                    // 200.
                                    BaseResult rsp = new BaseResult<>();
                                    rsp.statusCode = -105;
                                    rsp.message = "empty";
                                    result = (R) rsp;
                                }
                                if (result instanceof BaseResult) {
                                    BaseResult baseResult = (BaseResult) result;
                                    baseResult.url = response.raw().request().url().toString();
                                    baseResult.method = response.raw().request().method();
                                    // Re-serializes the request body to text for logging and for
                                    // toString.
                                    baseResult.requestBody = bodyToString(response.raw().request().body());
                                    baseResult.startTime = startTime;
                                    baseResult.endTime = System.currentTimeMillis();
                                }
                                if (RetrofitService.debug) {
                                    Log.d(RetrofitService.TAG, "[RESULT] " + result.toString());
                                }
                                // postValue can be called from any thread and hands the result to
                                // observers on the main thread.
                                postValue(result);
                            }
                            /**
                             * http状态为非2xx 的请求, 调用此处说明服务器有问题
                             */
                            else {
                                ResponseBody responseBody = response.errorBody();
                                String responseMessage = null;
                                if (responseBody != null) {
                                    try {
                                        // string() reads the whole error body. If it throws an
                                        // IOException, responseMessage stays null and the reason
                                        // phrase below is used instead.
                                        responseMessage = responseBody.string();
                                    } catch (IOException ignore) {
                                    }
                                }

                                if (responseMessage == null || responseMessage.trim().length() == 0) {
                                    // Uses the HTTP reason phrase when the error body is missing
                                    // or blank.
                                    responseMessage = response.message();
                                }

                                BaseResult rsp = new BaseResult<>();
                                rsp.url = call.request().url().toString();
                                rsp.method = call.request().method();
                                rsp.requestBody = bodyToString(call.request().body());
                                rsp.startTime = startTime;
                                rsp.endTime = System.currentTimeMillis();
                                // Every non-2xx status maps to -100, so the real HTTP code is not
                                // kept. The caller sees only the message, for example "Not
                                // Found(E-100)".
                                rsp.statusCode = -100;
                                rsp.message = responseMessage;
                                if (RetrofitService.debug) {
                                    Log.d(RetrofitService.TAG, "[RESULT] " + rsp.toString());
                                }
                                postValue((R) rsp);
                            }
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable throwable) {
                            throwable.printStackTrace();
                            BaseResult rsp = new BaseResult<>(throwable);
                            rsp.url = call.request().url().toString();
                            rsp.method = call.request().method();
                            rsp.requestBody = bodyToString(call.request().body());
                            rsp.startTime = startTime;
                            rsp.endTime = System.currentTimeMillis();
                            rsp.throwable = throwable;
                            // Unknown hosts and refused connections both map to -101. Only the
                            // statusCode distinguishes a timeout from these.
                            if (throwable instanceof UnknownHostException) {
                                // 域名解析失败, 直接抛出用户友好提示
                                rsp.statusCode = -101;
                                rsp.message = "网络异常";

                            } else if (throwable instanceof ConnectException) {
                                /**
                                 * 服务器正常连接/HTTP 读取数据过程失败,直接抛出用户友好提示
                                 */
                                rsp.statusCode = -101;
                                rsp.message = "网络异常";
                            } else if (throwable instanceof SocketTimeoutException) {
                                /**
                                 * TIMEOUT 连接超时,直接抛出错误
                                 */
                                rsp.statusCode = -102;
                                rsp.message = "网络异常";

                            } else if (throwable instanceof SSLException) {
                                // 重试一次
                                retriesLeft--;
                                if (retriesLeft >= 0) {
                                    // A Call cannot be enqueued twice, so a clone is sent instead.
                                    // It reuses this callback, which keeps retriesLeft shared and
                                    // the original startTime, so the cost covers both attempts.
                                    call.clone().enqueue(this);
                                    // Returns so that nothing is posted until the retry finishes.
                                    return;
                                }
                                // 非重试情况
                                rsp.statusCode = -106;
                                rsp.message = "服务器异常";
                            } else {
                                rsp.statusCode = -100;
                                rsp.message = "未知错误";
                            }
                            if (RetrofitService.debug) {
                                Log.d(RetrofitService.TAG, "[RESULT] " + rsp.toString());
                            }
                            postValue((R) rsp);
                        }
                    });
                }
            }

            // Writes the body into a buffer and decodes it as UTF-8. Returns null when there is no
            // body or when writing throws.
            final String bodyToString(RequestBody request) {
                try {
                    RequestBody copy = request;
                    if (copy != null) {
                        Buffer buffer = new Buffer();
                        copy.writeTo(buffer);
                        return buffer.readUtf8();
                    }
                    return null;
                } catch (Throwable t) {
                    return null;
                }
            }
        };
    }
}
