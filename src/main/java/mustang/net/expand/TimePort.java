package mustang.net.expand;

import mustang.io.ByteBuffer;
import mustang.net.AccessPort;
import mustang.net.Connect;
import mustang.util.TimeKit;

/**
 * 获得当前系统时间。
 * 
 */
public final class TimePort extends AccessPort {
	// constructor
	/**
	 * constructor
	 */
	public TimePort() {
	}

	// methods
	/**
	 * override
	 * 
	 * @see mustang.net.AccessPort#access(mustang.net.Connect,
	 *      mustang.io.ByteBuffer)
	 */
	public ByteBuffer access(Connect connect, ByteBuffer up) {
		up.clear();
		long time = TimeKit.getMillisTime();
		up.writeLong(time);
		return up;
	}
}
