package mustang.net.expand;

import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.net.TransmitHandler;

/**
 * ping port of net layer. measures the ping time when the ping code comes
 * back.
 * 
 */
public final class PingPort implements TransmitHandler {
	// constructor
	/**
	 * constructor
	 */
	public PingPort() {
	}

	// methods
	/**
	 * override
	 * 
	 * @see mustang.net.TransmitHandler#transmit(mustang.net.Connect,
	 *      mustang.io.ByteBuffer)
	 */
	public void transmit(Connect connect, ByteBuffer up) {
		int code = connect.getPingCode();
		if (code != up.readInt()) {
			return;
		}
		connect.setPing((int) (System.currentTimeMillis() - connect.getPingTime()));
	}
}
