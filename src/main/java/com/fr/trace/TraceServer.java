/*
 * A WebSocket server that sends every text message straight back to the connection it came from.
 */
package com.fr.trace;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collections;

public class TraceServer extends WebSocketServer{
    public TraceServer(int port,Draft draft) throws UnknownHostException {
        super(new InetSocketAddress(port), Collections.<Draft>singletonList(draft));
    }

    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    public void onMessage(WebSocket conn, String message) {
        // Echoes the text unchanged to the same client only, not to other connections.
        conn.send(message);
    }

    public void onError(WebSocket conn, Exception ex) {
    }

    public void onStart() {
    }

    public static void main(String... args) throws Exception{
        TraceServer tserver = new TraceServer(9003,new Draft_6455());
        // A timeout of 0 turns off the library's lost-connection check, so idle clients are not
        // dropped.
        tserver.setConnectionLostTimeout(0);
        tserver.start();
    }
}
