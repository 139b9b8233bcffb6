package mustang.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import mustang.io.ByteBuffer;

public class Base64Test
{
	@Test
	public void encodesAndDecodesEveryPadding()
	{
		Base64 b64 = Base64.getInstance();
		byte[] data = {(byte)0xfb, (byte)0xff, 0, 'a', 'b'};
		// Lengths 0 to 5 cover empty input and all three padding cases.
		for(int n = 0; n <= data.length; n++)
		{
			ByteBuffer bb = new ByteBuffer();
			b64.encode(data, 0, n, bb);
			String text = new String(bb.toArray());
			byte[] part = java.util.Arrays.copyOf(data, n);
			assertEquals(java.util.Base64.getEncoder().encodeToString(part), text);
			bb.clear();
			// Decoding must skip the trailing CRLF, whose two characters are counted in the
			// length.
			b64.decode(text + "\r\n", 0, text.length() + 2, bb);
			assertArrayEquals(part, bb.toArray());
		}
	}
}
