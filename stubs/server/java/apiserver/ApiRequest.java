package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * One call to the API: its parameters (query, form fields or multipart text parts, as the app's
 * CommonInterceptor sends them, common params included), its uploaded files, the caller's login
 * and the server's own address as the caller reached it.
 */
public class ApiRequest {
    /** A file part of a multipart body. */
    public static class FilePart {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    /** "http://host:port/" as the caller addressed the server. */
    public final String baseUrl;
    private final Map<String, String> params;
    private final Map<String, FilePart> files;
    private final Store store;

    ApiRequest(String method, String path, String baseUrl, Map<String, String> params,
               Map<String, FilePart> files, Store store) {
        this.method = method;
        this.path = path;
        this.baseUrl = baseUrl;
        this.params = params;
        this.files = files;
        this.store = store;
    }

    /** The same call with other parameters (a gateway method's biz_content). */
    ApiRequest withParams(Map<String, String> newParams) {
        return new ApiRequest(method, path, baseUrl, newParams, files, store);
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public FilePart file(String name) {
        return files.get(name);
    }

    /** The parameter, or null when it is missing or blank. */
    public String param(String name) {
        String value = params.get(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public String require(String name) throws ApiException {
        String value = param(name);
        if (value == null) {
            throw ApiException.badParam("缺少参数 " + name);
        }
        return value;
    }

    public long requireLong(String name) throws ApiException {
        return parseLong(name, require(name));
    }

    public int requireInt(String name) throws ApiException {
        return parseInt(name, require(name));
    }

    public long longParam(String name, long fallback) throws ApiException {
        String value = param(name);
        return value == null ? fallback : parseLong(name, value);
    }

    public int intParam(String name, int fallback) throws ApiException {
        String value = param(name);
        return value == null ? fallback : parseInt(name, value);
    }

    private static long parseLong(String name, String value) throws ApiException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw ApiException.badParam("参数 " + name + " 无效");
        }
    }

    private static int parseInt(String name, String value) throws ApiException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiException.badParam("参数 " + name + " 无效");
        }
    }

    /** The logged-in user named by the token param, or null for an anonymous call. */
    public Model.User user() {
        return store.userByToken(param("token"));
    }

    /** The logged-in user; without a valid token the call fails with LOGIN_REQUIRED. */
    public Model.User requireUser() throws ApiException {
        Model.User user = user();
        if (user != null) {
            return user;
        }
        if (param("token") != null) {
            throw new ApiException(ApiException.LOGIN_REQUIRED, "登录已过期，请重新登录");
        }
        throw new ApiException(ApiException.LOGIN_REQUIRED, "请先登录");
    }

    /** A stored link: "{base}files/a.png" becomes "http://host:port/files/a.png". */
    public String link(String stored) {
        if (stored != null && stored.startsWith("{base}")) {
            return baseUrl + stored.substring("{base}".length());
        }
        return stored;
    }

    /** A copy of stored JSON with every "{base}" link resolved. */
    public JsonElement links(JsonElement stored) {
        if (stored.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : stored.getAsJsonObject().entrySet()) {
                copy.add(e.getKey(), links(e.getValue()));
            }
            return copy;
        }
        if (stored.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : stored.getAsJsonArray()) {
                copy.add(links(e));
            }
            return copy;
        }
        if (stored.isJsonPrimitive() && stored.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(link(stored.getAsString()));
        }
        return stored;
    }

    // ---- parsing -------------------------------------------------------------------------------

    static Map<String, String> parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return into;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return into;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Splits a multipart/form-data body: text parts go to params, parts with a file name to files.
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, FilePart> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            String contentType = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    contentType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new FilePart(fileName, contentType, content));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = key + "=\"";
        int from = 0;
        while (true) {
            int i = headers.indexOf(marker, from);
            if (i < 0) {
                return null;
            }
            // "name=" must not be the tail of "filename=".
            if (i > 0 && Character.isLetter(headers.charAt(i - 1))) {
                from = i + marker.length();
                continue;
            }
            int end = headers.indexOf('"', i + marker.length());
            return end < 0 ? null : headers.substring(i + marker.length(), end);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
