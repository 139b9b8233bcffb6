package mustang.set;

/**
 * 对象列表
 */
public class ArrayList
{
	public static final int CAPACITY = 10;

	Object[] array;
	int size;

	public ArrayList() {this(CAPACITY);}

	/**
	 * Capacities below 1 become 1.
	 */
	public ArrayList(int capacity) {array = new Object[capacity < 1 ? 1 : capacity];}

	/** 以现有数组为内容，不复制 */
	public ArrayList(Object[] array) {this.array = array.length > 0 ? array : new Object[1]; this.size = array.length;}

	public int size() {return size;}
	public boolean isEmpty() {return size <= 0;}
	/**
	 * Returns the backing array itself, whose length may exceed size.
	 */
	public Object[] getArray() {return array;}
	/**
	 * Only the array bound is checked, not size.
	 */
	public Object get(int index) {return array[index];}

	public void setCapacity(int capacity)
	{
		int c = array.length;
		// Grows to (c << 1) | 1 repeatedly until large enough, so 10 becomes 21, then 43. Only the
		// first size slots are copied.
		if(capacity <= c) return;
		while(c < capacity) c = c << 1 | 1;
		Object[] t = new Object[c];
		System.arraycopy(array, 0, t, 0, size);
		array = t;
	}

	public boolean contain(Object obj) {return indexOf(obj) >= 0;}

	public int indexOf(Object obj)
	{
		for(int i = 0; i < size; i++)
			if(obj == null ? array[i] == null : obj.equals(array[i])) return i;
		return -1;
	}

	public void add(Object obj)
	{
		setCapacity(size + 1);
		array[size++] = obj;
	}

	public Object set(Object obj, int index)
	{
		Object o = array[index];
		array[index] = obj;
		return o;
	}

	public boolean remove(Object obj)
	{
		int i = indexOf(obj);
		if(i < 0) return false;
		removeAt(i);
		return true;
	}

	public Object removeAt(int index)
	{
		Object o = array[index];
		// Shifts the tail left by one; the freed last slot is nulled so it holds no stale
		// reference.
		System.arraycopy(array, index + 1, array, index, size - index - 1);
		array[--size] = null;
		return o;
	}

	public void clear()
	{
		for(int i = 0; i < size; i++) array[i] = null;
		size = 0;
	}

	public Object[] toArray()
	{
		Object[] t = new Object[size];
		System.arraycopy(array, 0, t, 0, size);
		return t;
	}

	public Object[] toArray(Object[] t)
	{
		// Copies at most t.length items; a longer t keeps its extra slots as they were.
		System.arraycopy(array, 0, t, 0, t.length < size ? t.length : size);
		return t;
	}
}
