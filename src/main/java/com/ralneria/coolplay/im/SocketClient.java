/*
 * Keeps the logged-in user's connection to the message server and the ConversationService that
 * goes with it; login replaces both and logout drops both. A message to send is turned into JSON
 * and queued on the connection's single writer thread, behind the token line. A separate reader
 * thread parses each incoming line into a Message and posts it to the main thread. There it
 * reaches the service only while that connection is still the current one.
 */
package com.ralneria.coolplay.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The messaging client of the logged-in user: one connection to the message server
 * (Constant.IM_HOST, Constant.IM_PORT). On the wire each message is one line of JSON; the first
 * line the client sends is {"token": login token}.
 */
public class SocketClient {

    private static final String TAG = "SocketClient";
    private static SocketClient instance;
    /**
     * Set together with connection in login and cleared in logout, so IMSClientBootstrap reads
     * null here to tell that nobody is logged in.
     */
    private ConversationService conversationService;
    private Connection connection;

    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    /** Connects the logged-in user; without a login token nothing happens. */
    public void login() {
        // Closing any earlier connection first keeps one socket at a time; logout also drives the
        // unread count to 0 before the new service exists.
        logout();
        String token = PreferenceManager.getInstance().getCurrentUserToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        conversationService = new ConversationService(UserProfileManager.getInstance().getUserID());
        connection = new Connection(token, conversationService);
    }

    public void logout() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        conversationService = null;
        // With the service now null, refreshUnreadCount computes 0 and notifies listeners only if
        // the count was above 0.
        IMSClientBootstrap.getInstance().refreshUnreadCount();
    }

    /** Null while nobody is logged in. */
    public ConversationService getConversationService() {
        return conversationService;
    }

    /** Sends the message to the server, which delivers it to its toId. */
    void send(Message message) {
        if (connection != null) {
            // Does nothing while logged out; IMSClientBootstrap.sendMessage has already handed the
            // message to its conversation before calling this.
            connection.send(JSON.toJSONString(message));
        }
    }

    /**
     * The socket: connecting and writing run one after another on a thread of their own, reading on
     * another; what is read is handed to the conversations on the main thread.
     */
    private final class Connection {
        /**
         * One thread, and the connect task is queued first, so every send runs after the token
         * line, in the order sends were made.
         */
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ConversationService service;
        /**
         * Volatile because the writer thread assigns it while close and the reader thread read it.
         */
        private volatile Socket socket;
        private volatile boolean closed;
        private Writer out;

        Connection(String token, ConversationService service) {
            this.service = service;
            // The Socket constructor blocks on the network, so connecting runs on the writer
            // thread, not the caller's.
            writer.execute(() -> {
                try {
                    socket = new Socket(Constant.IM_HOST, Constant.IM_PORT);
                    // close may run while the constructor is still blocking and then finds socket
                    // null, so this task closes the socket itself.
                    if (closed) {
                        socket.close();
                        return;
                    }
                    out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                    write(new JSONObject().fluentPut("token", token).toJSONString());
                    new Thread(this::read, "im-read").start();
                } catch (IOException e) {
                    Log.e(TAG, "connect: " + e.getMessage());
                    close();
                }
            });
        }

        void send(String line) {
            // After close the executor is shut down and execute throws RejectedExecutionException,
            // so a late send is only logged.
            try {
                writer.execute(() -> {
                    // out is null when connecting failed; closed stops tasks queued before close,
                    // which shutdown still lets run.
                    if (out == null || closed) {
                        return;
                    }
                    try {
                        write(line);
                    } catch (IOException e) {
                        Log.e(TAG, "send: " + e.getMessage());
                        close();
                    }
                });
            } catch (RejectedExecutionException e) {
                Log.e(TAG, "send: the connection is closed");
            }
        }

        private void write(String line) throws IOException {
            // The newline ends the message, matching the one-JSON-object-per-line framing that
            // read splits on.
            out.write(line + "\n");
            out.flush();
        }

        private void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    Message message = JSON.parseObject(line, Message.class);
                    handler.post(() -> {
                        // By the time this runs, a logout or new login may have replaced
                        // connection, and then lines from the old socket are dropped.
                        if (connection == this) {
                            service.receive(message, true);
                        }
                    });
                }
            } catch (IOException e) {
                // close shuts the socket, which makes readLine throw, so this is how the reader
                // usually ends.
                Log.d(TAG, "read: " + e.getMessage());
            }
        }

        void close() {
            // Set before the socket is closed so that a connect still in progress and any queued
            // sends see it.
            closed = true;
            writer.shutdown();
            Socket open = socket;
            if (open != null) {
                try {
                    open.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
