package shelby.serverOnMina.server;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Client side codec: writes [int sn][int len][bytes], reads [int len][bytes].
 */
public class ByteBufferWithClientCodecFactory implements ProtocolCodecFactory {

	/**
	 * Mirrors the server factory: only client-to-server frames carry sn, so each decoder matches
	 * the other side's encoder.
	 */
	ProtocolEncoder encoder = new ByteArrayBySnEncoder();

	ProtocolDecoder decoder = new ByteBufferNoSnDecoder();

	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
