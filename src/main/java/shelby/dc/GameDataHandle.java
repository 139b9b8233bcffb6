/*
 * Declares one way to load a user's data when given both a database access and a cache access.
 */
package shelby.dc;

public interface GameDataHandle {

	Object load(String userId, DBAccess databaseAccess,	MemCacheAccess memCacheAccess);

}
