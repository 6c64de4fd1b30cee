/*
 * Starts a Java-WebSocket server on a free loopback port and connects a Connection client using
 * SubprotocolDraft with chat and json. It checks that the server's handshake carries both names in
 * its Sec-WebSocket-Protocol header.
 */
package com.evdavex.stable.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.client.Connection;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The requested subprotocols reach the server's handshake. */
public class SubprotocolDraftTest {

    @Test
    public void protocolsAreOffered() throws Exception {
        // Capacity 1: the one header value passes from the server's thread to the test.
        final BlockingQueue<String> offered = new ArrayBlockingQueue<>(1);
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                offered.add(handshake.getFieldValue("Sec-WebSocket-Protocol"));
            }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) { }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { }
        };
        server.start();
        // Gives the server thread time to bind before getPort is read and the client connects.
        Thread.sleep(300);
        Connection client = new Connection(URI.create("ws://127.0.0.1:" + server.getPort()),
                new SubprotocolDraft(new String[]{"chat", "json"})) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { }
            public void onMessage(ByteBuffer bytes) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        try {
            assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
            // The names arrive as one header value, separated by a comma and a space.
            assertEquals("chat, json", offered.poll(5, TimeUnit.SECONDS));
        } finally {
            // Closes the client, then the server, waiting up to a second for the server, even when
            // an assertion failed.
            client.closeBlocking();
            server.stop(1000);
        }
    }
}
