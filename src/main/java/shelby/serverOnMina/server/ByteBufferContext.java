/*
 * Collects one frame's payload across several reads. setLength fixes the expected size, and put
 * copies bytes until that size is reached, then emits the payload and resets.
 */
package shelby.serverOnMina.server;

import mustang.io.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ByteBufferContext {

	public static final String BUFFER_CONTEXT_KEY = "Context";

	int bufferLength;

	ByteBuffer data;

	public void setLength(int length, IoBuffer buffer) {
		this.bufferLength = length;
		this.data = new ByteBuffer(length);
	}

	public void put(IoBuffer buffer, ProtocolDecoderOutput output) {
		int position = buffer.position();
		int length = buffer.limit() - position;
		// There are more bytes than the frame needs, so only the remainder is copied. For example,
		// with 6 of 10 bytes held and 7 available, 4 are copied and 3 stay in the buffer for the
		// next frame.
		if (data.length() + length > bufferLength) {
			int copyLength = bufferLength - data.length();
			data.write(buffer.array(), position, copyLength);
			buffer.position(position + copyLength);
			output.write(data);
			clear();
		} else {
			data.write(buffer.array(), position, length);
			buffer.position(position + length);
			if (data.length() == bufferLength) {
				output.write(data);
				clear();
			}
		}
	}

	/**
	 * True while a frame has started but is not complete; false after clear or for a zero-length
	 * frame.
	 */
	public boolean isGoingOn() {
		return data != null && data.length() < bufferLength;
	}

	public void clear() {
		bufferLength = 0;
		data = null;
	}
}
