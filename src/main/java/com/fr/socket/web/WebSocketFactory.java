package com.fr.socket.web;

import org.java_websocket.drafts.Draft;
import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;

import java.util.List;

/**
 * Creates WebSocket objects.
 *
 */
public interface WebSocketFactory {

    /**
     * Creates a WebSocket instance.
     *
     * @param a the WebSocketAdapter to use
     * @param d the Draft to be used for this WebSocket
     * @return a WebSocket using the provided WebSocketAdapter
     */
    public WebSocket createWebSocket(WebSocketAdapter a, Draft d);
    /**
     * Creates a {@link WebSocket} instance.
     *
     * @param a the WebSocketAdapter to use
     * @param d the Drafts to be used for this WebSocket
     * @return a WebSocket using the provided WebSocketAdapter
     */
    WebSocket createWebSocket(WebSocketAdapter a, List<Draft> d);

}
