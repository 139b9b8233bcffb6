package mustang.io;

/** 每个线程一个字节缓冲区 */
public final class ByteBufferThreadLocal extends ThreadLocal
{
	private static final ThreadLocal instance = new ByteBufferThreadLocal();

	public static ByteBuffer getByteBuffer() {return (ByteBuffer)instance.get();}

	/**
	 * Each thread gets its own buffer on first use. The buffer keeps earlier content until it is
	 * cleared.
	 */
	protected Object initialValue() {return new ByteBuffer();}
}
