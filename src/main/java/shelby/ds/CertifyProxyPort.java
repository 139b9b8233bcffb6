/*
 * Checks a client's certify string against the ping code that CertifyCodePort issued on the same
 * connection, then passes it to CCManager. decode Base64-decodes the string, then codes the bytes
 * with a key of random ints seeded by that code; encode applies the same two steps in reverse
 * order using a Random1. accessProxy replies with the decoded string, the peer host, the session's
 * sid and any reference bytes. setCCManager must be called before any access.
 */
package shelby.ds;

import mustang.codec.Base64;
import mustang.codec.CodecKit;
import mustang.io.ByteBuffer;
import mustang.io.ByteBufferThreadLocal;
import mustang.io.ByteKit;
import mustang.math.Random;
import mustang.math.Random1;
import mustang.math.RandomThreadLocal;
import mustang.net.Connect;
import mustang.net.DataAccessException;
import mustang.net.ProxyAccessPort;
import mustang.net.Session;

import shelby.cc.CCManager;

public final class CertifyProxyPort extends ProxyAccessPort {

	public static final Base64 BASE64 = Base64.getInstance();

	public static final String err1 = CertifyProxyPort.class.getName()
			+ " access, invalid certifyCode";

	public static final String err2 = CertifyProxyPort.class.getName()
			+ " access, invalid str";

	public static final String err3 = CertifyProxyPort.class.getName()
			+ " access, null str";

	CCManager manager;

	public void setCCManager(CCManager manager) {
		this.manager = manager;
	}

	public CCManager getManager() {
		return manager;
	}

	public String decode(String str, int code, ByteBuffer bb) {// base64解码后再用密钥解密
		bb.clear();
		BASE64.decode(str, 0, str.length(), bb);
		Random rand = RandomThreadLocal.getRandom();
		// Seeding with the ping code makes the key depend only on that code and the generator's
		// sequence.
		rand.setSeed(code);
		ByteBuffer key = ByteBufferThreadLocal.getByteBuffer();
		key.clear();
		// The key grows four bytes at a time until it covers the data, so 10 data bytes get a
		// 12-byte key.
		while (key.top() < bb.top()) {
			key.writeInt(rand.randomInt());
		}

		CodecKit.coding(bb.getArray(), 0, bb.top(), key.getArray(), 0,
				key.top());
		// Malformed decoded bytes make this read throw, and accessProxy reports that as err2.
		str = ByteKit.readUTF(bb.getArray(), 0, bb.top());
		return str;
	}

	public String encode(String str, int code, ByteBuffer bb) {// 密钥加密后再base64编码
		// This writes the key into the caller's bb, which is then cleared and reused for the
		// Base64 output.
		byte[] bs = ByteKit.writeUTF(str);
		Random rand = new Random1();
		rand.setSeed(code);
		bb.clear();
		while (bb.top() < bs.length) {
			bb.writeInt(rand.randomInt());
		}

		CodecKit.coding(bs, 0, bs.length, bb.getArray(), 0, bb.top());
		bb.clear();
		BASE64.encode(bs, 0, bs.length, bb);
		return new String(bb.getArray(), 0, bb.top());
	}

	public ByteBuffer access(Connect connect, ByteBuffer bb) {
		// Without a proxy the same check runs with proxy null, and accessProxy never reads proxy.
		return accessProxy(null, connect, bb);
	}

	public ByteBuffer accessProxy(Connect proxy, Connect connect, ByteBuffer bb) {
		int code = connect.getPingCode();
		// A code of 0 means CertifyCodePort issued none on this connection, since it never hands
		// out 0.
		if (code == 0) {
			throw new DataAccessException(551, err1);
		}
		// The string must be read before decode clears bb and reuses it for the decoded bytes.
		String str = bb.readUTF();

		try {
			str = decode(str, code, bb);
		} catch (Exception e) {
			throw new DataAccessException(551, err2);
		}
		if (str == null || str.length() <= 0) {// 解密结果为空
			throw new DataAccessException(551, err3);
		}

		// The reply order is decoded string, host, sid, then raw reference bytes with no length
		// prefix.
		bb.clear();
		bb.writeUTF(str);
		bb.writeUTF(connect.getURL().getHost());
		// certify receives the connection's current session and returns the session whose source
		// is written next; that source is cast to String.
		Session s = manager.certify(str, connect.getURL().getHost(),
				(Session) connect.getSource());
		bb.writeUTF((String) s.getSource());
		ByteBuffer reference = (ByteBuffer) s.getReference();
		if (reference != null) {
			bb.write(reference.getArray(), reference.offset(), reference.length());
		}
		return bb;
	}

}
