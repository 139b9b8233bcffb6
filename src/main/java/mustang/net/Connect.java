package mustang.net;

import mustang.event.ChangeListener;
import mustang.io.ByteBuffer;

/**
 * 连接. This base class keeps the state (address, source, active and ping times) and hands
 * received data to its TransmitHandler; it has no transport, so its send does nothing and a
 * subclass (shelby.net.MinaTcpConnect) does the writing. Events to the change listener:
 * 1 opened, 2 closed.
 */
public class Connect {
	public static final int TIMEOUT = 60000;
	public static final int OPEN_CHANGED = 1;
	public static final int CLOSE_CHANGED = 2;
	URL url;
	/**
	 * volatile so that isActive sees a close made on another thread.
	 */
	volatile boolean active;
	Object source;
	long activeTime;
	/**
	 * In milliseconds; the default of 60000 is one minute.
	 */
	int timeout = TIMEOUT;
	int pingCode;
	long pingTime;
	int ping;
	ChangeListener listener;
	TransmitHandler handler;
	public URL getURL() {
		return url;
	}
	public boolean isActive() {
		return active;
	}
	public Object getSource() {
		return source;
	}
	public void setSource(Object source) {
		this.source = source;
	}
	public long getActiveTime() {
		return activeTime;
	}
	public void setActiveTime(long time) {
		activeTime = time;
	}
	public int getTimeout() {
		return timeout;
	}
	public int getPingCode() {
		return pingCode;
	}
	public long getPingTime() {
		return pingTime;
	}
	public void setPingCodeTime(int code, long time) {
		pingCode = code;
		pingTime = time;
	}
	public int getPing() {
		return ping;
	}
	public void setPing(int ping) {
		this.ping = ping;
	}
	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}
	public TransmitHandler getTransmitHandler() {
		return handler;
	}
	public void setTransmitHandler(TransmitHandler handler) {
		this.handler = handler;
	}
	/** 设置地址, not yet active */
	public void open(URL url) {
		this.url = url;
	}
	/** 激活连接, then tells the listener (1) */
	public void open() {
		// activeTime is set before active turns true, and the listener hears 1 only after both are
		// set.
		activeTime = System.currentTimeMillis();
		active = true;
		if (listener != null) {
			listener.change(this, OPEN_CHANGED);
		}
	}
	public void close() {
		makeClose();
	}
	/** 标记为关闭, telling the listener (2) once */
	public void makeClose() {
		// Returns early when already inactive, so repeated closes tell the listener only once.
		if (!active) {
			return;
		}
		active = false;
		if (listener != null) {
			listener.change(this, CLOSE_CHANGED);
		}
	}
	/** 发送 offset..top */
	public void send(ByteBuffer data) {
		send(data.getArray(), data.offset(), data.length());
	}
	public void send(byte[] data) {
		send(data, 0, data.length);
	}
	/**
	 * Does nothing here. A transport subclass overrides it, and the other send methods all route
	 * through it.
	 */
	public void send(byte[] data, int offset, int len) {
	}
	/**
	 * Two separate sends, so a header and a body go out without being copied into one array.
	 */
	public void send(byte[] data1, int offset1, int len1, byte[] data2, int offset2, int len2) {
		send(data1, offset1, len1);
		send(data2, offset2, len2);
	}
	/** 接收数据, port|data */
	public void receive(ByteBuffer data) {
		// Any received data counts as activity, even when no handler is set.
		activeTime = System.currentTimeMillis();
		// Copied to a local so the null check and the call see the same handler.
		TransmitHandler h = handler;
		if (h != null) {
			h.transmit(this, data);
		}
	}
	@Override
	public String toString() {
		return super.toString() + "[" + url + ", active=" + active + "]";
	}
}
