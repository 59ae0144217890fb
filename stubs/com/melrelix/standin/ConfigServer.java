/* Stand-in for the maker's remote config and analytics server: serves JSON files from a folder and records analytics posts. */
package com.melrelix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class ConfigServer {
    private final File root;
    private final List<String> analyticsPosts = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public ConfigServer(File root) {
        this.root = root;
    }

    public ConfigServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "config-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public List<String> analyticsPosts() {
        synchronized (analyticsPosts) {
            return new ArrayList<>(analyticsPosts);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && "/analytics".equals(path)) {
                analyticsPosts.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            File file = new File(root, path);
            if (!"GET".equals(method) || path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders("GET".equals(method) ? 404 : 405, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(new File(args[0])).start(Integer.parseInt(args[1]));
        System.out.println(server.baseUrl());
        // The executor threads are daemons, so keep the main thread alive.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}
