/*
 * Builds a ViewHost with a stub ScriptRuntime and an ObjectRegistry, registers the WebSocketModule
 * as $websocket, and drives it through OperatorRunner against a local echo server. The stub
 * runtime turns each event fired on the script object into one string in the events queue. next
 * takes those strings with a 5 s timeout, so the tests check the order and content of open,
 * message, close and error events.
 */
package com.evdavex.stable.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdavex.stable.config.AndroidReferer;
import com.evdavex.stable.event.ScriptError;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.event.ScriptRuntime;
import com.evdavex.stable.image.TargetCallbacks;
import com.evdavex.stable.operator.ObjectRegistry;
import com.evdavex.stable.operator.OperatorRunner;
import com.evdavex.stable.web.ViewHost;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The $websocket module driven as the script runtime drives it (OperatorRunner create / execute),
 * against the library's server echoing on 127.0.0.1; the events reach the script object.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketModuleTest {

    /**
     * Written from socket and main threads and read by the test, so it is a blocking queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private OperatorRunner runner;
    private WebSocketServer echo;

    @Before
    public void setUp() throws Exception {
        ScriptRuntime script = new ScriptRuntime() {
            public Object invokeMethod(String objectName, String method, Object args) { return null; }
            public String invokeToString(String objectName, String method, Object args, int status) { return null; }
            public Object invokeMethodWithOptions(String objectName, String method, Map<String, Object> args, boolean async) {
                // Each event is its method name followed by data, code and msg with no separators,
                // and an absent value prints as null. An open event therefore reads "$open
                // nullnullnull".
                events.add(method + " " + args.get("data") + args.get("code") + args.get("msg"));
                return null;
            }
            public void runScript(String source) { }
            public String invokeOnModule(String objectName, String method, String key, Object args, int status) { return null; }
            public void shutdown() { }
        };
        // Every object the registry creates has these four event names registered; they are the
        // names the tests expect.
        ObjectRegistry objects = new ObjectRegistry(id -> {
            ScriptObject object = new ScriptObject(id, script);
            for (String event : new String[]{"$open", "$message", "$close", "$error"}) {
                object.registerEvent(event);
            }
            return object;
        });
        ViewHost host = new ViewHost(new AndroidReferer(RuntimeEnvironment.getApplication()), null);
        // Script errors reported to the host are queued too, so an error shows up as an unexpected
        // string in next.
        host.setup(script, null, objects, null, new TargetCallbacks() {
            public void addTarget(ScriptError target) { events.add("error " + target); }
            public void removeTarget(ScriptError target) { }
        });
        host.getOperatorRegistry().register("$websocket", new WebSocketModule(host));
        runner = new OperatorRunner(host);
        echo = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) { conn.send(message); }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { }
        };
        // Lets a port be bound again soon after an earlier test's server closed it.
        echo.setReuseAddr(true);
        echo.start();
        // Time for the server thread to bind before its port is read.
        Thread.sleep(300);
    }

    @After
    public void tearDown() throws Exception {
        echo.stop(1000);
    }

    private void open(String url) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        // Creates the socket object ws1 with the url, then idles the main looper so work posted
        // there runs.
        runner.create("ws1", "$websocket", args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with "no event" if nothing arrives within 5 s.
     */
    private String next() throws InterruptedException {
        String event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    private void send(String method, String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        // Calls method on ws1 with the one argument.
        runner.execute("ws1", method, args, null, null);
    }

    @Test
    public void twoMessagesAreEchoedThenClosed() throws Exception {
        open("ws://127.0.0.1:" + echo.getPort());
        assertEquals("$open nullnullnull", next());
        send("send", "data", "one");
        send("send", "data", "two");
        // The echo server sends each message back, and they arrive in the order they were sent.
        assertEquals("$message onenullnull", next());
        assertEquals("$message twonullnull", next());
        send("close", "code", 1000);
        // The close code 1000 comes back in the code field.
        assertEquals("$close null1000null", next());
    }

    @Test
    public void closedPortGivesError() throws Exception {
        int port;
        // Binds a free port and closes it at once, leaving nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        open("ws://127.0.0.1:" + port);
        // The error event carries no data, and the rest of its text is not checked.
        assertTrue(next().startsWith("$error null"));
    }
}
