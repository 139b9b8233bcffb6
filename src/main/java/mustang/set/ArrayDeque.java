package mustang.set;

/**
 * 定长的先进先出队列
 */
public class ArrayDeque
{
	Object[] array;
	int head;
	int size;

	/**
	 * Capacity is fixed; values below 1 become 1.
	 */
	public ArrayDeque(int capacity) {array = new Object[capacity < 1 ? 1 : capacity];}

	public int size() {return size;}
	public boolean isEmpty() {return size <= 0;}
	public boolean isFull() {return size >= array.length;}

	/** 加到队尾，满时返回假 */
	public boolean add(Object obj)
	{
		if(isFull()) return false;
		// Ring buffer slot: with length 4, head 3 and size 2, the new item goes to slot 1.
		array[(head + size++) % array.length] = obj;
		return true;
	}

	/** 取出队头，空时返回 null */
	public Object remove()
	{
		if(size <= 0) return null;
		Object o = array[head];
		// Cleared so the queue keeps no reference to a removed item.
		array[head] = null;
		head = (head + 1) % array.length;
		size--;
		return o;
	}

	public void clear()
	{
		while(size > 0) remove();
		head = 0;
	}
}
