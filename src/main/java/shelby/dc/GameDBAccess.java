package shelby.dc;

import mustang.codec.Sharp;
import mustang.field.Fields;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.orm.Persistence;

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

	@Override
	public Object load(String userId) {
		return null;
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
	@Override
	public boolean save(Object message) {
		return false;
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
