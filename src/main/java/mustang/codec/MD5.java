package mustang.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 摘要，每次编码都重新开始 */
public class MD5
{
	/**
	 * Each instance holds one digest, and every encode resets it, so one instance serves one call
	 * at a time.
	 */
	private final MessageDigest digest;

	public MD5()
	{
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so this is not expected in practice.
			throw new IllegalStateException(e);
		}
	}

	/** 返回16字节的摘要 */
	public byte[] encode(byte[] data) {return encode(data, 0, data.length);}

	public byte[] encode(byte[] data, int pos, int len)
	{
		digest.reset();
		digest.update(data, pos, len);
		return digest.digest();
	}
}
