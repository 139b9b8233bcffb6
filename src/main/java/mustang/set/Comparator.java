package mustang.set;

/** 比较器 */
public interface Comparator
{
	/** 返回负数、0、正数分别表示 o1 小于、等于、大于 o2 */
	public int compare(Object o1, Object o2);
}
