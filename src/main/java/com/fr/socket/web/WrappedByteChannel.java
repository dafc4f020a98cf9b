package com.fr.socket.web;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * A ByteChannel that sits on top of another channel and may need additional reads or writes.
 */
public interface WrappedByteChannel extends ByteChannel {
	/**
	 * @return Returns whether there is more data to be written.
	 */
	boolean isNeedWrite();

	/**
	 * Writes more pending data to the connection.
	 *
	 * @throws IOException Passed on from the underlying channel
	 */
	void writeMore() throws IOException;

	/**
	 * @return Returns whether there is more data to be read.
	 */
	boolean isNeedRead();

	/**
	 * Works like read, but is called when more data is needed.
	 *
	 * @param dst This is the buffer which will contain the read bytes.
	 * @return The number of bytes read, or -1 at end of stream.
	 * @throws IOException Passed on from the underlying channel
	 */
	int readMore(ByteBuffer dst) throws IOException;

	/**
	 * @return whether this channel is in blocking mode
	 */
	boolean isBlocking();
}
