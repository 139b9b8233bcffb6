package shelby.dcstub;

import java.util.HashMap;
import java.util.Map;

import shelby.dc.MemCacheAccess;

/**
 * Stand-in cache of the game data server: user data held in memory by user id.
 */
public class MapMemCache implements MemCacheAccess {
	Map<String, Object> map = new HashMap<>();

	public synchronized Object load(String userId) {
		return map.get(userId);
	}

	public synchronized Object[] loads(String[] userIds) {
		Object[] a = new Object[userIds.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = map.get(userIds[i]);
		}
		return a;
	}

	public synchronized int saveAndExit() {
		int n = map.size();
		map.clear();
		return n;
	}

	public synchronized void save(String userId, Object data) {
		map.put(userId, data);
	}
}
