package com.ralneria.coolplay.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the messaging server, which can't be had here: a TCP server on loopback. Each line
 * is one JSON object. A client's first line, {"token": login token}, names its user; every later
 * line is a message, which the server stamps with its sender and delivers to its toId: at once
 * when that user is connected, else when they connect.
 */
public final class MessageServer {

    private final StubServer server;
    private final ServerSocket serverSocket;
    private final Map<String, Writer> online = new HashMap<>();
    private final Map<String, List<JSONObject>> pending = new HashMap<>();
    private final Set<Socket> clients = new HashSet<>();
    private int nextId = 1;

    MessageServer(StubServer server, int port) throws IOException {
        this.server = server;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread thread = new Thread(this::accept, "message-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = serverSocket.accept();
                synchronized (this) {
                    clients.add(client);
                }
                Thread thread = new Thread(() -> serve(client), "message-client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket client) {
        String uId = null;
        Writer out = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            uId = userOf(JSON.parseObject(in.readLine()).getString("token"));
            if (uId == null) {
                return;
            }
            synchronized (this) {
                online.put(uId, out);
                List<JSONObject> waiting = pending.remove(uId);
                if (waiting != null) {
                    for (JSONObject message : waiting) {
                        deliver(uId, message);
                    }
                }
            }
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject message = JSON.parseObject(line);
                message.put("fromId", uId);
                if (message.getString("id") == null) {
                    message.put("id", newId());
                }
                deliver(message.getString("toId"), message);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or spoke no JSON
        } finally {
            synchronized (this) {
                if (uId != null && online.get(uId) == out) {
                    online.remove(uId);
                }
                clients.remove(client);
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The user whose login token this is, or null. */
    private String userOf(String token) {
        Headers headers = new Headers();
        headers.add("token", token == null ? "" : token);
        synchronized (server) {
            try {
                return server.accounts.user(new StubServer.Request("GET", "/", "", headers, null)).getString("uId");
            } catch (StubServer.ApiError e) {
                return null;
            }
        }
    }

    synchronized String newId() {
        return "s" + System.currentTimeMillis() + "-" + nextId++;
    }

    /** Hands the message to the user: at once when they are connected, else when they connect. */
    synchronized void deliver(String uId, JSONObject message) {
        Writer out = online.get(uId);
        if (out != null) {
            try {
                out.write(message.toJSONString() + "\n");
                out.flush();
                return;
            } catch (IOException e) {
                online.remove(uId);
            }
        }
        pending.computeIfAbsent(uId, key -> new ArrayList<>()).add(message);
    }

    /** The messages waiting for a user who is not connected, as that user would receive them. */
    public synchronized List<JSONObject> pending(String uId) {
        return new ArrayList<>(pending.getOrDefault(uId, Collections.emptyList()));
    }

    synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket client : clients) {
            try {
                // Reset rather than close, so that no half-closed connection keeps the port from the next server.
                client.setSoLinger(true, 0);
                client.close();
            } catch (IOException ignored) {
            }
        }
    }
}
