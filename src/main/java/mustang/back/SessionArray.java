/*
 * Thread-safe session list built as copy-on-write: every change makes a new array and swaps it
 * into the volatile field under the object lock, and an array once published is never written
 * again. Readers take the current array with no lock, so send, get or a caller looping over
 * getSessions sees a fixed snapshot while others add or remove. Lookups go from the end: by
 * identity for Session keys and by getId for string keys.
 */
package mustang.back;

import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.net.Session;
import mustang.set.Comparator;
import mustang.set.Selector;
import mustang.set.SetKit;

/**
 * Session线程同步数组,
 * 遍历期间可以任意操作Session数组.
 */
public final class SessionArray implements SessionSet {
	/**
	 * 数组可能为空,不能删除,不可改
	 */
	volatile Session[] array;
	public SessionArray() {
		this(ZERO);
	}
	public SessionArray(Session[] a) {
		array = a;
	}
	public int size() {
		return array.length;
	}
	public Session[] getSessions() {
		return array;
	}
	/**
	 * Compares by identity from the last element down and returns -1 when absent.
	 */
	int indexOf(Session[] array, Session key) {
		int i = array.length - 1;
		for (;i >= 0 && key != array[i]; i--) ;
		return i;
	}
	public boolean contain(Session key) {
		return indexOf(array, key) >= 0;
	}
	/**
	 * Does not check for an existing entry, so the same session can be stored twice; removal then
	 * takes out the later copy, since indexOf searches from the end.
	 */
	public synchronized boolean add(Session key) {
		if (key == null) {
			return false;
		}
		Session[] sa;
		Session[] sb = array;
		int i = sb.length;
		sa = new Session[i + 1];
		if (i > 0) {
			System.arraycopy(sb, 0, sa, 0, i);
		}
		sa[i] = key;
		array = sa;
		return true;
	}
	public boolean add(Session[] keys) {
		return keys == null || keys.length == 0 ?
			false: add(keys, 0, keys.length);
	}
	public synchronized boolean add(Session[] keys,
			int offset, int length) {
		// Every key in the range must be non-null, otherwise the whole batch is rejected before
		// any change, e.g. offset 2 and length 3 need keys.length of at least 5.
		if (keys == null || offset < 0 || length <= 0 ||
				keys.length < offset + length) {
			return false;
		}
		for (int i = 0, j=offset; i < length; i++, j++) {
			if (keys[j] == null) {
				return false;
			}
		}
		Session[] sa;
		Session[] sb = array;
		int i = sb.length;
		sa = new Session[i + length];
		if (i > 0) {
			System.arraycopy(sb, 0, sa, 0, i);
		}
		System.arraycopy(keys, offset, sa, i, length);
		array = sa;
		return true;
	}
	public synchronized boolean remove(Session key) {
		if (key == null) {
			return false;
		}
		int idx = indexOf(array, key);
		if (idx >= 0) {
			remove(idx);
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Callers hold the lock. E.g. length 4 and idx 1 give a new array of 3: sb[0] is copied, then
	 * sb[2..3] move to sa[1..2].
	 */
	void remove(int idx) {
		Session[] sa;
		Session[] sb = array;
		if (sb.length == 1) {
			// Removing the last element falls back to the shared empty ZERO array.
			sa = ZERO;
		} else {
			sa = new Session[sb.length - 1];
			if (idx > 0) {
				/*********源数组,源数组起始位置,目的数组,目的数组起始位置,长度**********/
				System.arraycopy(sb, 0, sa, 0, idx);
			}
			if (idx < sa.length) {
				System.arraycopy(sb, idx + 1, sa, idx, sa.length - idx);
			}
		}
		array = sa;
	}
	int indexOf(Session[] array, String key) {
		int i = array.length - 1;
		// String lookup compares ids with equals; elements are never null because the add methods
		// reject null.
		for (;i >= 0 && !key.equals(array[i].getId()); i--) ;
		return i;
	}
	public Session get(String key) {
		if (key == null) {
			return null;
		}
		Session[] a = array;
		int idx = indexOf(a, key);
		Session s = null;
		if (idx >= 0) {
			s = a[idx];
		}
		return s;
	}
	public synchronized Session remove(String key) {
		if (key == null) {
			return null;
		}
		Session[] a = array;
		int idx = indexOf(a, key);
		if (idx >= 0) {
			Session s = a[idx];
			remove(idx);
			return s;
		} else {
			return null;
		}
	}
	/**
	 * The given array becomes the contents as-is, and null means empty.
	 */
	public synchronized void reset(Session[] a) {
		if (a == null) {
			array = ZERO;
		} else {
			array = a;
		}
	}
	/**
	 * 向所有会话的连接发送消息
	 */
	public void send(ByteBuffer buf) {
		// Sends to a snapshot, so sessions added during the loop are not reached and ones removed
		// still are.
		Session[] a = array;
		Connect c;
		for (int i = a.length - 1; i >= 0 ; i--) {
			c = a[i].getConnect();
			if (c != null) {
				c.send(buf);
			}
		}
	}
	public void sendWithout(ByteBuffer buf, Session s0) {
		Session[] a = array;
		Connect c;
		for (int i = a.length - 1; i >= 0 ; i--) {
			if (a[i] == s0) {
				continue;
			}
			c = a[i].getConnect();
			if (c != null) {
				c.send(buf);
			}
		}
	}
	/**
	 * 不影响外部Sessions
	 */
	public void sort(Comparator cp) {
		sort(cp, true);
	}
	/**
	 * 不影响外部sessions
	 */
	public synchronized void sort(Comparator cp, boolean descending) {
		if (cp != null) {
    		Session[] a = array;
    		Session[] sa = new Session[a.length];
    		System.arraycopy(a, 0, sa, 0, a.length);
    		SetKit.sort(sa, cp, descending);
    		array = sa;
		}
	}
	/**
	 * Walks backwards, so removing index i shifts only elements already visited and the remaining
	 * indices stay valid. It returns 1 if any session was removed and the loop finished, 0 if none
	 * was, or the code that stopped it; case 3 removes and then falls through to return 3.
	 */
	public synchronized int select(Selector is) {
		int result = 0;
		Session[] a = array;
		Session s;
		int t;
		for (int i = a.length - 1; i >= 0; i--) {
			s = a[i];
			t = is.select(s);
			// 0:不处理, 1:移除并继续, 3:移除并停止, 其他:停止
			switch(t) {
			case 1:
				remove(i);
				result = t;
				break;
			case 0:
				break;
			case 3:
				remove(i);
			default:
				return t;
			}
		}
		return result;
	}
	public Session[] toArray() {
		Session[] a = array;
		Session[] sa = new Session[a.length];
		System.arraycopy(a, 0, sa, 0, a.length);
		return sa;
	}
	/**
	 * Copies only as many sessions as fit; e.g. an array of length 2 with 5 sessions gets the
	 * first two, and the array is never grown.
	 */
	public Session[] toArray(Session[] a) {
		Session[] sa =
		array;
		/**装入方*/
		System.arraycopy(sa, 0,
				a, 0, a.length > sa.length ? sa.length : a.length);
		return a;
	}
	public synchronized void clear() {
		array = ZERO;
	}
	@Override
	public String toString() {
		return super.toString() + "[size=" + array.length + "]";
	}
}
