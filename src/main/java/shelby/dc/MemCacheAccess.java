/*
 * Declares a per-user cache with single and batch loads, a store, saveAndExit returning an int,
 * and an error constant ERR_NO_REDIS.
 */
package shelby.dc;

public interface MemCacheAccess 
{	
	public final static int ERR_NO_REDIS = 1;
	
	public Object load(String userId);
	
	public Object[] loads(final String[] otherUserIds);
	
	public int saveAndExit();
	
	public void save(String userId, Object message);
	
}
