/*
 * Keeps a single process-wide Retrofit instance, built from a Builder through init. init must run
 * before create, because create reads the static retrofit field. Every service interface created
 * afterwards shares the same OkHttp client, the same converter and the LiveData call adapter. The
 * debug flag is read by the call adapter to decide whether to log each result.
 */
package com.welnelin.android.arch.http;

import com.welnelin.android.arch.http.adapter.LiveDataCallAdapterFactory;
import com.welnelin.android.arch.http.converter.ConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class RetrofitService {

    public static final String TAG = "RetrofitService";
    public static Scheme scheme = Scheme.HTTPS;
    private static OkHttpClient httpClient;
    private static Retrofit retrofit;
    private static String baseUrl;
    public static boolean debug = false;

    /**
     * Calling init again replaces the shared client and Retrofit instance. Services created
     * earlier stay bound to the Retrofit instance that made them.
     */
    public static void init(Builder builder) {
        baseUrl = builder.baseUrl;
        httpClient = builder.httpClient;
        RetrofitService.debug = builder.debug;

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        // Falls back to the Gson-based ConverterFactory when the builder carries no converter. The
        // LiveData adapter relies on that converter returning a BaseResult.
        retrofitBuilder.addConverterFactory(builder.converterFactory != null ? builder.converterFactory : ConverterFactory.create());
        retrofitBuilder.addCallAdapterFactory(LiveDataCallAdapterFactory.create());
        retrofitBuilder.client(httpClient);
        retrofit = retrofitBuilder.build();
    }

    /**
     * Before init has run, retrofit is null and this throws a NullPointerException.
     */
    public static <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * scheme
     */
    public enum Scheme {
        HTTP("http"),
        HTTPS("https");

        public String value;

        Scheme(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public static class Builder {
        boolean debug = false;
        String baseUrl;
        OkHttpClient httpClient;
        Converter.Factory converterFactory;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder httpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        /**
         * Returns nothing. It installs this configuration into RetrofitService's static fields.
         */
        public void build() {
            RetrofitService.init(this);
        }
    }
}
