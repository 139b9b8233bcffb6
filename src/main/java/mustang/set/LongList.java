/*
 * Keeps a growable list of primitive long values in a backing array whose first size slots hold
 * the data. Indexed insertions and removals come in two kinds: ones that shift elements to keep
 * order, and ones ending in At that swap with the last slot in constant time. Growth goes through
 * setCapacity, which only ever enlarges the array.
 */
package mustang.set;

/**
 * LongList 大整数集合
 *
 */
public class LongList implements Cloneable
{
	/**
	 * Default initial array length used by the no-argument constructor.
	 */
	public static final int CAPACITY = 10;
	
	/** 容器 */
	long[] array;
	
	/** 容器当前尺寸 */
	int size;
	
	/**
	 * 构造方法
	 */
	public LongList() {this(CAPACITY);}
	
	/**
	 * 构造方法
	 * @param capacity 指定初始容量
	 */
	public LongList(final int capacity)
	{
		if(capacity < 1)
			throw new IllegalArgumentException(getClass().getName()+" <init>, invalid capatity:"+capacity);
		
		this.array = new long[capacity];
		this.size = 0;
	}
	
	/**
	 * 构造方法
	 * @param array 现有数组
	 */
	public LongList(long[] array) {this(array, array != null? array.length: 0);}
	
	/**
	 * Wraps the given array directly as the backing store, so later writes through either
	 * reference are shared; the first length slots count as content.
	 */
	public LongList(long[] array, int length)
	{
		if(array == null)
			throw new IllegalArgumentException(getClass().getName()+" <init>, null array");
		
		if(length > array.length)
			throw new IllegalArgumentException(getClass().getName()+" <init>, invalid length:"+length);
			
		this.array = array;
		this.size = length;
	}
	
	public int size() {return this.size;}
	public int capacity() {return this.array.length;}
	public boolean isEmpty() {return this.size <= 0;}
	/**
	 * Returns the backing array itself; only indexes below size() hold list content.
	 */
	public long[] getArray() {return this.array;}
	
	/**
	 * 重置容器的尺寸
	 * @param capacity 容器尺寸
	 */
	public void setCapacity(int capacity)
	{
		long[] t = this.array;
		int c = t.length;
		if(capacity > c)
		{
			while(c < capacity) c = c << 1 | 1;
			t = new long[c];
			// Only the first size elements are carried over into the new array.
			System.arraycopy(this.array, 0, t, 0, this.size);
			this.array = t;
		}
	}
	
	public long get(int index) {return this.array[index];}
	public long getFirst() {return this.array[0];}
	/**
	 * getFirst and get read the array without checking size, unlike getLast's dependence on size.
	 */
	public long getLast() {return this.array[this.size-1];}

	/**
	 * 判断数据是否存在
	 * @param key 数据
	 * @return 返回“真”表示存在；返回“假”表示不存在。
	 */
	public boolean contain(long key) {return indexOf(key, 0) >= 0;}
	
	/**
	 * 查找第1个指定数据(从当前开始的)
	 * @param v 需要查找的数据
	 * @return 返回数据第1次出现时的索引
	 */
	public int indexOf(final long v) {return indexOf(v, 0);}
	
	/**
	 * 从某个索引开始的第1个指定数据(从当前开始的)
	 * @param v 需要查找的数据
	 * @param off 指定起始索引
	 * @return 返回数据第1次出现时的索引
	 */
	public int indexOf(final long v, final int off)
	{
		final int len = this.size;
		// An offset at or past size yields -1 without scanning.
		if(off < len)
		{
			final long[] array = this.array;
			for(int i=off; i < len; i++) if(v == array[i]) return i;
		}
		return -1;
	}
	
	/**
	 * 查找整数从后向前最后一次出现的位置
	 * @param v 指定整数
	 * @return 返回从后向前最后一次出现的位置
	 */
	public int lastIndexOf(final long v) {return lastIndexOf(v, this.size - 1);}
	
	/**
	 * 查找整数从给定位置向前最后一次出现的位置
	 * @param v 指定整数
	 * @param off 指定搜寻起始位置
	 * @return 返回从给定位置向前最后一次出现的位置
	 */
	public int lastIndexOf(final long v, final int off)
	{
		// The start offset must be below size; the scan then runs down to index 0.
		if(off < this.size)
		{
			final long[] array = this.array;
			for(int i=off; i >= 0; i--) if(v == array[i]) return i;
		}
		return -1;
	}

	/**
	 * 在指定位置设置数据
	 * @param v 数据
	 * @param index 索引位置
	 * @return 返回该索引位置上原来的数据
	 */
	public long set(long v, int index)
	{
		if(index >= this.size)
			throw new ArrayIndexOutOfBoundsException(getClass().getName()+" set, invalid index="+index);
		
		long key = this.array[index];
		this.array[index] = v;
		return key;
	}
	
