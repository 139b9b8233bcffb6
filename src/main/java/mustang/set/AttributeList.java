package mustang.set;

/**
 * 属性表，名称和值依次排成一个字符串数组
 */
public class AttributeList
{
	public static final String[] NULL = {};

	String[] array = NULL;

	/** 返回 {名称1, 值1, 名称2, 值2, ...} */
	public String[] getArray() {return array;}

	public synchronized String get(String name)
	{
		String[] a = array;
		for(int i = 0; i < a.length; i += 2)
			if(a[i].equals(name)) return a[i + 1];
		return null;
	}

	/** 设置属性，返回原来的值 */
	public synchronized String set(String name, String value)
	{
		String[] a = array;
		for(int i = 0; i < a.length; i += 2)
		{
			if(!a[i].equals(name)) continue;
			String old = a[i + 1];
			// Writes go to a copy that then replaces array, so a caller holding an earlier
			// getArray result never sees it change.
			String[] t = a.clone();
			t[i + 1] = value;
			array = t;
			return old;
		}
		// A new name is appended at the end.
		String[] t = new String[a.length + 2];
		System.arraycopy(a, 0, t, 0, a.length);
		t[a.length] = name;
		t[a.length + 1] = value;
		array = t;
		return null;
	}
}
