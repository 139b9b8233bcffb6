/*
 * Declares database reads for user data: one by user id and three that take SQL text.
 */
package shelby.dc;

import mustang.field.Fields;

public interface DBAccess{	
	public Object load(final String userId);

	public int loadByLength(final String sql);

	public Object[] loadBySql(String sql);

	public Fields loadSql(final String sql);
}
