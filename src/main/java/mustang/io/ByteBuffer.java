package mustang.io;

/**
 * 可增长的字节缓冲区。
 * 数据在 offset 到 top 之间，读从 offset 开始，写在 top 之后；数值按大端序。
 * 字符串和数据块前写长度：小于 0x80 占1字节，小于 0x4000 占2字节，否则占4字节；
 * 字符串的长度是 UTF-8 字节数加1，0 表示 null。
 */
public class ByteBuffer
{
	/** 默认容量 */
	public static final int CAPACITY = 32;

	/**
	 * The readable data lies in array[offset, top). Writes grow the array as needed, and reads
	 * only advance offset.
	 */
	byte[] array;
	int offset;
	int top;

	public ByteBuffer() {this(CAPACITY);}

	public ByteBuffer(int capacity)
	{
		if(capacity < 0)
			throw new IllegalArgumentException(getClass().getName()+" <init>, invalid capatity:"+capacity);
		this.array = new byte[capacity];
	}

	/** 包装整个数组，不复制 */
	public ByteBuffer(byte[] data) {this(data, 0, data.length);}

	/**
	 * The array is shared, not copied, and top is offset plus len.
	 */
	public ByteBuffer(byte[] data, int offset, int len)
	{
		this.array = data;
		this.offset = offset;
		this.top = offset + len;
	}

	public int length() {return top - offset;}
	public int offset() {return offset;}
	public int top() {return top;}
	public byte[] getArray() {return array;}

	public void setOffset(int offset)
	{
		if(offset < 0 || offset > top)
			throw new IllegalArgumentException(getClass().getName()+" setOffset, invalid offset:"+offset);
		this.offset = offset;
	}

	public void setTop(int top)
	{
		if(top < offset)
			throw new IllegalArgumentException(getClass().getName()+" setTop, invalid top:"+top);
		// Grows the array first, so a top past the current capacity is allowed. Bytes between the
		// old top and the new one are not cleared.
		setCapacity(top);
		this.top = top;
	}

	/** 容量不足时扩大，保留原内容 */
	public void setCapacity(int capacity)
	{
		int c = array.length;
		if(capacity <= c) return;
		while(c < capacity) c = c << 1 | 1;
		byte[] t = new byte[c];
		System.arraycopy(array, 0, t, 0, top);
		array = t;
	}

	public void clear() {offset = 0; top = 0;}

	/** 复制 offset 到 top 的数据 */
	public byte[] toArray()
	{
		byte[] t = new byte[top - offset];
		System.arraycopy(array, offset, t, 0, t.length);
		return t;
	}

	private int need(int n)
	{
		// Checks the readable length before advancing, so a failed read leaves offset unchanged.
		if(top - offset < n)
			throw new ArrayIndexOutOfBoundsException(getClass().getName()+" read, need "+n+", length "+(top - offset));
		int i = offset;
		offset += n;
		return i;
	}

	private int grow(int n)
	{
		setCapacity(top + n);
		int i = top;
		top += n;
		return i;
	}

	public boolean readBoolean() {return array[need(1)] != 0;}
	public byte readByte() {return array[need(1)];}
	public int readUnsignedByte() {return array[need(1)] & 0xff;}
	/**
	 * The high byte is sign-extended and the low byte masked, so 0xff 0xfe reads as -2.
	 */
	public short readShort() {int i = need(2); return (short)((array[i] << 8) | (array[i+1] & 0xff));}
	public int readUnsignedShort() {return readShort() & 0xffff;}

	public int readInt()
	{
		int i = need(4);
		byte[] a = array;
		return (a[i] << 24) | ((a[i+1] & 0xff) << 16) | ((a[i+2] & 0xff) << 8) | (a[i+3] & 0xff);
	}

	/**
	 * Java evaluates left to right, so the first int read is the high half. The second is masked
	 * so its sign does not spread.
	 */
	public long readLong() {return ((long)readInt() << 32) | (readInt() & 0xffffffffL);}

	public void read(byte[] data, int pos, int len) {System.arraycopy(array, need(len), data, pos, len);}

	/** 读长度 */
	public int readLength()
	{
		// The top bits of the first byte pick the size: 0xxxxxxx means one byte, 10xxxxxx two
		// bytes, 11xxxxxx four bytes, and the first byte keeps 6 value bits. Example: 0x81 0x2c
		// reads as 300.
		int n = readUnsignedByte();
		if(n < 0x80) return n;
		if(n < 0xc0) return ((n & 0x3f) << 8) | readUnsignedByte();
		return ((n & 0x3f) << 24) | (readUnsignedByte() << 16) | readUnsignedShort();
	}

	public String readUTF()
	{
		// The stored length is the byte count plus one, so a stored 0 gives -1 here and means
		// null.
		int n = readLength() - 1;
		if(n < 0) return null;
		return ByteKit.toUTF(array, need(n), n);
	}

	public void writeBoolean(boolean b) {writeByte(b ? 1 : 0);}
	public void writeByte(int b) {int i = grow(1); array[i] = (byte)b;}
	public void writeShort(int s) {int i = grow(2); array[i] = (byte)(s >> 8); array[i+1] = (byte)s;}
	public void writeInt(int v) {int i = grow(4); ByteKit.writeInt(v, array, i);}
	public void writeLong(long v) {writeInt((int)(v >> 32)); writeInt((int)v);}
	public void write(byte[] data, int pos, int len) {int i = grow(len); System.arraycopy(data, pos, array, i, len);}

	/** 写长度 */
	public void writeLength(int n)
	{
		// The four-byte form has 30 value bits, so the largest length is 0x3fffffff.
		if(n < 0 || n >= 0x40000000)
			throw new IllegalArgumentException(getClass().getName()+" writeLength, invalid length:"+n);
		if(n < 0x80) writeByte(n);
		else if(n < 0x4000) writeShort(n | 0x8000);
		else writeInt(n | 0xc0000000);
	}

	/** 写字符串，可以为 null */
	public void writeUTF(String str)
	{
		// A single zero byte marks null, while an empty string writes length 1.
		if(str == null) {writeByte(0); return;}
		byte[] b = ByteKit.toBytes(str);
		writeLength(b.length + 1);
		write(b, 0, b.length);
	}

	/** 写带长度的数据块 */
	public void writeData(byte[] data, int pos, int len) {writeLength(len); write(data, pos, len);}

	public String toString()
	{
		return super.toString()+"["+offset+","+top+","+array.length+"]";
	}
}
