/*
 * Finds each endpoint's handler by a key made of the HTTP method, a space and the path with its
 * outer slashes stripped, so "/a/b/" and "a/b" reach the same entry. Registering a key twice
 * throws, wrap only replaces a route that is already there, and knowsPath scans the keys to tell
 * an unknown path from one served with another method.
 */
package apiserver;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table. Each module class registers its endpoints here with the path as the app's
 * Retrofit interface writes it; a leading "/" is dropped, since the base URL is the host root.
 * Gateway methods (the "method" field of POST /common/gateway) register here as well, and so do
 * the pages: GET endpoints that answer a file (an image, an HTML page) instead of JSON.
 */
public class Router {
    /** An endpoint: answers the payload put under "data", or throws for an error answer. */
    public interface Route {
        JsonElement handle(ApiRequest request) throws ApiException;
    }

    /** An endpoint that answers a file of its own (an image, a page) instead of the envelope. */
    public interface PageRoute {
        Page handle(ApiRequest request) throws ApiException;
    }

    /** What a page route answers: its content type and bytes. */
    public static final class Page {
        final String type;
        final byte[] body;

        public Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> gatewayMethods = new HashMap<>();
    private final Map<String, PageRoute> pages = new HashMap<>();

    public void get(String path, Route route) {
        add("GET", path, route);
    }

    public void post(String path, Route route) {
        add("POST", path, route);
    }

    public void put(String path, Route route) {
        add("PUT", path, route);
    }

    /**
     * Puts a route in front of one another module registered: the wrapper's route answers, and
     * may hand the call on to the one it wraps.
     */
    public void wrap(String httpMethod, String path, java.util.function.UnaryOperator<Route> wrapper) {
        String key = httpMethod + " " + normalize(path);
        Route wrapped = routes.get(key);
        if (wrapped == null) {
            throw new IllegalStateException("no route to wrap: " + key);
        }
        routes.put(key, wrapper.apply(wrapped));
    }

    /** A GET endpoint that answers a page route's file. */
    public void page(String path, PageRoute route) {
        if (pages.put(normalize(path), route) != null) {
            throw new IllegalStateException("page registered twice: " + path);
        }
    }

    public void gateway(String method, Route route) {
        if (gatewayMethods.put(method, route) != null) {
            throw new IllegalStateException("gateway method registered twice: " + method);
        }
    }

    private void add(String httpMethod, String path, Route route) {
        if (routes.put(httpMethod + " " + normalize(path), route) != null) {
            throw new IllegalStateException("route registered twice: " + httpMethod + " " + path);
        }
    }

    Route find(String httpMethod, String path) {
        return routes.get(httpMethod + " " + normalize(path));
    }

    PageRoute findPage(String path) {
        return pages.get(normalize(path));
    }

    /** True when the path is served with some other HTTP method. */
    boolean knowsPath(String path) {
        String normalized = normalize(path);
        for (String key : routes.keySet()) {
            if (key.substring(key.indexOf(' ') + 1).equals(normalized)) {
                return true;
            }
        }
        return false;
    }

    Route gatewayMethod(String method) {
        return gatewayMethods.get(method);
    }

    static String normalize(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
