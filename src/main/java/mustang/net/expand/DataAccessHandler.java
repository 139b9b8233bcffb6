package mustang.net.expand;

import java.util.HashMap;

import mustang.event.ActionEvent;
import mustang.event.ActionListener;
import mustang.io.ByteBuffer;
import mustang.io.ByteKit;
import mustang.net.Connect;
import mustang.net.DataAccessException;
import mustang.net.PortService;
import mustang.net.TransmitHandler;
import mustang.thread.ThreadAccessEntry;
import mustang.thread.ThreadAccessHandler;
import mustang.timer.Timer;
import mustang.timer.TimerEvent;
import mustang.timer.TimerListener;

/**
 * 数据访问: sends [port][return port][request id][request] and matches the reply
 * [return port][request id][status][body] by its id; it is the TransmitHandler of the return
 * port. A status other than 200 carries [UTF message][u8 n]{UTF variables} and becomes a
 * DataAccessException; no reply within the timeout is error 408.
 */
public class DataAccessHandler implements TransmitHandler, TimerListener {
	public static final int TIMEOUT = 30000;
	public static final int TIMEOUT_ERROR = 408;
	public static final String err = DataAccessHandler.class.getName() + " access, timeout";
	static final DataAccessHandler instance = new DataAccessHandler();
	public static DataAccessHandler getInstance() {
		return instance;
	}
	int accessReturnPort = PortService.ACCESS_RETURN_PORT;
	int timeout = TIMEOUT;
	ThreadAccessHandler threadAccess = new ThreadAccessHandler();
	/** request id -> waiting asynchronous call */
	HashMap calls = new HashMap();
	public int getAccessReturnPort() {
		return accessReturnPort;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	void send(Connect c, int port, int id, ByteBuffer data) {
		byte[] head = new byte[8];
		// The header is 8 bytes: target port and return port as shorts, then the request id. Ports
		// are cut to 16 bits.
		ByteKit.writeShort((short) port, head, 0);
		ByteKit.writeShort((short) accessReturnPort, head, 2);
		ByteKit.writeInt(id, head, 4);
		// With no body only the header goes out; otherwise header and body are sent without
		// joining them.
		if (data == null || data.length() == 0) {
			c.send(head);
		} else {
			c.send(head, 0, 8, data.getArray(), data.offset(), data.length());
		}
	}
	/** 同步访问, waits for the reply body */
	public ByteBuffer access(final Connect c, final int port, final ByteBuffer data) {
		ThreadAccessEntry entry = new ThreadAccessEntry() {
			@Override
			public void access() {
				send(c, port, getId(), data);
			}
		};
		// Blocks for up to timeout ms. A ByteBuffer is the reply and a DataAccessException an
		// error status; any other result is reported as a 408 timeout.
		Object r = threadAccess.access(entry, timeout);
		if (r instanceof ByteBuffer) {
			return (ByteBuffer) r;
		}
		if (r instanceof DataAccessException) {
			throw (DataAccessException) r;
		}
		throw new DataAccessException(TIMEOUT_ERROR, err + ", port=" + port + ", " + c);
	}
	/**
	 * 异步访问: the listener gets ActionEvent(action, type 1, reply body), or type 2 with the
	 * DataAccessException; the timer watches the timeout.
	 */
	public void access(Connect c, int port, ByteBuffer data, ActionListener listener,
			String action, Timer timer) {
		int id = ThreadAccessEntry.newId();
		// The slots are listener, action, timer and timer event; the event is kept so a reply can
		// cancel the timeout.
		Object[] call = { listener, action, timer, null };
		TimerEvent ev = new TimerEvent(this, Integer.valueOf(id), timeout);
		call[3] = ev;
		// Registered before sending, so a fast reply finds its call.
		synchronized (calls) {
			calls.put(id, call);
		}
		timer.add(ev);
		send(c, port, id, data);
	}
	void answer(int id, Object result) {
		Object[] call;
		synchronized (calls) {
			// Removal under the lock lets only one of the reply and the timeout take the call; the
			// other finds null.
			call = (Object[]) calls.remove(id);
		}
		if (call == null) {
			// With no asynchronous call for this id, the result goes to the synchronous waiter for
			// it.
			threadAccess.notify(id, result);
			return;
		}
		((Timer) call[2]).remove((TimerEvent) call[3]);
		((ActionListener) call[0]).action(new ActionEvent(this, (String) call[1],
				result instanceof ByteBuffer ? 1 : 2, result));
	}
	public void onTimer(TimerEvent ev) {
		// The event parameter is the request id given when the timer was set.
		int id = (Integer) ev.getParameter();
		answer(id, new DataAccessException(TIMEOUT_ERROR, err + ", id=" + id));
	}
	public void transmit(Connect c, ByteBuffer data) {
		// data starts at the request id; the return port is not read here.
		int id = data.readInt();
		int status = data.readUnsignedShort();
		if (status == 200) {
			// On 200 the buffer itself, positioned at the body, is the result.
			answer(id, data);
			return;
		}
		String message = data.readUTF();
		// The variable count is one unsigned byte, so there can be at most 255 variables.
		String[] vars = new String[data.readUnsignedByte()];
		for (int i = 0; i < vars.length; i++) {
			vars[i] = data.readUTF();
		}
		answer(id, new DataAccessException(status, message, vars));
	}
}
