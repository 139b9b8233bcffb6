package mustang.set;

/** 每个线程按长度缓存的字节数组 */
public final class ArrayThreadLocal extends ThreadLocal
{
	private static final ThreadLocal instance = new ArrayThreadLocal();

	/** 返回正好 n 个字节的数组 */
	public static byte[] getByteArray(int n)
	{
		byte[][] cache = (byte[][])instance.get();
		// Lengths of 256 and over are never cached.
		if(n >= cache.length) return new byte[n];
		// A cached array is shared per thread and length, and it keeps its old contents.
		if(cache[n] == null) cache[n] = new byte[n];
		return cache[n];
	}

	protected Object initialValue() {return new byte[256][];}
}
