/*
 * Implements both data-access interfaces over a Persistence connection manager, but only
 * load(String) and save(Object) touch the database; every other method returns null, 0 or false,
 * or does nothing. load reads the data column of user_data for one user id. save writes a user id
 * and data pair with replace into, which replaces a conflicting row instead of failing. Both turn
 * an SQLException into a DataAccessException with code 500, and gamePersistence must be set before
 * either is called.
 */
package shelby.dc;

import java.sql.SQLException;

import mustang.codec.Sharp;
import mustang.field.Fields;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.DataAccessException;
import mustang.orm.Persistence;
import mustang.orm.SqlKit;

public class GameDBAccess implements DBAccess, SeaWarAccess {
	public static final Sharp SHARP2 = new Sharp(Sharp.IGNORE_CHARS,
			new char[] { '\n', 'n', '\\', 'b', '\'', 'q', ';', 's', ':', 'c' });

	private static final Logger log = LogFactory
			.getLogger(GameDBAccess.class);

	protected Persistence gamePersistence;

	boolean redundancyCheck;

	public Persistence getGamePersistence() {
		return gamePersistence;
	}

	public void setGamePersistence(final Persistence gamePersistence) {
		this.gamePersistence = gamePersistence;
	}

	/** @return the user's data bytes from the table user_data, or null when there is no row */
	@Override
	public Object load(String userId) {
		try {
			Fields fields = SqlKit.query(gamePersistence.getConnectionManager(),
					"select data from user_data where user_id=?", userId);
			// The query selects a single column, so element 0 of the row is the data value.
			return fields == null ? null : fields.getArray()[0].getValue();
		} catch (SQLException e) {
			// The SQLException is not chained, so its cause does not reach the caller.
			throw new DataAccessException(500, GameDBAccess.class.getName() + " load, db error");
		}
	}

	@Override
	public int loadByLength(String tableName) {
		return 0;
	}

	@Override
	public Object[] loadBySql(String sql) {
		return null;
	}

	@Override
	public Fields loadSql(String sql) {
		return null;
	}

	@Override
	public Fields mapping() {
		return null;
	}

	@Override
	public Object mapping(Fields fields) {
		return null;
	}

	@Override
	public Fields mapping(Object message) {
		return null;
	}

	@Override
	public boolean save(int type, Object message) {
		return false;
	}
	/** @param message the user id and the data bytes, { userId, byte[] }, kept in the table user_data */
	@Override
	public boolean save(Object message) {
		try {
			// message is cast to Object[] and its two elements bind to the placeholders in order;
			// any other type throws ClassCastException before SQL runs. Any affected row count
			// above zero counts as success.
			return SqlKit.execute(gamePersistence.getConnectionManager(),
					"replace into user_data (user_id, data) values (?, ?)", (Object[]) message) > 0;
		} catch (SQLException e) {
			throw new DataAccessException(500, GameDBAccess.class.getName() + " save, db error");
		}
	}

	@Override
	public boolean isExist(Object data, int userId) {
		return false;
	}

	@Override
	public void delete(Object message) {	
	}

	@Override
	public boolean isDelete(Object message) {
		return false;
	}

	public boolean isRedundancyCheck() {
		return redundancyCheck;
	}

	public void setRedundancyCheck(boolean redundancyCheck) {
		this.redundancyCheck = redundancyCheck;
	}
}
