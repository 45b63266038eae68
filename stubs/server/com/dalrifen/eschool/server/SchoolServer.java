// Replacement for the school backend, written for this project: the HTTP side (JDK HttpServer).
// Routes /app/api (OPT dispatch), the web pages, /upload/ /img/ /video/ /apk/ files, /express and
// the IM relay (/im/send, /im/fetch, /im/get) to Api.
package com.dalrifen.eschool.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Path mSeed;
    private volatile Api mApi;

    private SchoolServer(int port, Path seed) throws IOException {
        mSeed = seed;
        mApi = new Api(Store.load(seed));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts on the port (0 = a free one) with the seed of -Deschool.seed or stubs/server/seed.json. */
    public static SchoolServer start(int port) {
        return start(port, System.getProperty("eschool.seed", "stubs/server/seed.json"));
    }

    public static SchoolServer start(int port, String seedPath) {
        try {
            return new SchoolServer(port, Path.of(seedPath));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Forgets everything stored since the start: the data is the seed's again. */
    public void reset() {
        mApi = new Api(Store.load(mSeed));
    }

    /**
     * Makes OPT 101 offer this version to the app of type 1 (teacher) or 2 (parent), or none when
     * versionCode is null, until the next reset.
     */
    public void setVersion(String type, String versionCode, String promotionType) {
        mApi.setVersion(type, versionCode, promotionType);
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** java SchoolServer PORT [SEED_PATH] */
    public static void main(String[] args) {
        SchoolServer s = args.length > 1 ? start(Integer.parseInt(args[0]), args[1]) : start(Integer.parseInt(args[0]));
        System.out.println("school server at " + s.getUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Object answer;
            switch (path) {
                case "/app/api": answer = mApi.handle(p); break;
                case "/im/send": answer = mApi.imSend(p); break;
                case "/im/fetch": answer = mApi.imFetch(p); break;
                case "/im/get": answer = mApi.imGet(p); break;
                case "/express": answer = mApi.express(p.getOrDefault("no", "")); break;
                default: answer = null;
            }
            if (answer != null) {
                send(ex, 200, "application/json;charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String html = mApi.page(path, p);
            if (html != null) {
                send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object[] file = mApi.file(path);
            if (file != null) send(ex, 200, (String) file[0], (byte[]) file[1]);
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            String body = Json.write(Api.obj("code", "0", "msg", "服务器错误: " + e));
            send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Parameters of the query string and of a form-encoded body (UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
