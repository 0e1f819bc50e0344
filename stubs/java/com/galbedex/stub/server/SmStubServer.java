/*
 * Stand-in for the app's unavailable backend: a small working server on the JDK's
 * com.sun.net.httpserver and Gson, keeping its state in memory and listening on loopback only.
 * It answers the paths the app calls under the context /sm/ (the app's base address is
 * http://127.0.0.1:<port>/sm/), each from the state it keeps and the request it got.
 *
 * On its own:  java -cp <classes>:<gson-2.8.9.jar>:<zxing core-3.5.3.jar> com.galbedex.stub.server.SmStubServer <port>
 * In-process:  SmStubServer server = SmStubServer.startInProcess(); server.getBaseUrl();
 *
 * A route is found by the path and, where the app sends one, the doAction parameter (several calls
 * share one path and differ only by doAction); then by the path alone; then by a path prefix.
 * Each module adds its own routes with route(...) the way AccountRoutes does. A package file
 * (StubReply.file) answers a "Range: bytes=from-[to]" request with 206 and that part.
 */
package com.galbedex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmStubServer {

    /** the context every path hangs under; the app's base address ends with it */
    public static final String CONTEXT = "/sm/";

    /** a package file goes out in chunks of this size, one every FILE_CHUNK_MS (320 KB/s) */
    private static final int FILE_CHUNK = 16 * 1024;
    private static final long FILE_CHUNK_MS = 50;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** Answers one request. */
    public interface Route {
        StubReply handle(StubRequest request);
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<>();
    private final AccountRoutes accounts;
    private final UploadRoutes uploads;
    private final CommonRoutes common;
    private LiveRoutes live;
    private HomeRoutes home;

    private SmStubServer(HttpServer http, boolean daemon) {
        this.http = http;
        this.executor = Executors.newCachedThreadPool(threads(daemon));
        http.setExecutor(executor);
        http.createContext(CONTEXT, this::serve);
        accounts = new AccountRoutes(this);
        uploads = new UploadRoutes(this);
        new MeRoutes(this);
        new SocialRoutes(this);
        new TestRoutes(this);
        new QuesRoutes(this);
        live = new LiveRoutes(this);
        home = new HomeRoutes(this);
        new MyInfoRoutes(this);
        common = new CommonRoutes(this);
    }

    /** Starts on the loopback address at port (0: any free port); its threads keep the JVM up. */
    public static SmStubServer start(int port) throws IOException {
        return start(port, false);
    }

    /** Starts on a free loopback port with daemon threads, for the launcher and the tests. */
    public static SmStubServer startInProcess() throws IOException {
        return start(0, true);
    }

    private static SmStubServer start(int port, boolean daemon) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SmStubServer server = new SmStubServer(http, daemon);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** the base address the app's requests are relative to, ending with "/" */
    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort() + CONTEXT;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public AccountRoutes accounts() {
        return accounts;
    }

    public CommonRoutes common() {
        return common;
    }

    public LiveRoutes live() {
        return live;
    }

    public HomeRoutes home() {
        return home;
    }

    public UploadRoutes uploads() {
        return uploads;
    }

    /** Adds the route for path (relative to the context); doAction null matches any doAction. */
    public void route(String path, String doAction, Route route) {
        routes.put(doAction == null ? path : path + "?doAction=" + doAction, route);
    }

    /** Adds a route for every path that starts with prefix. */
    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    Route find(String path, String doAction) {
        Route route = doAction == null ? null : routes.get(path + "?doAction=" + doAction);
        if (route == null) {
            route = routes.get(path);
        }
        if (route == null) {
            for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        StubReply reply;
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            path = path.length() >= CONTEXT.length() ? path.substring(CONTEXT.length()) : "";
            StubRequest request = new StubRequest(exchange.getRequestMethod(), path,
                    exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            Route route = find(path, request.param("doAction"));
            if (route == null) {
                String action = request.param("doAction");
                reply = StubReply.notFound("没有这个接口: " + path + (action == null ? "" : " doAction=" + action));
            } else {
                reply = route.handle(request);
            }
        } catch (RuntimeException e) {
            reply = StubReply.refuse("服务器错误: " + e);
        }
        int status = reply.status;
        byte[] body = reply.body;
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (reply.file && range.matches() && Long.parseLong(range.group(1)) < body.length) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? body.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < body.length; at += FILE_CHUNK) {
                out.write(body, at, Math.min(FILE_CHUNK, body.length - at));
                if (reply.file) {
                    out.flush();
                    Thread.sleep(FILE_CHUNK_MS);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static ThreadFactory threads(final boolean daemon) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, "sm-stub-server-" + count.incrementAndGet());
            t.setDaemon(daemon);
            return t;
        };
    }

    /** args[0]: the port to listen on (0 picks a free one); runs until the process ends. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: SmStubServer <port>");
            System.exit(2);
        }
        final SmStubServer server = start(Integer.parseInt(args[0].trim()));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("SmStubServer listening on " + server.getBaseUrl());
        new CountDownLatch(1).await();
    }
}
