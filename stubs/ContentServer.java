/*
 * Stand-in for the content server: a small HTTP server on this machine that serves the files of a
 * folder (the manifest, the data items, alert.zip, images) to clients that send the app's auth
 * parameters, and stores the user profile that the app posts to /profile.
 * Run: java stubs/ContentServer.java [folder] [port]   (defaults: stubs/content, 8765)
 */
package com.norbera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ContentServer {
    static final String AUTH1 = "SOT16";
    static final String AUTH2 = "YOUR_APP_AUTH_ID";

    public static HttpServer Start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> Handle(exchange, folder));
        server.start();
        return server;
    }

    static Map<String, String> Query(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static void Handle(HttpExchange exchange, Path folder) throws IOException {
        Map<String, String> params = Query(exchange.getRequestURI().getRawQuery());
        String name = exchange.getRequestURI().getPath().substring(1);
        Path file = folder.resolve(name).normalize();
        int status;
        byte[] body = new byte[0];
        if (!AUTH1.equals(params.get("auth1")) || !AUTH2.equals(params.get("auth2"))) {
            status = 403;
        } else if (exchange.getRequestMethod().equals("POST") && name.equals("profile")) {
            Files.write(folder.resolve("profile"), exchange.getRequestBody().readAllBytes());
            status = 200;
        } else if (file.startsWith(folder) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/content").toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        Start(folder, port);
        System.out.println("Content server stand-in serving " + folder + " on http://localhost:" + port + "/");
    }
}