	/**
	 * 将数据添加到容器末尾
	 * @param v 数据
	 * @return 总是返回真
	 */
	public boolean add(long v)
	{
		if(this.size >= this.array.length) setCapacity(this.size + 1);
		this.array[this.size++] = v;
		return true;
	}
	
	/**
	 * 从指定位置添加数据，该位置后的数据都后移一个位置
	 * @param v 数据
	 * @param index 索引位置
	 */
	public void add(long v, int index)
	{
		int t; final long[] array;
		if(index < this.size)
		{
			// Grows before shifting, so the slot at index size exists to receive the last moved
			// element.
			if(this.size >= this.array.length) setCapacity(this.size + 1);
			if((t=this.size - index) > 0) {array = this.array; System.arraycopy(array, index, array, index + 1, t);}
			this.array[index] = v;
			this.size++;
		}
		else
		{
			// Inserting at or past size writes directly at index and makes size index+1; any
			// skipped slots keep whatever the array already holds there.
			if(index >= this.array.length) setCapacity(index+1);
			this.array[index] = v;
			this.size = index + 1;
		}
	}
	
	/**
	 * 在指定位置添加数据，该位置数据往末尾移动，位置由新数据占据
	 * @param v 数据
	 * @param index 指定位置
	 */
	public void addAt(long v, int index)
	{
		if(index < this.size)
		{
			if(this.size >= this.array.length) setCapacity(this.size + 1);
			// The displaced element moves to the end instead of shifting, so order changes:
			// [a,b,c] with addAt(x,0) becomes [x,b,c,a].
			this.array[this.size++] = this.array[index];
			this.array[index] = v;
		}
		else
		{
			if(index >= this.array.length) setCapacity(index+1);
			this.array[index] = v;
			this.size = index + 1;
		}
	}
	
	/**
	 * 删除数据第1次出现的位置
	 * @param v 数据
	 * @return 返回数据是否删除
	 */
	public boolean remove(long v)
	{
		boolean tag = false;
		int index = indexOf(v, 0);
		if(index >= 0)
		{
			removeIndex(index);
			tag = true;
		}
		
		return tag;
	}
	
	/**
	 * 删除数据第1次出现的位置，并使用末尾的数据填补空位
	 * @param v 数据
	 * @return 返回数据是否删除
	 */
	public boolean removeAt(long v)
	{
		boolean tag = false;
		int index = indexOf(v, 0);
		if(index >= 0)
		{
			removeIndexAt(index);
			tag = true;
		}
		
		return tag;
	}

	/**
	 * 移除指定位置的数据
	 * @param index 指定位置
	 * @return 返回原数据
	 */
	public long removeIndex(int index)
	{
		if(index >= this.size)
			throw new ArrayIndexOutOfBoundsException(getClass().getName()+" removeIndex, invalid index="+index);
		
		final long v;
		final long[] array;
		int t;
		
		array = this.array;
		v = array[index];
		// t counts elements after index; removing the last element copies nothing.
		if((t=this.size - index - 1) > 0) System.arraycopy(array, index + 1, array, index, t);
		this.size--;
		return v;
	}
	
	/**
	 * 删除指定位置的数据，并使用末尾的数据来填补空位
	 * @param index 指定位置
	 * @return 返回原数据
	 */
	public long removeIndexAt(int index)
	{
		if(index >= this.size)
			throw new ArrayIndexOutOfBoundsException(getClass().getName()+" removeIndexAt, invalid index="+index);
		
		final long v;
		final long[] array;
		
		array = this.array;
		v = array[index];
		// The last element fills the gap: [a,b,c,d] with removeIndexAt(1) becomes [a,d,c].
		array[index] = array[--this.size];
		return v;
	}
	
	/**
	 * 移除所有数据
	 */
	public void clear() {this.size = 0;}
	
	/**
	 * 获得发生新的数据(即复制)
	 * @return 返回新数据
	 */
	public long[] toArray()
	{
		long[] array = new long[this.size];
		System.arraycopy(this.array, 0, array, 0, this.size);
		return array;
	}

	/**
	 * 将数据复制到指定新数组
	 * @param array 新数组
	 * @return 返回可复制的数量
	 */
	public int toArray(long[] array)
	{
		// Copies the smaller of the target length and size, returning that count.
		int length = array.length > this.size? this.size: array.length;
		System.arraycopy(this.array, 0, array, 0, length);
		return length;
	}
	
	/**
	 * 克隆容器
	 */
	@Override
	public Object clone()
	{
		try
		{
			LongList set = (LongList)super.clone();
			final long[] array = set.array;
			// The clone gets its own array trimmed to exactly size, so its capacity equals its
			// size.
			set.array = new long[set.size];
			System.arraycopy(array, 0, set.array, 0, set.size);
			return set;
		}
		catch(CloneNotSupportedException e)
		{
			throw new RuntimeException(getClass().getName()+" clone, capacity="+this.array.length, e);
		}
	}
	
	@Override
	public String toString()
	{
		return super.toString()+"[size="+this.size+", capacity="+this.array.length+"]";
	}
}
