package mustang.io;

/** 从字节缓冲区读出对象 */
public interface BytesReader
{
	/**
	 * Implementations read from the buffer's current offset.
	 */
	public Object bytesRead(ByteBuffer data);
}
