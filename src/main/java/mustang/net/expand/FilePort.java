package mustang.net.expand;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import mustang.io.ByteBuffer;
import mustang.io.ByteKit;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.net.AccessPort;
import mustang.net.Connect;
import mustang.net.DataAccessException;

/**
 * file port. this handler can provide access of specify folder file.
 * 
 */
public class FilePort extends AccessPort {
	// error code
	/**
	 * 无效文件。
	 */
	public static final String err1 = FilePort.class.getName()
			+ " access, file not found";

	/**
	 * 文件读取错误。
	 */
	public static final String err2 = FilePort.class.getName()
			+ " access, file read fail";

	// max length
	/**
	 * max length
	 */
	public static final int MAX_LENGTH = 128000;

	// log
	private static final Logger log = LogFactory.getLogger(FilePort.class);

	// path
	String path = System.getProperty("user.dir") + File.separator + "htdocs";

	// max length
	int maxLength = MAX_LENGTH;

	// authorized
	boolean authorized;

	// constructor
	/**
	 * constructor
	 */
	public FilePort() {
	}

	// properties
	/**
	 * get path
	 * 
	 * @return path
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * set path.
	 * 
	 * @param path
	 *            path to set.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * get max length
	 * 
	 * @return max length
	 */
	public int getMaxLength() {
		return this.maxLength;
	}

	/**
	 * set max length
	 * 
	 * @param maxLength
	 *            max length to set
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * get authorized
	 * 
	 * @return authorized
	 */
	public boolean isAuthorized() {
		return this.authorized;
	}

	/**
	 * set authorized
	 * 
	 * @param authorized
	 *            authorized to set
	 */
	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	/**
	 * override
	 * 
	 * @see mustang.net.TransmitHandler#transmit(mustang.net.Connect,
	 *      mustang.io.ByteBuffer)
	 */
	public void transmit(Connect connect, ByteBuffer up) {
		if (authorized && connect.getSource() == null) {
			connect.close();
			return;
		}
		super.transmit(connect, up);
	}

	// get file path
	public String getFilePath(String file) {
		return path + File.separator + file;
	}

	// access
	/**
	 * override
	 * 
	 * @see mustang.net.AccessPort#access(mustang.net.Connect,
	 *      mustang.io.ByteBuffer)
	 */
	public ByteBuffer access(Connect connect, ByteBuffer up) {
		String file = up.readUTF();
		long offset = 0L;
		int length = -1;
		if (up.length() >= 8) {
			offset = up.readLong();
		}
		if (up.length() >= 4) {
			length = up.readInt();
		}
		File f = new File(getFilePath(file));
		if (!f.exists() || !isInPath(f)) {
			if (log.isInfoEnabled()) {
				log.info("access error, " + file + " not found, path=" + path,
						null);
			}
			throw new DataAccessException(570, err1 + ":" + file);
		}
		up.clear();
		up.writeUTF(file);
		long size = f.length();
		up.writeLong(size);
		long time = f.lastModified();
		up.writeLong(time);
		if (f.isDirectory()) {
			up.writeByte(0);
			File[] files = f.listFiles();
			up.writeShort(files.length);
			for (int i = 0; i < files.length; i++) {
				up.writeUTF(files[i].getName());
				up.writeLong(files[i].length());
				up.writeLong(files[i].lastModified());
				up.writeByte(files[i].isDirectory() ? 0 : 1);
			}
			if (log.isDebugEnabled()) {
				log.debug("access, dir=" + file + ", count=" + files.length
						+ ", time=" + time);
			}
			return up;
		}
		// read file
		up.writeByte(1);
		if (offset < 0L) {
			offset = 0L;
		}
		if (offset > size) {
			offset = size;
		}
		int maxLength = (int) Math.min(size - offset, Integer.MAX_VALUE);
		if (maxLength > this.maxLength) {
			maxLength = this.maxLength;
		}
		if (length < 0 || length > maxLength) {
			length = maxLength;
		}
		int r = accessFile(f, file, offset, length, up);
		if (log.isDebugEnabled()) {
			log.debug("access, file=" + file + ", size=" + size + ", time="
					+ time + ", offset=" + offset + ", len=" + length + ", r="
					+ r);
		}
		return up;
	}

	// whether the file lies inside the path
	private boolean isInPath(File f) {
		try {
			String base = new File(path).getCanonicalPath();
			String target = f.getCanonicalPath();
			if (target.equals(base)) {
				return true;
			}
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * access file.
	 * 
	 * @param file
	 *            the file.
	 * @param path
	 *            the file path.
	 * @param offset
	 *            the read offset.
	 * @param length
	 *            the max read bytes.
	 * @param up
	 *            the access up.
	 * @return the actually read bytes.
	 */
	public int accessFile(File file, String path, long offset, int length,
			ByteBuffer up) {
		up.writeLong(offset);
		up.writeInt(0);
		if (length <= 0) {
			return 0;
		}
		int top = up.top();
		up.setCapacity(length + top);
		int r = 0;
		RandomAccessFile raf = null;
		try {
			try {
				raf = new RandomAccessFile(file, "r");
				raf.seek(offset);
				byte[] array = up.getArray();
				r = raf.read(array, top, length);
				if (r < 0) {
					r = 0;
				}
				ByteKit.writeInt(r, array, top - 4);
				up.setTop(top + r);
			} catch (IOException e) {
				if (log.isWarnEnabled()) {
					log.warn("accessFile error, file read fail, " + path, e);
				}
				throw new DataAccessException(500, err2 + ":" + path);
			}
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		return r;
	}
}
