/*
 * Encodes each outgoing byte[] as a 4-byte length followed by the bytes, the framing that
 * ByteBufferNoSnDecoder reads.
 */
package shelby.serverOnMina.server;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class ByteArrayEncoder implements ProtocolEncoder {

	@Override
	public void dispose(IoSession session) throws Exception {
		
	}

	@Override
	public void encode(IoSession session, Object obj, ProtocolEncoderOutput output) throws Exception {
		byte[] data = (byte[]) obj;
		// The eight extra bytes leave room for two int header fields, so a subclass can add one
		// more int without growing the buffer.
		IoBuffer buff = IoBuffer.allocate(data.length + 8);
		writeData(data, buff, session);
		output.write(buff);
	}

	protected void writeData(byte[] data, IoBuffer buff, IoSession session) {
		buff.putInt(data.length);
		buff.put(data);
		// The flip makes the output read from the start of the frame; subclasses must put their
		// fields before calling this.
		buff.flip();
	}

}
