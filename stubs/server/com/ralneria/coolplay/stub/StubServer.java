package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had here: an HTTP server on loopback that keeps
 * its state in memory, starts from stub-data.json and answers the envelope the app reads,
 * {code, msg, data}, with code 200 for success.
 */
public final class StubServer {

    public static final int CODE_OK = 200;

    /** A request as the handlers see it: its body as text and, when it is JSON, as an object. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        final Headers headers;
        final String query;

        Request(String method, String path, String body, Headers headers, String query) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
            this.query = query == null ? "" : query;
        }

        /** A parameter of the query string, decoded; null when absent. */
        public String query(String name) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    try {
                        return java.net.URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return null;
        }

        public JSONObject json() {
            Object value = JSON.parse(body);
            return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        }

        /** A body sent as bare text or as a JSON string. */
        public String text() {
            String text = body.trim();
            return text.startsWith("\"") ? JSON.parseObject(text, String.class) : text;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** An answer with an error code. */
    public static final class ApiError extends Exception {
        final int code;
        final Object data;

        public ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    interface Handler {
        Object handle(Request request) throws ApiError;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    final JSONObject state;
    final Accounts accounts;
    /** The message server beside this one: port coolplay.im.port, by default the port after this one's. */
    public final MessageServer messages;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            state = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        routes.put("GET /user/getConfig", request -> state.getJSONObject("config"));
        accounts = new Accounts(state.getJSONArray("users"));
        accounts.register(routes);
        new Live(this).register(routes);
        new Contacts(this).register(routes);
        MyCars cars = new MyCars(this);
        cars.register(routes);
        new Cars(this, cars).register(routes);
        new Posts(this).register(routes);
        new Wallet(this).register(routes);
        new Coupons(this).register(routes);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.createContext("/oss/", new Profile(this).register(routes));
        server.createContext("/files/", this::file);
        server.start();
        try {
            messages = new MessageServer(this, Integer.getInteger("coolplay.im.port", port + 1));
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
    }

    /** Starts a server with fresh state on the port, on loopback. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        server.stop(0);
        messages.stop();
    }

    /** The SMS code last sent to the phone, as its owner would read it. */
    public String smsCode(String phone) {
        return accounts.codeFor(phone);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body, exchange.getRequestHeaders(),
                exchange.getRequestURI().getRawQuery());
        Handler handler = routes.get(request.method + " " + request.path);
        if (handler == null) {
            handler = routes.get(request.method + " " + request.path.substring(0, request.path.lastIndexOf('/') + 1) + "*");
        }
        JSONObject answer = new JSONObject();
        int status = 200;
        if (handler == null) {
            status = 404;
            answer.fluentPut("code", 404).fluentPut("msg", "no such endpoint");
        } else {
            try {
                Object data;
                synchronized (this) {
                    data = handler.handle(request);
                }
                answer.fluentPut("code", CODE_OK).fluentPut("msg", "success").fluentPut("data", data);
            } catch (ApiError e) {
                answer.fluentPut("code", e.code).fluentPut("msg", e.getMessage()).fluentPut("data", e.data);
            }
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The pictures the starting data names, shipped with the server under files/. */
    private void file(HttpExchange exchange) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(exchange.getRequestURI().getPath());
             OutputStream out = exchange.getResponseBody()) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = readAll(in);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
