/*
 * Strategy that ByteBufferDecoder uses to check a frame's serial number and derive the next one.
 */
package shelby.serverOnMina;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public interface SerialNumHandle {
	
	public boolean snCheck(IoSession session, IoBuffer buffer);
	
	public int next(int cur);
	
}
