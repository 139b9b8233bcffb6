package shelby.serverOnMina.server;

import static org.junit.Assert.*;

import java.util.Queue;

import mustang.io.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

/** Frames [int sn][int len][bytes] whose headers arrive split across reads. */
public class ByteBufferDecoderTest {

	@Test
	public void splitHeadersWaitForTheirBytes() throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		session.setAttribute(ByteBufferContext.BUFFER_CONTEXT_KEY, new ByteBufferContext());
		ByteBufferDecoder decoder = new ByteBufferDecoder();
		// Without this the decoder would take each read as a whole message, so the split headers
		// would go untested.
		decoder.setTransportMetadataFragmentation(false); // a socket's reads, not the test session's whole messages
		Queue<Object> out = session.getDecoderOutputQueue();
		byte[] f = { 0, 0, 0, 9, 0, 0, 0, 2, 5, 6, 0, 0, 0, 9, 0, 0, 0, 1, 7 };
		// The two frames span bytes 0–9 and 10–18. The reads are 3, 12 and 4 bytes long: the first
		// ends inside frame one's sn, and the second ends one byte into frame two's len.
		int[] cut = { 0, 3, 15, f.length };
		int[] frames = { 0, 1, 2 };
		for (int i = 0; i < 3; i++) {
			decoder.decode(session, IoBuffer.wrap(f, cut[i], cut[i + 1] - cut[i]), session.getDecoderOutput());
			// The queue is never drained in the loop, so the counts add up: 0, then 1, then 2.
			assertEquals(frames[i], out.size());
			assertFalse(session.isClosing());
		}
		assertArrayEquals(new byte[] { 5, 6 }, ((ByteBuffer) out.poll()).toArray());
		assertArrayEquals(new byte[] { 7 }, ((ByteBuffer) out.poll()).toArray());
	}
}
