package shelby.dcstub;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import mustang.field.Fields;
import mustang.log.LogFactory;
import mustang.log.Logger;
import shelby.dc.DBAccess;

/**
 * Stand-in store of the game data server: one file of data bytes per user id in a directory.
 */
public class FileDBAccess implements DBAccess {
	private static final Logger log = LogFactory.getLogger(FileDBAccess.class);
	File dir = new File("dsdata");

	public void setDir(String path) {
		dir = new File(path);
	}

	public Object load(String userId) {
		File f = new File(dir, userId);
		if (log.isInfoEnabled()) {
			log.info("load from store, id=" + userId + ", exists=" + f.exists());
		}
		try {
			return f.exists() ? Files.readAllBytes(f.toPath()) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void save(String userId, byte[] data) {
		try {
			dir.mkdirs();
			Files.write(new File(dir, userId).toPath(), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int loadByLength(String sql) {
		throw new UnsupportedOperationException();
	}

	public Object[] loadBySql(String sql) {
		throw new UnsupportedOperationException();
	}

	public Fields loadSql(String sql) {
		throw new UnsupportedOperationException();
	}
}
