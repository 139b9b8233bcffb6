/*
 * Observable set of sessions built on a SessionArray. Each add gives the session an attribute
 * pointing back to this container (when attributeName is set), subscribes the container to that
 * session's events and then fires ADD_CHANGED to this container's listeners. Removal undoes those
 * steps in the same order and fires REMOVE_CHANGED. Session events of type 2, 21 or 22 remove the
 * session by themselves. ConnectOpenAdapter uses get and add here to keep one session per host.
 */
package mustang.back;

import mustang.event.ChangeListenerList;
import mustang.io.ByteBuffer;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.Connect;
import mustang.net.Session;
import mustang.set.Comparator;
import mustang.set.Selector;

/**
 * 会话实例集合,
 * attributeName != null, 集合自动作为属性命名为参数;
 * 监听会话事件,会话移除或出错时自动移出集合;
 */
public class SessionContainer extends ChangeListenerList implements SessionSet {
	/**
	 * Event codes sent to listeners; PRE_CLEAR_CHANGED and CLEAR_CHANGED are sent before and after
	 * clear.
	 */
	public static final int ADD_CHANGED = 1;
	public static final int REMOVE_CHANGED = 2;
	public static final int UPDATE_CHANGED = 3;
	public static final int PRE_CLEAR_CHANGED = 11;
	public static final int CLEAR_CHANGED = 12;
	private static final Logger log =
	LogFactory.getLogger(SessionContainer.class);
	String attributeName;
	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String an) {
		attributeName = an;
	}
	Object source;
	public Object getSource() {
		return source;
	}
	public void setSource(Object source) {
		this.source = source;
	}
	SessionArray sessions = new SessionArray();
	public int size() {
		return sessions.size();
	}
	public Session[] getSessions() {
		return sessions.getSessions();
	}
	public boolean contain(Session ss) {
		return sessions.contain(ss);
	}
	public boolean add(Session ss) {
		if (!sessions.add(ss)) {
			return false;
		}
		addChanged(ss);
		return true;
	}
	public boolean add(Session[] sa) {
		return sa == null || sa.length == 0 ?
			false: add(sa, 0, sa.length);
	}
	public boolean add(Session[] sa, int idx, int range) {
		if (!sessions.add(sa, idx, range)) {
			return false;
		}
		// One ADD_CHANGED event per session, in array order, after the whole batch is stored.
		for (int i = 0, j = idx; i < range; i++, j++) {
			addChanged(sa[j]);
		}
		return true;
	}
	/**
	 * Sets the attribute and subscribes before firing the event, so listeners already see the
	 * session fully attached.
	 */
	protected void addChanged(Session ss) {
		if (attributeName != null) {
			ss.setAttribute(attributeName, this);
		}
		ss.addListener(this);
		change(this, ADD_CHANGED, ss);
		if (log.isInfoEnabled()) {
			log.info("addChanged, " + this + ", " + ss);
		}
	}
	public boolean remove(Session ss) {
		if (!sessions.remove(ss)) {
			return false;
		}
		removeChanged(ss);
		return true;
	}
	public Session remove(String key) {
		Session ss = sessions.remove(key);
		if (ss == null) {
			return null;
		}
		removeChanged(ss);
		return ss;
	}
	/**
	 * A session's attribute and subscription are removed only when it really left the array.
	 */
	protected void removeChanged(Session ss) {
		if (attributeName != null) {
			ss.removeAttribute(attributeName);
		}
		ss.removeListener(this);
		change(this, REMOVE_CHANGED, ss);
		if (log.isInfoEnabled()) {
			log.info("removeChanged, " + this + ", " + ss);
		}
	}
	/**
	 * Fires UPDATE_CHANGED only; the set itself does not change.
	 */
	public void update(Session ss) {
		change(this, UPDATE_CHANGED, ss);
		if (log.isDebugEnabled()) {
			log.debug("update, " + this + ", " + ss);
		}
	}
	public Session get(String key) {
		return sessions.get(key);
	}
	public void sort(Comparator cp) {
		sessions.sort(cp);
	}
	public void sort(Comparator cp, boolean descending) {
		sessions.sort(cp, descending);
	}
	public Session[] toArray() {
		return sessions.toArray();
	}
	public Session[] toArray(Session[] sa) {
		return sessions.toArray(sa);
	}
	public void send(ByteBuffer buf) {
		sessions.send(buf);
	}
	public void sendWithout(ByteBuffer buf, Session s0) {
		sessions.sendWithout(buf, s0);
	}
	/**
	 * 向所有非移动端会话的连接发送消息
	 */
	public void send_(ByteBuffer buf) {
		Session[] a = sessions.getSessions();
		Connect c;
		for (int i = a.length - 1; i >= 0 ; i--) {
			if (BackKit.isMobile(a[i])) {
				continue;
			}
			c = a[i].getConnect();
			if (c != null) {
				c.send(buf);
			}
		}
	}
	/**
	 * Skips both s0 and mobile sessions.
	 */
	public void sendWithout_(ByteBuffer buf, Session s0) {
		Session[] a = sessions.getSessions();
		Connect c;
		for (int i = a.length - 1; i >= 0 ; i--) {
			if (a[i] == s0) {
				continue;
			}
			if (BackKit.isMobile(a[i])) {
				continue;
			}
			c = a[i].getConnect();
			if (c != null) {
				c.send(buf);
			}
		}
	}
	/**
	 * Unlike SessionArray.select this holds no lock. It removes by identity rather than index, so
	 * changes made meanwhile by other threads do not shift the target, and each removal also sends
	 * REMOVE_CHANGED.
	 */
	public int select(Selector is) {
		int result = 0;
		Session[] a = sessions.getSessions();
		Session s;
		int t;
		int i;
		for (i = a.length - 1; i >= 0; i--) {
			s = a[i];
			t = is.select(s);
			// 0:不处理, 1:移除并继续, 3:移除并停止, 其他:停止
			switch(t) {
			case 1:
				sessions.remove(s);
				removeChanged(s);
				result = t;
				break;
			case 0:
				break;
			case 3:
				sessions.remove(s);
				removeChanged(s);
			default:
				return t;
			}
		}
		return result;
	}
	public void clear() {
		change(this, PRE_CLEAR_CHANGED);
		Session[] sa;
		// The old array is taken first, so the sessions can be detached after the set is already
		// empty; under the array's own lock, so no session added meanwhile is cleared unseen.
		synchronized (sessions) {
			sa = sessions.getSessions();
			sessions.clear();
		}
		// Detaches every former session after the swap and outside the lock; CLEAR_CHANGED then
		// carries the removed array as its parameter.
		for (int i = sa.length - 1; i >= 0; i--) {
			if (attributeName != null) {
				sa[i].removeAttribute(attributeName);
			}
			sa[i].removeListener(this);
		}
		change(this, CLEAR_CHANGED, sa);
	}
	@Override
	public void change(Object source, int type) {
		// The event goes on through the superclass before the session is removed.
		super.change(source, type);
		// 会话移除或出错时移出集合
		if (source instanceof Session &&
				(type == 2 ||
				type == 21 ||
				type == 22)) {
			// remove returns false when the session is already gone, so repeated events are
			// harmless; removing also unsubscribes this container, so the session sends it nothing
			// more.
			remove((Session) source);
		}
	}
	@Override
	public String toString() {
		return super.toString() +
			"[attributeName=" + attributeName +
			", size=" + sessions.size() + "]";
	}
}
