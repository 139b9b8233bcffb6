package mustang.codec;

import mustang.io.ByteBuffer;

/**
 * Base64 编解码（标准字母表，'=' 补齐），结果追加到字节缓冲区。
 */
public class Base64
{
	/**
	 * The index is the 6-bit value. VALUES maps each letter back and holds -1 for any byte outside
	 * the alphabet, so '=' and whitespace read as -1.
	 */
	static final byte[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	static final byte[] VALUES = new byte[128];
	static
	{
		java.util.Arrays.fill(VALUES, (byte)-1);
		for(int i = 0; i < CHARS.length; i++) VALUES[CHARS[i]] = (byte)i;
	}

	private static final Base64 instance = new Base64();

	public static Base64 getInstance() {return instance;}

	/** 编码 data 的 pos 起 len 个字节 */
	public void encode(byte[] data, int pos, int len, ByteBuffer bb)
	{
		int end = pos + len;
		for(int i = pos; i < end; i += 3)
		{
			// n is the number of bytes left in this group. Below 3, the missing low bytes stay
			// zero and their output letters become '='. Example: the single byte 0x4d gives
			// "TQ==".
			int n = end - i;
			int v = (data[i] & 0xff) << 16;
			if(n > 1) v |= (data[i + 1] & 0xff) << 8;
			if(n > 2) v |= data[i + 2] & 0xff;
			bb.writeByte(CHARS[v >> 18]);
			bb.writeByte(CHARS[(v >> 12) & 0x3f]);
			bb.writeByte(n > 1 ? CHARS[(v >> 6) & 0x3f] : '=');
			bb.writeByte(n > 2 ? CHARS[v & 0x3f] : '=');
		}
	}

	/** 解码 str 的 pos 起 len 个字符，字母表外的字符跳过 */
	public void decode(String str, int pos, int len, ByteBuffer bb)
	{
		int v = 0, n = 0;
		for(int i = pos, end = pos + len; i < end; i++)
		{
			char c = str.charAt(i);
			if(c >= 128 || VALUES[c] < 0) continue;
			// Four letters make 24 bits, which go out as three bytes; writeByte keeps only the low
			// 8 bits of each shift.
			v = v << 6 | VALUES[c];
			if(++n == 4)
			{
				bb.writeByte(v >> 16);
				bb.writeByte(v >> 8);
				bb.writeByte(v);
				v = n = 0;
			}
		}
		// A tail of 2 letters holds 12 bits: one byte plus 4 padding bits. A tail of 3 holds 18
		// bits: two bytes plus 2. A single leftover letter writes nothing.
		if(n == 2) bb.writeByte(v >> 4);
		else if(n == 3) {bb.writeByte(v >> 10); bb.writeByte(v >> 2);}
	}
}
