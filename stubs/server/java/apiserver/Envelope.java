package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * The answer format the app's ConverterFactory parses:
 * {"status":{"code":0,"message":"","server_time":seconds},"data":payload}. Code 0 is success; any
 * other code is an error whose message the app shows.
 */
public final class Envelope {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Envelope() {
    }

    public static String ok(JsonElement data) {
        return build(0, "", data);
    }

    public static String error(int code, String message) {
        return build(code, message, JsonNull.INSTANCE);
    }

    private static String build(int code, String message, JsonElement data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        status.addProperty("server_time", Store.now());
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        answer.add("data", data == null ? JsonNull.INSTANCE : data);
        return GSON.toJson(answer);
    }
}
