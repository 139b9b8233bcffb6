/*
 * Keeps a second index of sessions, keyed by session.getSource() as the sid, next to the storage
 * the SessionMap superclass keeps. Every add, remove and clear goes to the superclass first and
 * then repeats the change in sidMap. All public methods are synchronized, so both indexes change
 * under one lock. If two sessions share a source, sidMap keeps only the later one, and select
 * visits only that one.
 */
package shelby.cc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mustang.back.SessionMap;
import mustang.net.Session;
import mustang.set.Selector;

/**
 * 一个String键值对的Session集合<br>继承SessionMap,增加了由sid获得Session的功能<br>
 * add时，将session.getSource()作为sid<br>
 */
public class SidSessionMap extends SessionMap {

	/**
	 * The constructor always replaces this initial map with one sized to the requested capacity.
	 */
	Map sidMap = new HashMap();

	public SidSessionMap(int size) {
		super(size);
		// With a load factor of 0.5 the default size of 101 rounds up to 128 buckets, and the map
		// resizes once it holds more than 64 entries.
		sidMap = new HashMap(size, 0.5f);
	}

	public SidSessionMap() {
		this(101);
	}

	public synchronized Session getBySid(String sid) {
		return (Session) sidMap.get(sid);
	}

	/**
	 * 集合中加入一个Session,同时以Session的sid记录
	 * 
	 * @param session
	 *            Session
	 * @return 是否成功
	 */
	public synchronized boolean add(Session session) {
		// A session is indexed by sid only after the superclass accepts it, so a rejected add
		// leaves both indexes unchanged.
		if (!super.add(session)) {
			return false;
		}
		sidMap.put(session.getSource(), session);

		return true;
	}

	/**
	 * 集合中加入一个Sessions数组，从数组的i元素开始，一共加入len个Session<br>
	 * 非空的Session同时以sid记录
	 * 
	 * @param ss
	 *            Session[]
	 * @param i
	 *            int
	 * @param len
	 *            int
	 * 
	 * @return 是否成功
	 */
	public synchronized boolean add(Session[] ss, int i, int len) {
		if (!super.add(ss, i, len)) {
			return false;
		}

		// j walks the array from i while k counts len entries; for example, i=2 and len=3 index
		// ss[2], ss[3] and ss[4], skipping null slots.
		for (int j = i, k = 0; k < len; j++, k++) {
			if (ss[j] == null) {
				continue;
			}
			sidMap.put(ss[j].getSource(), ss[j]);
		}

		return true;
	}

	/**
	 * 移除指定id的Session,同时移除其sid记录
	 * 
	 * @param id
	 *            String
	 * @return Session
	 */
	public synchronized Session remove(String id) {
		Session s = super.remove(id);
		// A null result means no session had that id, so sidMap is left alone.
		if (s != null) {
			sidMap.remove(s.getSource());
		}
		return s;
	}

	/**
	 * 扫描Session，每个Session调用select方法<br>
	 * <br>
	 * 扫描时，select返回值的可能情况<br>
	 * 0: 继续<br> 1:删除当前Session并继续 3:删除当前Session并停止扫描<br>
	 * 其他值:停止扫描<br>
	 * 
	 * @param selector
	 *            Selector
	 * @return int &nbsp;停止扫描时selector的返回值,否则为0或1(有Session被删除)
	 */
	public synchronized int select(Selector selector) {
		int result = 0;

		// Removal goes through the iterator, so sidMap can shrink during the walk without a
		// ConcurrentModificationException.
		for (Iterator it = sidMap.values().iterator(); it.hasNext();) {
			Object session = it.next();
			int sel = selector.select(session);
			if (sel == 0) {
				continue;
			}
			else if (sel == 1) {
				it.remove();
				super.remove((Session) session);
				result = sel;
				continue;
			}
			else if (sel == 3) {
				it.remove();
				super.remove((Session) session);
			}
			
			// This is reached for 3 and for any value other than 0 or 1; only 3 removed the
			// session first, and the scan stops and returns that value.
			result = sel;
			break;
		}

		return result;
	}

	/**
	 * 清空集合
	 */
	public synchronized void clear() {
		super.clear();
		sidMap.clear();
	}
}
