package apiserver;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table. Each module class registers its endpoints here with the path as the app's
 * Retrofit interface writes it; a leading "/" is dropped, since the base URL is the host root.
 * Gateway methods (the "method" field of POST /common/gateway) register here as well.
 */
public class Router {
    /** An endpoint: answers the payload put under "data", or throws for an error answer. */
    public interface Route {
        JsonElement handle(ApiRequest request) throws ApiException;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> gatewayMethods = new HashMap<>();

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
