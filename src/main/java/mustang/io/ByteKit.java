package mustang.io;

import java.nio.charset.StandardCharsets;

/**
 * 字节数组工具，大端序，字符串格式与 ByteBuffer 相同。
 */
public final class ByteKit
{
	private ByteKit() {}

	public static void writeShort(int v, byte[] bytes, int pos)
	{
		// Big-endian, high byte first, matching the reads in ByteBuffer.
		bytes[pos] = (byte)(v >> 8);
		bytes[pos+1] = (byte)v;
	}

	public static void writeInt(int v, byte[] bytes, int pos)
	{
		bytes[pos] = (byte)(v >> 24);
		bytes[pos+1] = (byte)(v >> 16);
		bytes[pos+2] = (byte)(v >> 8);
		bytes[pos+3] = (byte)v;
	}

	static byte[] toBytes(String str) {return str.getBytes(StandardCharsets.UTF_8);}
	static String toUTF(byte[] bytes, int pos, int len) {return new String(bytes, pos, len, StandardCharsets.UTF_8);}

	/** 从数组的 pos 处读一个字符串，len 是可读的长度 */
	public static String readUTF(byte[] bytes, int pos, int len) {return new ByteBuffer(bytes, pos, len).readUTF();}

	/** 字符串写成字节数组 */
	public static byte[] writeUTF(String str)
	{
		// The length prefix is included, so readUTF can read the result back.
		ByteBuffer bb = new ByteBuffer();
		bb.writeUTF(str);
		return bb.toArray();
	}
}
