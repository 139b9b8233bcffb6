/*
 * Writes each frame as a serial-number int of zero, then the length and payload, which fills the
 * 8-byte header that ByteBufferDecoder expects.
 */
package shelby.serverOnMina.server;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class ByteArrayBySnEncoder extends ByteArrayEncoder {

	@Override
	protected void writeData(byte[] data, IoBuffer buff, IoSession session) {
		buff.putInt(0);
		super.writeData(data, buff, session);
	}
	
}
