package com.renlenex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stands in for the servers the app talks to, which can't be had here: the analytics collector
 * (POST / and /requests, /crash), the app settings server (GET /settings), the experiments server
 * (GET /api/v1/experiments) and the location service (GET /location). One JDK HTTP server on
 * loopback, on a free port; start() points the app at it through the "server.url" system property.
 * It keeps what it is sent and answers with the settings and experiments it holds.
 */
public final class LoopbackServers {
    private static LoopbackServers instance;

    /** Bodies of the event batches the collector received, in order. */
    public final BlockingQueue<String> batches = new LinkedBlockingQueue<>();
    /** "METHOD path?query" of every request, in order. */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /** While true the collector answers 503 and keeps nothing. */
    public volatile boolean collectorDown;
    /** What the collector answers a batch with. */
    public volatile String collectorReply = "{\"status\": \"OK\"}";
    public volatile String settings = "{\"status\": \"success\", \"version\": 2, \"market_url\": \"market://details\","
            + " \"crosspromo\": [{\"title\": \"Photo editor\", \"text\": \"Edit your photos\","
            + " \"bundle_id\": \"com.example.photos\", \"action_url\": \"market://details?id=com.example.photos\"}]}";
    public volatile String experiments = "{\"status\": \"OK\", \"data\": [{\"id\": \"onboarding\","
            + " \"display_name\": \"Onboarding screens\", \"variants\": [\"short\", \"long\"]}]}";
    public volatile String location = "{\"status\": \"success\", \"location\": {\"country_code\": \"NL\"}}";
    private final HttpServer server;

    private LoopbackServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The running stand-in (started on first call); sets server.url to it. */
    public static synchronized LoopbackServers start() throws IOException {
        if (instance == null) {
            instance = new LoopbackServers();
        }
        System.setProperty("server.url", "http://localhost:" + instance.server.getAddress().getPort());
        return instance;
    }

    /** Forgets what was received and restores the collector. */
    public void clear() {
        batches.clear();
        requests.clear();
        collectorDown = false;
        collectorReply = "{\"status\": \"OK\"}";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        int code = 200;
        String reply;
        if ("POST".equals(exchange.getRequestMethod())) {
            if (collectorDown) {
                code = 503;
                reply = "{\"status\": \"unavailable\"}";
            } else {
                if ("/".equals(path)) {
                    batches.add(body);
                }
                reply = "/".equals(path) ? collectorReply : "{\"status\": \"OK\"}";
            }
        } else if (path.equals("/settings")) {
            reply = settings;
        } else if (path.equals("/api/v1/experiments")) {
            reply = experiments;
        } else if (path.equals("/location")) {
            reply = location;
        } else {
            code = 404;
            reply = "{\"status\": \"error\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
