/*
 * Loads user data cache-first, falling back to the database on a miss; a null memCacheAccess skips
 * the cache entirely.
 */
package shelby.dc;

public class GameDataHandleImp  implements GameDataHandle{

	@Override
	public Object load(String userId, DBAccess databaseAccess,	MemCacheAccess memCacheAccess) {
		return loadData(userId, databaseAccess,memCacheAccess);
	}

	/**
	 * Passes straight to gameDbAccess.save, so message must be the { userId, byte[] } array that
	 * method expects.
	 */
	public boolean save(final GameDBAccess gameDbAccess, final Object message) {
		return gameDbAccess.save(message);
	}

	private Object loadData(String userId, DBAccess databaseAccess,	MemCacheAccess memCacheAccess) {
		Object data=null;
		if (memCacheAccess != null) {
			data = memCacheAccess.load(userId);
		}
		if (data == null) {
			data = databaseAccess.load(userId);
			if (memCacheAccess != null) {
				// The database result is cached even when it is null, so a user with no row is
				// stored as null under their id.
				memCacheAccess.save(userId, data);
			}
		}
		return data;
	}
}
