package mustang.xlib;

/**
 * 文件或目录。
 */
public abstract class File
{
	/** 类型：文件 */
	public static final int FILE = 1;
	/** 类型：目录 */
	public static final int DIRECTORY = 2;

	/** 路径名 */
	public abstract String getName();

	/** FILE 或 DIRECTORY */
	public abstract int getType();

	/** 文件长度 */
	public abstract long size();

	/** 读出整个文件 */
	public abstract byte[] read();

	/** 目录下的名称，子目录名后带分隔符；文件返回 null */
	public abstract String[] listFile();

	/**
	 * Prints the path name, so logs and messages show the path.
	 */
	public String toString() {return getName();}
}
