/*
 * Answers an access request with a fresh nonzero random int, stores it with the connection's
 * active time as the ping code, and writes it as the whole reply.
 */
package shelby.ds;

import mustang.io.ByteBuffer;
import mustang.math.MathKit;
import mustang.net.AccessPort;
import mustang.net.Connect;

public final class CertifyCodePort extends AccessPort {

	public ByteBuffer access(Connect connect, ByteBuffer bb) {
		int code = 0;
		// Zero is retried because CertifyProxyPort rejects a ping code of 0 as none issued.
		while (code == 0)
			code = MathKit.randomInt();
		connect.setPingCodeTime(code, connect.getActiveTime());
		bb.clear();
		bb.writeInt(code);
		return bb;
	}

}
