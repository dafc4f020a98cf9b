package com.fr.socket.web;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

public class SocketChannelIOHelper {
    /**
     * Writes the queued buffers of the WebSocket to the channel.
     *
     * @param ws
     * @param channel
     * @return false if data is still left to be written, otherwise whether the wrapped channel needs no more writing
     * @throws IOException
     */
    public static boolean batch(WebSocketImpl ws, ByteChannel channel) throws IOException {

        // The buffer is peeked, not polled, so a partly written buffer stays queued and resumes at
        // its position on the next call.
        ByteBuffer buffer = ws.outQueue.peek();
        WrappedByteChannel c = null;
        // With an empty queue, only a wrapped channel can still hold pending bytes to flush.
        if (buffer == null) {
            if (channel instanceof WrappedByteChannel) {
                c = (WrappedByteChannel) channel;
                if (c.isNeedWrite()) {
                    c.writeMore();
                }
            }
        } else {
            do {
                channel.write(buffer);
                if (buffer.remaining() > 0) {
                    // The channel took only part of the buffer, so the rest waits for the next
                    // call and the close check below is skipped.
                    return false;
                } else {
                    ws.outQueue.poll(); // Buffer finished. Remove it.
                    buffer = ws.outQueue.peek();
                }
            } while (buffer != null);
        }

        // server side in flush-and-close state with nothing left to write
        if (ws != null && ws.outQueue.isEmpty() && ws.isFlushAndClose() && ws.getDraft() != null
                && ws.getDraft().getRole() != null && ws.getDraft().getRole() == WebSocket.Role.SERVER) {
            synchronized (ws) {
                ws.closeConnection();
            }
        }

        // c is set only on the empty-queue path. After draining queued buffers this returns true
        // without asking the wrapped channel.
        return c == null || !((WrappedByteChannel) channel).isNeedWrite();
    }

    /**
     * @param buf the ByteBuffer to read in
     * @param ws
     * @param channel
     * @return whether any bytes were read
     * @throws IOException
     */
    public static boolean read(ByteBuffer buf, WebSocketImpl ws, ByteChannel channel) throws IOException {
        // Clear then flip leaves buf holding exactly the bytes just read. Zero bytes returns
        // false, and end of stream also signals eot.
        buf.clear();
        int read = channel.read(buf);
        buf.flip();
        if (read == -1) {
            ws.eot();
            return false;
        }
        return read != 0;
    }

    /**
     * Reads once more from the provided wrapped channel.
     *
     * @param buf the ByteBuffer to read in
     * @return whether the channel still needs to be read
     * @throws IOException
     */
    public static boolean readMore(ByteBuffer buf, WebSocketImpl ws, WrappedByteChannel channel) throws IOException {
        buf.clear();
        int read = channel.readMore(buf);
        buf.flip();
        if (read == -1) {
            ws.eot();
            return false;
        }
        // Returns whether the channel still needs reading, not whether this call read any bytes.
        return channel.isNeedRead();
    }
}
