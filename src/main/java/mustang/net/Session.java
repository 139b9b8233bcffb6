package mustang.net;

import java.util.HashMap;

import mustang.event.ChangeListenerList;

/**
 * 会话: an id, its connection, a source object (the user's data or certify id), a reference,
 * type bits, int states and named attributes. Listeners added to it hear its events.
 */
public class Session extends ChangeListenerList {
	String id;
	Connect connect;
	Object source;
	Object reference;
	long activeTime;
	int type;
	/**
	 * Both maps are touched only inside synchronized methods, which share the session lock with
	 * addListener and removeListener.
	 */
	HashMap states = new HashMap();
	HashMap attributes = new HashMap();
	public Session(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public Connect getConnect() {
		return connect;
	}
	public void setConnect(Connect c) {
		connect = c;
	}
	public Object getSource() {
		return source;
	}
	public void setSource(Object source) {
		this.source = source;
	}
	public Object getReference() {
		return reference;
	}
	public void setReference(Object reference) {
		this.reference = reference;
	}
	public long getActiveTime() {
		return activeTime;
	}
	public void setActiveTime(long time) {
		activeTime = time;
	}
	public boolean isType(int bit) {
		return (type & bit) != 0;
	}
	public void setType(int bit, boolean b) {
		// type is a bit set, and only the given bits are set or cleared.
		type = b ? type | bit : type & ~bit;
	}
	/** 0 when never set */
	public synchronized int getState(int key) {
		Integer i = (Integer) states.get(key);
		// A key never set reads as 0, the same as a key set to 0.
		return i == null ? 0 : i;
	}
	public synchronized void setState(int key, int value) {
		states.put(key, value);
	}
	public synchronized Object getAttribute(String name) {
		return attributes.get(name);
	}
	public synchronized void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
	public synchronized Object removeAttribute(String name) {
		return attributes.remove(name);
	}
	@Override
	public String toString() {
		return super.toString() + "[id=" + id + ", " + connect + "]";
	}
}
