package com.fr.socket.web;

import org.java_websocket.drafts.Draft;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * Server-side factory. It narrows both createWebSocket overloads to WebSocketImpl, the type
 * SocketChannelIOHelper works on. It also adds wrapChannel, whose result may be a
 * WrappedByteChannel needing extra reads and writes beyond plain channel calls.
 */
public interface WebSocketServerFactory extends WebSocketFactory {
    /**
     * Creates a {@link WebSocketImpl} instance.
     *
     * @param wsa the WebSocketAdapter to use
     * @param d   the Draft to be used for this WebSocket
     * @return a {@link WebSocketImpl} using the provided WebSocketAdapter
     */
    public WebSocketImpl createWebSocket(WebSocketAdapter wsa, Draft d);

    /**
     * Creates a {@link WebSocketImpl} instance.
     *
     * @param wsa the WebSocketAdapter to use
     * @param d   the Drafts to be used for this WebSocket
     * @return a {@link WebSocketImpl} using the provided WebSocketAdapter
     */
    public WebSocketImpl createWebSocket(WebSocketAdapter wsa, List<Draft> d);

    /**
     * This might wrap the provided Channel.
     *
     * @param channel   The raw {@link java.nio.channels.SocketChannel} or eventually a already wrapped one.
     * @param key       The key which identifies the SocketChannel.
     * @return A ByteChannel which may be used from a {@link WebSocketImpl}.
     * @throws IOException When wrapping the channel fails.
     */
    public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException;

    /**
     * Closes this factory.
     */
    public void close();
}
