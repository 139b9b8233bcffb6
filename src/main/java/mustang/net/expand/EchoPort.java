package mustang.net.expand;

import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.net.TransmitHandler;

/**
 * 简单的回显端口。
 * 
 */
public final class EchoPort implements TransmitHandler {
	// constructor
	/**
	 * constructor
	 */
	public EchoPort() {
	}

	// methods
	/**
	 * override
	 * 
	 * @see mustang.net.TransmitHandler#transmit(mustang.net.Connect,
	 *      mustang.io.ByteBuffer)
	 */
	public void transmit(Connect c, ByteBuffer up) {
		if (c.isActive()) {
			c.send(up);
		}
	}
}
