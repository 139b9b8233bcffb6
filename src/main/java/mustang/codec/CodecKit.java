package mustang.codec;

import java.util.zip.CRC32;

/** 编码工具 */
public final class CodecKit
{
	private CodecKit() {}

	static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 用密钥循环异或 data 的 pos 起 len 个字节，就地修改 */
	public static void coding(byte[] data, int pos, int len, byte[] key, int kpos, int klen)
	{
		// The key repeats from kpos every klen bytes, so klen must be above zero. Applying the
		// same key a second time restores the data.
		for(int i = 0; i < len; i++)
			data[pos + i] ^= key[kpos + i % klen];
	}

	public static int getCrc32(byte[] data, int pos, int len)
	{
		CRC32 crc = new CRC32();
		crc.update(data, pos, len);
		// The unsigned 32-bit CRC is cast to int, so values at or above 2^31 come out negative.
		return (int)crc.getValue();
	}

	/** 字节数组写成小写十六进制字符 */
	public static char[] byteHex(byte[] data)
	{
		char[] cs = new char[data.length * 2];
		for(int i = 0; i < data.length; i++)
		{
			// The high nibble comes first, so the byte 0x0f gives "0f".
			cs[i * 2] = HEX[(data[i] >> 4) & 0xf];
			cs[i * 2 + 1] = HEX[data[i] & 0xf];
		}
		return cs;
	}
}
