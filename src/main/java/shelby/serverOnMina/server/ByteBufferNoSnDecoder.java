/*
 * Decodes frames that have only the 4-byte length header, matching ByteArrayEncoder output; its
 * serial check reads nothing and always passes.
 */
package shelby.serverOnMina.server;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

import shelby.serverOnMina.SerialNumHandle;

public class ByteBufferNoSnDecoder extends ByteBufferDecoder {

	public ByteBufferNoSnDecoder() {
		headLength = 4;
		snHandle = new SerialNumHandle() {

			@Override
			public boolean snCheck(IoSession session, IoBuffer buffer) {
				return true;
			}

			@Override
			public int next(int cur) {
				return 0;
			}
		};
	}

}
