package mustang.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ByteBufferTest
{
	@Test
	public void valuesRoundTripBigEndian()
	{
		// 300 characters, so the length of this string cannot fit in one byte.
		String longText = new String(new char[300]).replace('\0', '\u6d77');
		// the update client's .tmp header: long length, long offset, UTF md5 hex
		String md5 = "0123456789abcdef0123456789abcdef";
		ByteBuffer bb = new ByteBuffer(0);
		bb.writeLong(1L << 40);
		bb.writeLong(-5);
		bb.writeUTF(md5);
		// The two longs take 16 bytes, which leaves 33 for the md5 text. Its length prefix is
		// therefore a single byte here.
		assertEquals(49, bb.top());
		bb.writeByte(-1);
		bb.writeBoolean(true);
		bb.writeShort(0xfffe);
		bb.writeInt(0x01020304);
		bb.writeUTF(null);
		bb.writeUTF("");
		bb.writeUTF(longText);
		bb.writeData(new byte[]{7, 8}, 0, 2);
		// The int sits at 53..56: 49, then one byte, one boolean and a 2-byte short.
		assertEquals(1, bb.getArray()[53]); // big-endian
		assertEquals(4, bb.getArray()[56]);
		assertEquals(1L << 40, bb.readLong());
		assertEquals(-5, bb.readLong());
		assertEquals(md5, bb.readUTF());
		assertEquals(255, bb.readUnsignedByte());
		assertEquals(true, bb.readBoolean());
		assertEquals(-2, bb.readShort());
		assertEquals(0x01020304, bb.readInt());
		assertNull(bb.readUTF());
		assertEquals("", bb.readUTF());
		assertEquals(longText, bb.readUTF());
		assertEquals(2, bb.readLength());
		assertEquals(7, bb.readByte());
		assertEquals(8, bb.readByte());
		assertEquals(0, bb.length());
	}

	@Test
	public void byteKitMatchesByteBuffer()
	{
		byte[] frame = new byte[8];
		// ByteKit must write in the same big-endian order that ByteBuffer reads.
		ByteKit.writeShort(1, frame, 0);
		ByteKit.writeShort(2, frame, 2);
		ByteKit.writeInt(-123456, frame, 4);
		ByteBuffer bb = new ByteBuffer(frame);
		assertEquals(1, bb.readUnsignedShort());
		assertEquals(2, bb.readUnsignedShort());
		assertEquals(-123456, bb.readInt());
		byte[] utf = ByteKit.writeUTF("account:password");
		assertEquals("account:password", ByteKit.readUTF(utf, 0, utf.length));
		// A null written by ByteKit takes one byte and reads back as null.
		assertNull(ByteKit.readUTF(ByteKit.writeUTF(null), 0, 1));
	}
}
