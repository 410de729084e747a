// A stand-in for the Velravik platform server: an HTTP server on 127.0.0.1 at the port of
// platform.url in /velravik.properties. Each POST carries one command as JSON
// {cmd, request_id, page, page_size, body{...}} and gets {code, code_msg, body, count, request_id}.
// GET photo/<user_id> serves a photo set by UserSetPhoto. Activation and check codes are printed
// on the console. Each camera owner named in /cameras.json exists from the start, activated, with
// the password owner123456 (Platform.PRESET_OWNER_PASSWORD).
//
// Start: mvn -q test-compile exec:java -Dexec.mainClass=com.velravik.platform.standin.PlatformServer -Dexec.classpathScope=test
package com.velravik.platform.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {

    private final URI url;
    private final Platform platform;
    private HttpServer server;
    private ExecutorService executor;

    /** A server at the address of platform.url in /velravik.properties. */
    public PlatformServer() {
        this(configuredUrl());
    }

    public PlatformServer(URI url) {
        this.url = url;
        this.platform = new Platform(url.toString());
    }

    public static URI configuredUrl() {
        Properties p = new Properties();
        try (InputStream in = PlatformServer.class.getResourceAsStream("/velravik.properties")) {
            if (in == null) {
                throw new IllegalStateException("/velravik.properties is not on the classpath");
            }
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String url = p.getProperty("platform.url");
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalStateException("platform.url is not set in /velravik.properties");
        }
        return URI.create(url.trim());
    }

    public Platform platform() {
        return platform;
    }

    /** The activation or check code last issued to the user, or null. */
    public String lastCode(String user) {
        return platform.lastCode(user);
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = url.getPort() < 0 ? 80 : url.getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String path = url.getPath() == null || url.getPath().isEmpty() ? "/" : url.getPath();
        server.createContext(path, this::exchange);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String base = ex.getHttpContext().getPath();
            String rest = ex.getRequestURI().getPath().substring(base.length()).replaceFirst("^/+", "");
            if ("GET".equals(ex.getRequestMethod()) && rest.startsWith("photo/")) {
                byte[] photo = platform.photo(rest.substring("photo/".length()));
                if (photo == null) {
                    send(ex, 404, "text/plain", "no photo".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(photo));
                    send(ex, 200, type == null ? "application/octet-stream" : type, photo);
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST a command".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject out = answer(text);
            send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String text) {
        JsonObject req;
        try {
            req = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(Platform.Reply.error(Platform.BAD_JSON, "request is not a JSON object"), 0);
        }
        int requestId = intOf(req, "request_id");
        String cmd = Platform.str(req, "cmd");
        JsonElement body = req.get("body");
        Platform.Reply r;
        try {
            r = platform.handle(cmd, body != null && body.isJsonObject() ? body.getAsJsonObject() : null,
                    intOf(req, "page"), intOf(req, "page_size"));
        } catch (RuntimeException e) {
            r = Platform.Reply.error(Platform.BAD_PARAM, "bad parameter: " + e.getMessage());
        }
        System.out.println("[platform] " + cmd + " #" + requestId + " -> " + r.code);
        return reply(r, requestId);
    }

    private static JsonObject reply(Platform.Reply r, int requestId) {
        JsonObject o = new JsonObject();
        o.addProperty("code", r.code);
        if (r.codeMsg != null) {
            o.add("code_msg", r.codeMsg);
        }
        if (r.body != null) {
            o.add("body", r.body);
        }
        o.addProperty("count", r.count);
        o.addProperty("request_id", requestId);
        return o;
    }

    private static int intOf(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    public static void main(String[] args) throws Exception {
        PlatformServer s = new PlatformServer();
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[platform] listening on " + s.url + " (127.0.0.1 only)");
        for (String user : s.platform.presetAccounts()) {
            System.out.println("[platform] preset account " + user + " / " + Platform.PRESET_OWNER_PASSWORD);
        }
        Thread.currentThread().join();
    }
}
