/*
 * Starts a TraceServer on a free port and checks that a WebSocket client gets each text message it
 * sends echoed back, in order.
 */
package com.fr.trace;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TraceServerTest {

    @Test
    public void echoesTextMessages() throws Exception {
        int port;
        // Binding port 0 lets the operating system choose a free port; the probe is closed so the
        // server can bind that port.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();

        // set up as TraceServer.main does, on a free port
        TraceServer server = new TraceServer(port, new Draft_6455());
        // In Java-WebSocket a timeout of 0 turns off the lost-connection check.
        server.setConnectionLostTimeout(0);
        server.start();
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                received.offer(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        try {
            boolean connected = false;
            // The client tries up to 50 times with 100 ms pauses, about five seconds, until the
            // connection is open.
            for (int i = 0; i < 50 && !connected; i++) {
                connected = client.connectBlocking();
                if (!connected) {
                    Thread.sleep(100);
                    client.reconnectBlocking();
                    connected = client.isOpen();
                }
            }
            assertTrue(connected);
            client.send("hello trace");
            client.send("second");
            // poll waits up to five seconds per message; a null result fails the comparison.
            assertEquals("hello trace", received.poll(5, TimeUnit.SECONDS));
            assertEquals("second", received.poll(5, TimeUnit.SECONDS));
        } finally {
            // In finally, so the client is closed and the port freed even when an assertion fails.
            client.closeBlocking();
            server.stop(1000);
        }
    }
}
