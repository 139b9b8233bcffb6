/*
 * Splits the accumulated TCP byte stream into frames: a header of a serial-number int plus a
 * length int, then the payload. A partial payload is kept in the session's ByteBufferContext
 * between reads, so DataHandle must have stored one before decoding starts. Each complete payload
 * is written to the decoder output as one mustang ByteBuffer.
 */
package shelby.serverOnMina.server;

import mustang.math.Random;
import mustang.math.Random1;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shelby.serverOnMina.SerialNumHandle;

public class ByteBufferDecoder extends CumulativeProtocolDecoder {
	
	public static final int MAX_DATA_LENGTH = 129024;

	public static final String SERIAL_NUM = "SerialNumber";

	private static final Logger log = LoggerFactory.getLogger(ByteBufferDecoder.class);

	int maxDataLength = MAX_DATA_LENGTH;

	/** a frame's header: serial number and length */
	int headLength = 8;

	SerialNumHandle snHandle = new SerialNumHandle() {

		// Shared by all sessions that use this decoder, hence the lock in next.
		Random rd = new Random1();

		@Override
		public boolean snCheck(IoSession session, IoBuffer buffer) {
			// skip the serial number without verifying it
			buffer.getInt();
			return true;
		}

		@Override
		public int next(int cur) {
			synchronized (rd) {
				// Reseeding with cur makes next deterministic: the same current number always
				// gives the same successor.
				rd.setSeed(cur);
				return rd.randomInt();
			}
		}
	};

	public void setSerialNumHandle(SerialNumHandle snHandle) {
		this.snHandle = snHandle;
	}

	protected boolean doDecode(IoSession session, IoBuffer buffer, ProtocolDecoderOutput output) throws Exception {
		ByteBufferContext context = getContext(session);
		// A frame already in progress accepts any number of bytes, while a new frame waits until a
		// whole header is buffered. Returning false lets CumulativeProtocolDecoder keep the unread
		// bytes for the next read. Returning true after consuming bytes makes it call again if
		// bytes remain.
		if (!context.isGoingOn() && buffer.remaining() < headLength) return false;
		bufferDecode(session, buffer, context, output);
		return true;
	}

	private void bufferDecode(IoSession session, IoBuffer buffer, ByteBufferContext context, ProtocolDecoderOutput output) {
		if (context.isGoingOn()) {
			contextPut(session, context, buffer, output);
		} else if (snHandle.snCheck(session, buffer)) {
			int length = buffer.getInt();
			// A negative or oversized length drops the rest of the buffer, closes the session and
			// throws, because no later frame boundary can be located.
			if (length < 0 || length > maxDataLength) {
				buffer.position(buffer.limit());
				session.close(true);
				throw new IllegalArgumentException(this + " send, data overflow:" + length);
			} else {
				// A zero length still goes through contextPut, which emits an empty payload at
				// once.
				context.setLength(length, buffer);
				contextPut(session, context, buffer, output);
			}
		} else {
			// A failed serial check discards the remaining bytes and closes the session without
			// throwing.
			log.warn(session + "-close. sn error!");
			buffer.position(buffer.limit());
			session.close(true);
		}
	}

	private void contextPut(IoSession session, ByteBufferContext context, IoBuffer buffer, ProtocolDecoderOutput output) {
		try {
			context.put(buffer, output);
		} catch (Exception e) {
			e.printStackTrace();
			buffer.position(buffer.limit());
			session.close(true);
		}
	}

	public void dispose(IoSession session) throws Exception {
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput output) throws Exception {
	}

	public Integer getSnNum(IoSession session) {
		return (Integer) session.getAttribute(SERIAL_NUM);
	}

	public void setSnNum(IoSession session, int sn) {
		session.setAttribute(SERIAL_NUM, sn);
	}

	public ByteBufferContext getContext(IoSession session) {
		return (ByteBufferContext) session.getAttribute(ByteBufferContext.BUFFER_CONTEXT_KEY);
	}

}
