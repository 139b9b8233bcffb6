package mustang.net.expand;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import mustang.event.ActionEvent;
import mustang.event.ActionListener;
import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.net.DataAccessException;
import mustang.net.PortService;
import mustang.timer.Timer;

import org.junit.Test;

public class DataAccessHandlerTest {
	/** keeps each request [port][return port][id][body] */
	static class Recorder extends Connect {
		final List<ByteBuffer> sent = new ArrayList<ByteBuffer>();
		@Override
		public synchronized void send(byte[] data, int offset, int len) {
			ByteBuffer b = new ByteBuffer();
			b.write(data, offset, len);
			sent.add(b);
			// Wakes take(), which waits until n requests have been recorded.
			notifyAll();
		}
		@Override
		public void send(byte[] d1, int o1, int l1, byte[] d2, int o2, int l2) {
			byte[] a = new byte[l1 + l2];
			System.arraycopy(d1, o1, a, 0, l1);
			System.arraycopy(d2, o2, a, l1, l2);
			send(a, 0, a.length);
		}
		synchronized ByteBuffer take(int n) throws InterruptedException {
			while (sent.size() < n) {
				wait(5000);
			}
			return sent.get(n - 1);
		}
	}

	DataAccessHandler h = DataAccessHandler.getInstance();

	/**
	 * Reply layout: [int id][u16 status], then an int on 200. Any other status carries a message,
	 * a variable count byte and that many strings.
	 */
	static ByteBuffer reply(int id, int status, int value) {
		ByteBuffer b = new ByteBuffer();
		b.writeInt(id);
		b.writeShort(status);
		if (status == 200) {
			b.writeInt(value);
		} else {
			b.writeUTF("bad");
			b.writeByte(1);
			b.writeUTF("v" + value);
		}
		return b;
	}

	/** id of a recorded request, after checking its header */
	static int id(ByteBuffer req, int port) {
		assertEquals(port, req.readUnsignedShort());
		// Every request names ACCESS_RETURN_PORT as the port its reply must go to.
		assertEquals(PortService.ACCESS_RETURN_PORT, req.readUnsignedShort());
		return req.readInt();
	}

	@Test
	public void repliesMatchTheirRequestByIdAndErrorsThrow() throws Exception {
		final Recorder c = new Recorder();
		final Object[] got = new Object[2];
		Thread[] ts = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final int k = i;
			ts[i] = new Thread() {
				public void run() {
					ByteBuffer b = new ByteBuffer();
					b.writeInt(k);
					try {
						got[k] = h.access(c, 6, b).readInt();
					} catch (DataAccessException e) {
						got[k] = e;
					}
				}
			};
			ts[i].start();
			// Each request is awaited before the next thread starts, so request 1 belongs to
			// thread 0 and request 2 to thread 1.
			c.take(i + 1);
		}
		// answered in reverse order: the second with its own body, the first with an error
		ByteBuffer r2 = c.take(2);
		int id2 = id(r2, 6);
		// The body is the request's int plus 10. Thread 1 sent 1, so it expects 11.
		h.transmit(c, reply(id2, 200, r2.readInt() + 10));
		ByteBuffer r1 = c.take(1);
		// The error carries the request's int as its variable, so thread 0 sees "v0".
		h.transmit(c, reply(id(r1, 6), 570, r1.readInt()));
		ts[0].join(5000);
		ts[1].join(5000);
		assertEquals(11, got[1]);
		DataAccessException e = (DataAccessException) got[0];
		assertEquals(570, e.getType());
		assertEquals("bad", e.getMessage());
		assertArrayEquals(new String[] { "v0" }, e.getVariables());
	}

	@Test
	public void noReplyTimesOut() throws Exception {
		Recorder c = new Recorder();
		final List<ActionEvent> events = new ArrayList<ActionEvent>();
		ActionListener l = new ActionListener() {
			public void action(ActionEvent e) {
				events.add(e);
			}
		};
		Timer timer = new Timer();
		// The handler is a shared instance, so the changed timeout is restored in finally.
		int old = h.getTimeout();
		h.setTimeout(300);
		try {
			try {
				// Nothing answers, so the blocking call throws TIMEOUT_ERROR after 300 ms.
				h.access(c, 6, null);
				fail();
			} catch (DataAccessException e) {
				assertEquals(DataAccessHandler.TIMEOUT_ERROR, e.getType());
			}
			// The listener form returns at once. The reply or the timeout arrives later as an
			// event through the given timer.
			h.access(c, 6, null, l, "one", timer);
			h.access(c, 6, null, l, "two", timer);
			// Request 1 was the timed-out blocking call, so request 2 is "one". "two" stays
			// unanswered.
			h.transmit(c, reply(id(c.take(2), 6), 200, 5));
			// Firing 1 s ahead is past the 300 ms timeout, so "two" expires.
			timer.fire(System.currentTimeMillis() + 1000);
		} finally {
			h.setTimeout(old);
		}
		assertEquals(2, events.size());
		assertEquals("one", events.get(0).action);
		assertEquals(1, events.get(0).type);
		assertEquals(5, ((ByteBuffer) events.get(0).parameter).readInt());
		assertEquals("two", events.get(1).action);
		assertTrue(events.get(1).parameter instanceof DataAccessException);
		// A second firing adds nothing, so each request reports only once.
		timer.fire(System.currentTimeMillis() + 2000);
		assertEquals(2, events.size());
	}
}
