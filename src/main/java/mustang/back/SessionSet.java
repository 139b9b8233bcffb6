package mustang.back;

import mustang.net.Session;
import mustang.set.Selector;

/**
 * 会话集合. select: the selector returns 0 keep, 1 remove and go on, 3 remove and stop,
 * any other value stops.
 */
public interface SessionSet {
	/**
	 * Zero-length, so sharing it exposes nothing writable. toArray only uses its type.
	 */
	Session[] ZERO = {};
	int size();
	Session[] getSessions();
	boolean contain(Session s);
	boolean add(Session s);
	boolean remove(Session s);
	Session get(String id);
	Session remove(String id);
	int select(Selector selector);
	void clear();
}
