/*
 * Gson-based converters for request and response bodies. Request objects are written as UTF-8
 * JSON. Responses are parsed in two stages: JSONObject reads the status fields of the envelope and
 * extracts "data" as text, then the Gson adapter for T turns that text into the payload. Retrofit
 * asks for a converter for T, because that is the LiveData adapter's response type, but each
 * response converter returns a BaseResult<T>. Error codes: -105 for an empty body, -103 for an
 * unreadable envelope, -104 for a payload that fails to parse.
 */
package com.welnelin.android.arch.http.converter;

import android.text.TextUtils;

import com.welnelin.android.arch.http.BaseResult;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 数据转换
 */
public class ConverterFactory extends Converter.Factory {

    private final Gson gson;

    private ConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ConverterFactory create() {
        return new ConverterFactory(new Gson());
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        // The adapter is chosen by the declared type of the request body parameter.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseConverter<>(gson, adapter);
    }

    final class RequestConverter<T> implements Converter<T, RequestBody> {
        private final Gson gson;
        private final TypeAdapter<T> typeAdapter;

        RequestConverter(Gson gson, TypeAdapter<T> typeAdapter) {
            this.gson = gson;
            this.typeAdapter = typeAdapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            JsonWriter writer = gson.newJsonWriter(new BufferedWriter(new OutputStreamWriter(buffer.outputStream(), "UTF-8")));
            typeAdapter.write(writer, value);
            // Closing flushes the buffered writers into the buffer. Without it, the bytes read
            // next could be incomplete.
            writer.close();
            return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), buffer.readByteString());
        }
    }

    final class ResponseConverter<T> implements Converter<ResponseBody, BaseResult<T>> {
        private final Gson gson;
        private final TypeAdapter<T> typeAdapter;

        ResponseConverter(Gson gson, TypeAdapter<T> typeAdapter) {
            this.gson = gson;
            this.typeAdapter = typeAdapter;
        }

        @Override
        public BaseResult<T> convert(ResponseBody value) throws IOException {
            // Reads the whole response into memory before parsing.
            BaseResult<T> result = parseBody(value.string());
            try {
                // dataJson is set only on the success path, so failure statuses leave payload
                // null.
                if (!TextUtils.isEmpty(result.dataJson)) {
                    // For a String payload, the text of "data" is used as it is, without JSON
                    // parsing. A data object therefore arrives as its JSON text.
                    if (typeAdapter == TypeAdapters.STRING) {
                        result.payload = (T) result.dataJson;
                    } else {
                        JsonReader jsonReader = gson.newJsonReader(new StringReader(result.dataJson));
                        result.payload = typeAdapter.read(jsonReader);
                    }
                }
            } catch (Throwable e) {
                // Overwrites the success code 0, so isSuccess becomes false while rawResponse and
                // message remain available.
                result.statusCode = -104;
                result.message = "数据解析失败";
                result.throwable = e;
            } finally {
                value.close();
            }

            return result;
        }

        private BaseResult<T> parseBody(String responseBody) {
            BaseResult<T> baseResult = new BaseResult<>();
            try {
                baseResult.rawResponse = responseBody;
                // An empty body gives -105, with rawResponse kept as it arrived.
                if (TextUtils.isEmpty(responseBody)) {
                    baseResult.statusCode = -105;
                    baseResult.message = "empty";
                    return baseResult;
                }
                // A body that is not a JSON object throws here and is reported as -103.
                JSONObject json = new JSONObject(responseBody);

                // common
                baseResult.statusCode = json.optInt("errno", 0);
                baseResult.message = json.optString("errmsg", "");
                baseResult.timestamp = json.optLong("timestamp", 0);
                json.optString("serverlogid", "");

                // upgrade
                JSONObject statusJson = json.optJSONObject("status");
                // When a "status" object is present, its code, message and server_time replace the
                // top-level values.
                if (statusJson != null) {
                    baseResult.statusCode = statusJson.optInt("code", 0);
                    baseResult.message = statusJson.optString("message", "");
                    baseResult.timestamp = statusJson.optLong("server_time", 0);
                }

                // check success
                if (baseResult.statusCode == 0 || (baseResult.statusCode >= 10000 && baseResult.statusCode <= 10099)) {
                    baseResult.statusCode = 0;
                    // optString returns an empty string when "data" is absent, so no payload is
                    // parsed.
                    baseResult.dataJson = json.optString("data");
                }
            } catch (Throwable throwable) {
                baseResult.statusCode = -103;
                baseResult.message = "数据解析失败";
                baseResult.throwable = throwable;
            }

            return baseResult;
        }
    }
}
