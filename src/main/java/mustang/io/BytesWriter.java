package mustang.io;

/** 把对象写入字节缓冲区 */
public interface BytesWriter
{
	/**
	 * Writes obj after the buffer's top, for objects that do not write themselves.
	 */
	public void bytesWrite(Object obj, ByteBuffer data);
}
