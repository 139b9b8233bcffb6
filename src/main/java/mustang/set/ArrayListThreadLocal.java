package mustang.set;

/** 每个线程一个列表，取出时已清空 */
public final class ArrayListThreadLocal extends ThreadLocal
{
	private static final ThreadLocal instance = new ArrayListThreadLocal();

	public static ArrayList getArrayList()
	{
		// Each call in one thread returns the same list, so a list from an earlier call gets
		// cleared.
		ArrayList list = (ArrayList)instance.get();
		list.clear();
		return list;
	}

	protected Object initialValue() {return new ArrayList();}
}
