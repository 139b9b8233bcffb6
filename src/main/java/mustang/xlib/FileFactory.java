package mustang.xlib;

/** 文件工厂 */
public final class FileFactory
{
	private FileFactory() {}

	/** 本地路径上的文件或目录，不存在时返回 null */
	public static File getFile(String path)
	{
		// Existence is checked only here; the file may be gone by the time it is used.
		return new java.io.File(path).exists() ? new FFile(path) : null;
	}
}
