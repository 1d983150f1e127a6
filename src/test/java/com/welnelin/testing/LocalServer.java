/*
 * Wraps the JDK HttpServer on the loopback address at a port the system picks. Every context goes
 * through handle(), which records the request and reads its body before the test's handler runs,
 * then always closes the exchange. Tests read the recorded requests by path with count() and
 * last(). The static helpers drive Robolectric's main looper against real time, read streams, and
 * send a body in two parts for tests that need a response that stalls.
 */
package com.welnelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * An HTTP server on this machine's loopback address for the tests, which records every request it
 * gets.
 */
public final class LocalServer implements AutoCloseable {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        /**
         * The exchange's own header object, kept as it is.
         */
        public final Headers headers;
        /**
         * The whole request body, read and decoded as UTF-8 before the handler runs.
         */
        public final String body;

        Request(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }
    }

    /**
     * Handlers append from the server's pool threads while the test thread reads, hence a
     * copy-on-write list.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String host = InetAddress.getLoopbackAddress().getHostAddress();

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool, so a handler that blocks, as writeInTwoParts does, does not hold up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Answers path with a fixed status, body and headers given as name, value pairs. */
    public void answer(String path, int status, byte[] body, String... headers) {
        handle(path, exchange -> {
            // Pairs are read while both name and value exist, so a trailing odd name is ignored:
            // with three strings, only the first pair is added.
            for (int i = 0; i + 1 < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            // For HttpExchange, a length of 0 would mean a chunked body, so an empty body is sent
            // as -1, meaning no body at all.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        });
    }

    public void answer(String path, int status, String body, String... headers) {
        answer(path, status, body.getBytes(StandardCharsets.UTF_8), headers);
    }

    /** Answers path with the handler; the request is recorded before it runs. */
    public void handle(String path, HttpHandler handler) {
        // Contexts match by path prefix, and creating a second context with the same path throws,
        // so each path can be answered once per server.
        server.createContext(path, exchange -> {
            // The request is recorded even if the handler then throws.
            requests.add(new Request(exchange, readAll(exchange.getRequestBody())));
            try {
                handler.handle(exchange);
            } finally {
                // Closing in finally keeps the client from waiting forever when a handler throws.
                exchange.close();
            }
        });
    }

    public String url(String path) {
        // The bound port, which is known only after the server starts.
        return "http://" + host + ":" + server.getAddress().getPort() + path;
    }

    public String host() {
        return host;
    }

    public int count(String path) {
        int n = 0;
        for (Request request : requests) {
            // Compared with the path alone, so requests that differ only in their query count
            // together.
            if (request.path.equals(path)) n++;
        }
        return n;
    }

    public Request last(String path) {
        Request found = null;
        for (Request request : requests) {
            // Later matches overwrite earlier ones, so this returns the newest request, or null if
            // none came.
            if (request.path.equals(path)) found = request;
        }
        return found;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** A URL on this machine where nothing listens. */
    public static String unreachableUrl(String path) throws IOException {
        int port;
        // An ephemeral port is bound and released when this try block closes, so no one listens on
        // it afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + path;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle() runs what is due on the main looper, and the short sleep gives background
            // threads time to progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass runs the work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time, for checks that something does not happen. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // With 0 ms or less, nothing is run at all.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String readAll(InputStream input) throws IOException {
        return new String(readBytes(input), StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads until end of stream. The stream is not closed here.
        while ((read = input.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Writes the body in two parts: the first at once, the rest when release is counted down. */
    public static void writeInTwoParts(HttpExchange exchange, byte[] body, int first,
                                       CountDownLatch release) throws IOException {
        // The full length is declared, so the client waits for the rest of the body.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body, 0, first);
        // Flushed so the first part reaches the client before the wait begins.
        out.flush();
        try {
            // After ten seconds without a release, the rest is written anyway.
            release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the rest of the body is still written.
            Thread.currentThread().interrupt();
        }
        out.write(body, first, body.length - first);
    }
}
