package mustang.back;

import java.util.HashMap;

import mustang.net.Session;
import mustang.set.Selector;

/**
 * 以会话id为键的会话集合, synchronized.
 */
public class SessionMap implements SessionSet {
	/**
	 * Every method here holds this object's lock while touching the map.
	 */
	HashMap map;
	public SessionMap(int size) {
		map = new HashMap(size);
	}
	public SessionMap() {
		// 101 is only the initial capacity. The map grows past it.
		this(101);
	}
	public synchronized int size() {
		return map.size();
	}
	public synchronized Session[] getSessions() {
		// A copy, so callers can iterate it while others add or remove.
		return (Session[]) map.values().toArray(ZERO);
	}
	public synchronized boolean contain(Session s) {
		// Compared by identity, so a different session with the same id does not count as held.
		return s != null && map.get(s.getId()) == s;
	}
	public synchronized Session get(String id) {
		return (Session) map.get(id);
	}
	/** false when null or the id is already held */
	public synchronized boolean add(Session s) {
		// Unlike the array add, this never replaces a session already held under the same id.
		if (s == null || map.containsKey(s.getId())) {
			return false;
		}
		map.put(s.getId(), s);
		return true;
	}
	/** null entries are skipped */
	public synchronized boolean add(Session[] ss, int i, int len) {
		// The range is checked as a whole. Example: length 5 with i 3 and len 3 needs 6 slots, so
		// it returns false with nothing added. Entries that are added replace any held under the
		// same id.
		if (ss == null || i < 0 || len <= 0 || ss.length < i + len) {
			return false;
		}
		for (int j = i; j < i + len; j++) {
			if (ss[j] != null) {
				map.put(ss[j].getId(), ss[j]);
			}
		}
		return true;
	}
	public synchronized boolean remove(Session s) {
		// Removes only when this very object is held under its id.
		if (!contain(s)) {
			return false;
		}
		map.remove(s.getId());
		return true;
	}
	public synchronized Session remove(String id) {
		return id == null ? null : (Session) map.remove(id);
	}
	public synchronized int select(Selector selector) {
		int result = 0;
		// Iterates a snapshot, so removals inside the loop do not disturb it. The selector runs
		// under the lock.
		Session[] a = getSessions();
		for (int i = 0; i < a.length; i++) {
			int t = selector.select(a[i]);
			if (t == 0) {
				continue;
			}
			if (t == 1 || t == 3) {
				map.remove(a[i].getId());
			}
			result = t;
			if (t != 1) {
				break;
			}
		}
		// Example: codes 0, 1, 0, 3 remove the second and fourth sessions and return 3. The result
		// is 0 when every code is 0.
		return result;
	}
	public synchronized void clear() {
		map.clear();
	}
	@Override
	public String toString() {
		// size() takes the lock.
		return super.toString() + "[size=" + size() + "]";
	}
}
