package shelby.serverOnMina.server;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Server side codec: reads [int sn][int len][bytes], writes [int len][bytes].
 */
public class ByteBufferCodecWithServerFactory implements ProtocolCodecFactory {

	/**
	 * Every session gets these same two instances, so no session's state can live in their fields.
	 */
	ProtocolEncoder encoder = new ByteArrayEncoder();

	ProtocolDecoder decoder = new ByteBufferDecoder();

	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
