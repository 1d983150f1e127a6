/*
 * Sends each request to one handler through a fixed order of checks. Paths under /files/ go to
 * serveFile, which looks for the store's uploaded bytes before the class-path resource. A POST to
 * "/" goes to Storage.upload. A GET that matches a page route gets that page's bytes. Any other
 * request must match a Router route, or it gets a 404 if the path is unknown and a 405 if only the
 * method is wrong. Route results and ApiExceptions are wrapped by Envelope and sent with status
 * 200, a RuntimeException becomes a 500, and the finally block closes the exchange.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's HTTP API server, which can't be had: it serves the endpoints the app's
 * *ApiService interfaces call, working on its own store seeded from seed.json. The app's base URL
 * is "http://127.0.0.1:<port>/". Files under the class path's "files/" folder (stubs/server/data/
 * files) and the files uploaded to its storage (Storage, form uploads POSTed to "/") are served at
 * /files/; the modules' pages (Router.page: code images, HTML pages) at their paths.
 *
 * Tests start it in-process with start(port) (port 0 picks a free one) and stop it with stop();
 * main(args) runs it on its own (port argument, default 18080).
 */
public class ApiServer {
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Router router = new Router();
    private final Storage storage;
    private volatile boolean verbose;

    private ApiServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.storage = new Storage(store);
        this.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        // One class per module registers its endpoints.
        new CommonApi(store).register(router);
        new CityApi(store).register(router);
        new ArticleApi(store).register(router);
        new CouponApi(store).register(router);
        new UserApi(store).register(router);
        new ProductApi(store).register(router);
        new PublishApi(store).register(router);
        new VideoApi(store).register(router);
        new MainApi(store).register(router);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1 with a fresh store from seed.json. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer api = new ApiServer(http, Store.fromClasspath());
        http.start();
        return api;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to hand to the app's HttpUtils.initClient. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** Runs the server until the process is stopped, logging every call. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer api = start(port);
        api.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(api::stop));
        System.out.println("API server listening on " + api.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            String method = exchange.getRequestMethod();
            if ("/".equals(path) && "POST".equals(method)) {
                storage.upload(exchange, parse(exchange, method, path));
                return;
            }
            Router.PageRoute page = "GET".equals(method) ? router.findPage(path) : null;
            if (page != null) {
                ApiRequest request = parse(exchange, method, path);
                try {
                    Router.Page answer = page.handle(request);
                    sendFile(exchange, answer.type, answer.body);
                    log(method, path, request, 0, "");
                } catch (ApiException e) {
                    send(exchange, 200, Envelope.error(e.code, e.getMessage()));
                    log(method, path, request, e.code, e.getMessage());
                }
                return;
            }
            Router.Route route = router.find(method, path);
            if (route == null) {
                int status = router.knowsPath(path) ? 405 : 404;
                send(exchange, status, Envelope.error(status, "接口不存在: " + method + " " + path));
                return;
            }
            ApiRequest request = parse(exchange, method, path);
            String answer;
            try {
                JsonElement data = route.handle(request);
                answer = Envelope.ok(data);
                log(method, path, request, 0, "");
            } catch (ApiException e) {
                answer = Envelope.error(e.code, e.getMessage());
                log(method, path, request, e.code, e.getMessage());
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, Envelope.error(500, "服务器内部错误"));
        } finally {
            exchange.close();
        }
    }

    private ApiRequest parse(HttpExchange exchange, String method, String path) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, ApiRequest.FilePart> files = new LinkedHashMap<>();
        ApiRequest.parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = ApiRequest.readAll(in);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                ApiRequest.parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            } else if (lower.startsWith("multipart/form-data")) {
                int b = lower.indexOf("boundary=");
                if (b >= 0) {
                    String boundary = type.substring(b + "boundary=".length()).split(";")[0].trim();
                    if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                    ApiRequest.parseMultipart(body, boundary, params, files);
                }
            } else if (lower.startsWith("application/octet-stream")) {
                // A file sent as the whole body (the VOD upload's PUT).
                files.put("body", new ApiRequest.FilePart(null, type, body));
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String baseUrl = host != null ? "http://" + host + "/" : baseUrl();
        return new ApiRequest(method, path, baseUrl, params, files, store);
    }

    /** Serves a file of the class path's files/ folder. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        if (name.isEmpty() || name.contains("..") || name.contains("\\")
                || !("GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod()))) {
            send(exchange, 404, Envelope.error(404, "文件不存在"));
            return;
        }
        byte[] data = store.uploaded(name);
        try (InputStream in = ApiServer.class.getResourceAsStream("/files/" + name)) {
            if (data == null && in == null) {
                send(exchange, 404, Envelope.error(404, "文件不存在"));
                return;
            }
            data = data != null ? data : ApiRequest.readAll(in);
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        sendFile(exchange, type, data);
    }

    /** Answers the file's bytes (only its headers to a HEAD request). */
    private static void sendFile(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : data.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void log(String method, String path, ApiRequest request, int code, String message) {
        if (verbose) {
            System.out.println(method + " " + path + " " + request.params() + " -> " + code
                    + (message.isEmpty() ? "" : " " + message));
        }
    }
}
