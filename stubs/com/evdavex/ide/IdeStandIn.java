/*
 * Stand-in for the desktop IDE of WiFi debugging, which can't be had: a WebSocket server (the
 * Java-WebSocket library's) and a plain HTTP file server, both on 127.0.0.1, serving one folder of
 * app files under /<appid>/ and speaking the JSON commands debug.DebugClient handles:
 *   to the device   1 open module {appid, updateAll}, 3 sync {list, timestamp}, 6 run {appid, path},
 *                   7 HTTP port {port}
 *   from the device 2 app open {appid, timestamp}, 4 heartbeat, 8 log {level, tag, content},
 *                   9 device info {os, osVersion, product, model, fingerprint}
 * A device that connects is told the HTTP port (7); openModule asks it to open the app (1); its
 * answer (2) is met with the list of files changed after the timestamp it sent (3).
 * Run alone: java com.evdavex.ide.IdeStandIn FOLDER APPID [WS_PORT [HTTP_PORT]]
 */
package com.evdavex.ide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IdeStandIn {

    private final File folder;
    private final String appId;
    private final HttpServer http;
    private final Server ws;
    private final CountDownLatch started = new CountDownLatch(1);

    /** Every message received from devices, in order, as sent. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** Cookie header of each device handshake. */
    public final List<String> cookies = new CopyOnWriteArrayList<>();

    public IdeStandIn(File folder, String appId, int wsPort, int httpPort) throws IOException {
        this.folder = folder;
        this.appId = appId;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serveFile);
        ws = new Server(new InetSocketAddress("127.0.0.1", wsPort));
        ws.setReuseAddr(true);
    }

    public void start() throws InterruptedException {
        http.start();
        ws.start();
        started.await(5, TimeUnit.SECONDS);
    }

    public void stop() throws InterruptedException {
        ws.stop(1000);
        http.stop(0);
    }

    public int getWsPort() {
        return ws.getPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public String getWsAddress() {
        return "ws://127.0.0.1:" + getWsPort();
    }

    /** Asks every connected device to open the app (command 1). */
    public void openModule(boolean updateAll) {
        broadcast(command(1).put("appid", appId).put("updateAll", updateAll));
    }

    /** Asks every connected device to run a page of the app (command 6), given as /<appid>/path. */
    public void runPage(String path) {
        broadcast(command(6).put("appid", appId).put("path", "/" + appId + "/" + path));
    }

    /** Waits until a message with the given command has arrived; returns it, or null. */
    public JSONObject await(int command, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (JSONObject message : received) {
                if (message.optInt("command") == command) {
                    return message;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static JsonOut command(int command) {
        return new JsonOut().put("command", command);
    }

    private void broadcast(JsonOut message) {
        ws.broadcast(message.toString());
    }

    private void onDeviceMessage(WebSocket conn, String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            System.out.println("IDE: not JSON: " + text);
            return;
        }
        received.add(message);
        switch (message.optInt("command")) {
            case 2:
                String id = message.optString("appid");
                long since = message.optLong("timestamp");
                long now = System.currentTimeMillis();
                JSONArray list = new JSONArray();
                for (String path : changedFiles(id, since)) {
                    list.put(path);
                }
                conn.send(command(3).put("list", list).put("timestamp", now).toString());
                break;
            case 8:
                System.out.println("IDE log [" + message.optString("level") + "] "
                        + message.optString("tag") + ": " + message.optString("content"));
                break;
            case 9:
                System.out.println("IDE device: " + message);
                break;
            default:
                break;
        }
    }

    /** Paths, as /<appid>/relative, of the files modified after the given time (all for 0). */
    private List<String> changedFiles(String id, long since) {
        if (!appId.equals(id)) {
            return Collections.emptyList();
        }
        List<String> paths = new ArrayList<>();
        collect(folder, "/" + appId + "/", since, paths);
        Collections.sort(paths);
        return paths;
    }

    private static void collect(File dir, String prefix, long since, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + "/", since, out);
            } else if (since <= 0 || f.lastModified() > since) {
                out.add(prefix + f.getName());
            }
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String prefix = "/" + appId + "/";
        File file = null;
        if (path.startsWith(prefix) && !path.contains("..")) {
            file = new File(folder, path.substring(prefix.length()));
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private class Server extends WebSocketServer {

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            cookies.add(handshake.getFieldValue("Cookie"));
            conn.send(command(7).put("port", String.valueOf(getHttpPort())).toString());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            onDeviceMessage(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("IDE: " + ex);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** JSONObject whose put does not throw, so messages read as one expression. */
    private static class JsonOut extends JSONObject {
        @Override
        public JsonOut put(String name, Object value) {
            try {
                super.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public JsonOut put(String name, long value) {
            return put(name, (Object) value);
        }

        public JsonOut put(String name, boolean value) {
            return put(name, (Object) value);
        }

        public JsonOut put(String name, int value) {
            return put(name, (Object) value);
        }
    }

    public static void main(String[] args) throws Exception {
        int wsPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        IdeStandIn ide = new IdeStandIn(new File(args[0]), args[1], wsPort, httpPort);
        ide.start();
        System.out.println("IDE stand-in: " + ide.getWsAddress() + ", files on http://127.0.0.1:" + ide.getHttpPort());
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        System.out.println("commands: sync | sync all | run PATH | quit");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("sync") || line.equals("sync all")) {
                ide.openModule(line.endsWith("all"));
            } else if (line.startsWith("run ")) {
                ide.runPage(line.substring(4).trim());
            } else if (line.equals("quit")) {
                break;
            }
        }
        ide.stop();
    }
}
