package mustang.xlib;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * 本地文件系统上的文件或目录。
 */
public class FFile extends File
{
	final java.io.File file;
	final String name;

	public FFile(String name)
	{
		// For example "a//" becomes "a"; at least one character always stays.
		int n = name.length();
		// 去掉结尾的分隔符，路径 "/" 除外
		while(n > 1 && name.charAt(n - 1) == java.io.File.separatorChar) n--;
		this.name = name.substring(0, n);
		this.file = new java.io.File(this.name);
	}

	public String getName() {return name;}
	/**
	 * Anything that is not a directory, a missing path included, reports FILE.
	 */
	public int getType() {return file.isDirectory() ? DIRECTORY : FILE;}
	public long size() {return file.length();}
	public long lastModified() {return file.lastModified();}

	public byte[] read()
	{
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch(IOException e)
		{
			throw new IllegalStateException(getClass().getName()+" read, "+name, e);
		}
	}

	/** 从 offset 处读最多 len 个字节 */
	public byte[] read(int offset, int len)
	{
		try(RandomAccessFile f = new RandomAccessFile(file, "r"))
		{
			// The length is clamped to what lies past offset: a 100-byte file read at offset 90
			// with len 20 gives 10 bytes, and an offset past the end gives none.
			long n = f.length() - offset;
			byte[] b = new byte[(int)(n < len ? (n < 0 ? 0 : n) : len)];
			f.seek(offset);
			f.readFully(b);
			return b;
		}
		catch(IOException e)
		{
			throw new IllegalStateException(getClass().getName()+" read, "+name, e);
		}
	}

	public String[] listFile()
	{
		java.io.File[] fs = file.listFiles();
		// null when this is not a directory or the listing fails.
		if(fs == null) return null;
		String[] list = new String[fs.length];
		for(int i = 0; i < fs.length; i++)
			list[i] = fs[i].isDirectory() ? fs[i].getName() + java.io.File.separatorChar : fs[i].getName();
		// Sorted by name, so the order does not depend on the file system.
		java.util.Arrays.sort(list);
		return list;
	}

	/** 目录下的文件或目录，不存在时返回 null */
	public File getSubFile(String sub)
	{
		// Adds a separator only when name lacks one, as with "/".
		String s = name.endsWith(java.io.File.separator) ? name + sub : name + java.io.File.separatorChar + sub;
		return FileFactory.getFile(s);
	}
}
