package mustang.io;

/** 能把自己写入字节缓冲区 */
public interface BytesWritable
{
	/**
	 * Writes after the buffer's top, in the layout the matching reader expects.
	 */
	public void bytesWrite(ByteBuffer data);
}
