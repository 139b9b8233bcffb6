/*
 * Gives each thread its own reusable IoBuffer, sized from bufferSize when that thread first asks
 * for it.
 */
package shelby.serverOnMina.server;

import org.apache.mina.core.buffer.IoBuffer;

public class IoBufferThreadLocal extends ThreadLocal {

	public static int bufferSize = 2048;

	private static final ThreadLocal instance = new IoBufferThreadLocal();

	public static void configure(int size) {
		// Replaces only the calling thread's buffer. Other threads keep the buffers they already
		// hold, and threads that ask for the first time afterwards get the new size.
		bufferSize = size;
		instance.set(IoBuffer.allocate(bufferSize));
	}

	public static IoBuffer getIoBuffer() {
		return (IoBuffer) instance.get();
	}

	private IoBufferThreadLocal() {
	}

	@Override
	protected Object initialValue() {
		return IoBuffer.allocate(bufferSize);
	}
}
